/*
 * Mutable row for one banner, tying a package id and page string to an image, an int position and
 * a boolean flag; each is reached through a getter and setter that store values unchanged.
 */
package com.prileto.database.tables;

public class BannerTable {
    private String Id;
    private String PackageId;
    private String Page;
    private String Image;
    private int Ordering;
    /**
     * Status is read through isStatus, following the boolean is-prefix form, and an unset Status
     * reads false.
     */
    private boolean Status;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getPackageId() {
        return PackageId;
    }

    public void setPackageId(String packageId) {
        PackageId = packageId;
    }

    public String getPage() {
        return Page;
    }

    public void setPage(String page) {
        Page = page;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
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
