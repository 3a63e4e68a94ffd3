/*
 * Per-subject count of attempted questions beside the total question count, both plain ints set
 * independently; no method checks AttemptedQues against TotalQues or computes the unattempted
 * remainder.
 */
package com.prileto.database.item;

public class ResultSubjectAttempted {
    private String Subject;
    private int AttemptedQues;
    private int TotalQues;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public int getAttemptedQues() {
        return AttemptedQues;
    }

    public void setAttemptedQues(int attemptedQues) {
        AttemptedQues = attemptedQues;
    }

    public int getTotalQues() {
        return TotalQues;
    }

    public void setTotalQues(int totalQues) {
        TotalQues = totalQues;
    }
}
