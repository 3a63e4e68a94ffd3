/*
 * Pairs a subject name with an int time value; no unit is fixed here, and the setter accepts any
 * int.
 */
package com.prileto.database.item;

public class ResultSubjectTime {
    private String Subject;
    private int TimeTaken;

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public int getTimeTaken() {
        return TimeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        TimeTaken = timeTaken;
    }
}
