/*
 * Row pairing an int id with a package id string; an unset Id reads 0 and an unset PackageId reads
 * null.
 */
package com.prileto.database.tables;

public class CartTable {
    private int Id;
    private String PackageId;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getPackageId() {
        return PackageId;
    }

    public void setPackageId(String packageId) {
        PackageId = packageId;
    }
}
