/*
 * Holds one package's catalog details, content counts and purchase state as plain fields.
 * Purchased and Validity are set separately, so callers must keep them in step: when Purchased
 * becomes true, Validity must also be rewritten from a day count to an end date.
 */
package com.prileto.database.tables;

/**
 * Validity holds the validity in days until the package is purchased, then its end date
 * (yyyy-MM-dd).
 */
public class PackageTable {
    private String Id;
    private String Type;
    private String Name;
    private String Image;
    /**
     * An int, so the price carries no fractional part, and its unit is not fixed here.
     */
    private int Price;
    /**
     * A single string, so any splitting into separate tags happens outside this class.
     */
    private String Tags;
    private String Description;
    /**
     * Videos, Exams and Books are counts stored as given, each 0 until set.
     */
    private int Videos;
    private int Exams;
    private int Books;
    /**
     * The meaning of this value depends on Purchased, so read Purchased first. For example, "30"
     * means 30 days while unpurchased, and once purchased the value is a yyyy-MM-dd string that
     * needs a matching date formatter to parse.
     */
    private String Validity;
    private boolean Purchased;
    private int Ordering;
    private boolean Status;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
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

    public int getPrice() {
        return Price;
    }

    public void setPrice(int price) {
        Price = price;
    }

    public String getTags() {
        return Tags;
    }

    public void setTags(String tags) {
        Tags = tags;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public int getVideos() {
        return Videos;
    }

    public void setVideos(int videos) {
        Videos = videos;
    }

    public int getExams() {
        return Exams;
    }

    public void setExams(int exams) {
        Exams = exams;
    }

    public int getBooks() {
        return Books;
    }

    public void setBooks(int books) {
        Books = books;
    }

    public String getValidity() {
        return Validity;
    }

    public void setValidity(String validity) {
        Validity = validity;
    }

    public boolean isPurchased() {
        return Purchased;
    }

    public void setPurchased(boolean purchased) {
        Purchased = purchased;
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
