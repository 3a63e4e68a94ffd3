/*
 * Per-subject marks pair held as doubles, so fractional values such as 12.5 of 20.0 are kept
 * exactly as set; ObtainedMarks is not checked, so a value below zero or above FullMarks passes.
 */
package com.prileto.database.item;

public class ResultSubjectMarks {
    private String Subject;
    private double ObtainedMarks;
    private double FullMarks;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public double getObtainedMarks() {
        return ObtainedMarks;
    }

    public void setObtainedMarks(double obtainedMarks) {
        ObtainedMarks = obtainedMarks;
    }

    public double getFullMarks() {
        return FullMarks;
    }

    public void setFullMarks(double fullMarks) {
        FullMarks = fullMarks;
    }
}
