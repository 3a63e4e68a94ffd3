/*
 * Plain mutable holder for one package's display and count data; each private field is reached
 * only through its own getter and setter pair, which store and return values with no checks, so
 * null strings or negative counts pass through unchanged.
 */
package com.prileto.database.item;

public class MyPackageItem {
    private String Id;
    private String Name;
    /**
     * Exams and MyAttempts are independent ints that nothing here ties together; an unset one
     * reads 0.
     */
    private int Exams;
    private int MyAttempts;
    private String Validity;
    private String Image;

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

    public int getExams() {
        return Exams;
    }

    public void setExams(int exams) {
        Exams = exams;
    }

    public String getValidity() {
        return Validity;
    }

    public void setValidity(String validity) {
        Validity = validity;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public int getMyAttempts() {
        return MyAttempts;
    }

    public void setMyAttempts(int myAttempts) {
        MyAttempts = myAttempts;
    }
}
