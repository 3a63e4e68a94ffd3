/*
 * Holds one video author's row: an id, a name, an image, an about text and a status flag, each
 * read and written through its own getter and setter with no checks or conversion.
 */
package com.prileto.database.tables;

/**
 * Status starts false until set.
 */
public class VideoAuthorTable {
    private String Id;
    private String Name;
    private String Image;
    private String About;
    private boolean Status;

    public String getId() {
        return Id;
    }

    /**
     * Stores the value as given, null included; the other setters do the same.
     */
    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getAbout() {
        return About;
    }

    public void setAbout(String about) {
        About = about;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }
}
