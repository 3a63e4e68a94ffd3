/*
 * Stores one language's id, name and active flag, and getters and setters read and write the
 * fields with no checks.
 */
package com.prileto.database.tables;

/**
 * Status starts false until set.
 */
public class LanguageTable {
    private String Id;
    private String Name;
    private boolean Status;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }
}
