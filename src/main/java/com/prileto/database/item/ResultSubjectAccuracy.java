package com.prileto.database.item;

/**
 * Both counts are ints starting at 0. A ratio from them needs a float cast and a guard for an
 * Attempted of 0.
 */
public class ResultSubjectAccuracy {
    private String Subject;
    private int Correct;
    private int Attempted;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public int getCorrect() {
        return Correct;
    }

    public void setCorrect(int correct) {
        Correct = correct;
    }

    public int getAttempted() {
        return Attempted;
    }

    public void setAttempted(int attempted) {
        Attempted = attempted;
    }
}
