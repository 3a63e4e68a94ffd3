/*
 * Plain mutable holder for one comment's fields: each getter returns the field as stored, and each
 * setter overwrites it with no check, so null strings pass straight through.
 */
package com.prileto.database.item;

/**
 * A video comment as the server lists it. MyComment starts false until set.
 */
public class CommentItem {
    private String Id;
    /**
     * A primitive boolean, so unlike the string fields it can never be null.
     */
    private boolean MyComment;
    private String Name;
    private String Image;
    private String Comment;
    /**
     * The date is kept as text, so any parsing or formatting happens outside this class.
     */
    private String Date;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public boolean isMyComment() {
        return MyComment;
    }

    public void setMyComment(boolean myComment) {
        MyComment = myComment;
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

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }
}
