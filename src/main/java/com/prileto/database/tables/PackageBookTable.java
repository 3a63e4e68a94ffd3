/*
 * Links one book to one package, each by its id, and carries the book's title, PDF reference,
 * order and active flag. Fields are set and read with no checks.
 */
package com.prileto.database.tables;

/**
 * Status starts false and Ordering 0 until set.
 */
public class PackageBookTable {
    /**
     * This row's own id is separate from PackageId and BookId, and nothing here stops the same
     * BookId from appearing under several packages.
     */
    private String Id;
    private String PackageId;
    private String BookId;
    private String Title;
    /**
     * A string reference, and nothing in this class checks that it points to an existing file.
     */
    private String Pdf;
    private int Ordering;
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

    public String getBookId() {
        return BookId;
    }

    public void setBookId(String bookId) {
        BookId = bookId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getPdf() {
        return Pdf;
    }

    public void setPdf(String pdf) {
        Pdf = pdf;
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
