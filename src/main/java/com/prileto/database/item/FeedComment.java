/*
 * Keeps one feed-post comment together with its author's id, name and photo in one object. Getters
 * and setters read and write the fields with no checks.
 */
package com.prileto.database.item;

/**
 * A comment on a feed post. Image holds the text NULL when there is none.
 */
public class FeedComment {
    private String Id;
    private String StudentId;
    private String StudentName;
    private String StudentPhoto;
    private String Title;
    /**
     * An absent image is the literal text NULL, not a Java null, so a test has to compare strings,
     * such as "NULL".equals(getImage()), instead of checking for null.
     */
    private String Image;
    /**
     * The date stays a string, so ordering by time needs parsing outside this class.
     */
    private String Date;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getStudentId() {
        return StudentId;
    }

    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getStudentName() {
        return StudentName;
    }

    public void setStudentName(String studentName) {
        StudentName = studentName;
    }

    public String getStudentPhoto() {
        return StudentPhoto;
    }

    public void setStudentPhoto(String studentPhoto) {
        StudentPhoto = studentPhoto;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
