/*
 * Holds one feed subject's id, title, display order and active flag as plain fields, set and read
 * without checks.
 */
package com.prileto.database.tables;

/**
 * Status starts false and Ordering 0 until set.
 */
public class FeedSubjectTable {
    private String Id;
    private String Title;
    /**
     * Nothing here enforces uniqueness, so two subjects may share the same Ordering value.
     */
    private int Ordering;
    private boolean Status;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public int getOrdering() {
        return Ordering;
    }

    public void setOrdering(int ordering) {
        Ordering = ordering;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }
}
