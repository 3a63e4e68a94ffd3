/*
 * Holds one feed post with its counts, the viewer's like flag and the author's details. It
 * implements Serializable, so an instance can go through Java serialization. Every field is a
 * String or a boolean, and both serialize as they are. Setters overwrite fields without checks.
 */
package com.prileto.database.tables;

import java.io.Serializable;

/**
 * Like and Comment hold counts as text. Status is text too (the server's value, or Deleted
 * locally).
 */
public class FeedTable implements Serializable {
    private String Id;
    private String SubjectId;
    private String Title;
    private String Image;
    /**
     * Because the count is text, raising it after a like needs parsing: "4" goes through
     * Integer.parseInt to 4, plus one gives 5, and "5" is stored back. A null or non-numeric value
     * would make parseInt throw.
     */
    private String Like;
    private String Comment;
    /**
     * Liked is separate from the Like count, so changing one leaves the other as it was, and
     * callers have to update both.
     */
    private boolean Liked;
    private String StudentId;
    private String StudentName;
    private String StudentPhoto;
    /**
     * Status compares as a String, so a test must match case exactly, as in equals("Deleted").
     */
    private String Status;
    /**
     * Created and Modified are kept as text, and nothing here parses or orders them.
     */
    private String Created;
    private String Modified;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getSubjectId() {
        return SubjectId;
    }

    public void setSubjectId(String subjectId) {
        SubjectId = subjectId;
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

    public String getLike() {
        return Like;
    }

    public void setLike(String like) {
        Like = like;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public boolean isLiked() {
        return Liked;
    }

    public void setLiked(boolean liked) {
        Liked = liked;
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

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getCreated() {
        return Created;
    }

    public void setCreated(String created) {
        Created = created;
    }

    public String getModified() {
        return Modified;
    }

    public void setModified(String modified) {
        Modified = modified;
    }
}
