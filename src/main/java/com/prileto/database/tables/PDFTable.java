/*
 * Holds one PDF entry with its title, subject, cover image and link, plus a display order and an
 * active flag. Every setter overwrites its field unchecked.
 */
package com.prileto.database.tables;

/**
 * Status starts false and Ordering 0 until set.
 */
public class PDFTable {
    private String Id;
    private String Title;
    /**
     * The subject is free text, so grouping entries by it depends on exact string matches.
     */
    private String Subject;
    private String Image;
    /**
     * The link is stored as a plain string and is neither validated nor parsed here.
     */
    private String Url;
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

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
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
