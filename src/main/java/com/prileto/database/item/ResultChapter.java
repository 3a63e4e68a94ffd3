/*
 * Per-chapter tally of correct answers against question count; the two ints are set independently,
 * and nothing here checks that Correct stays at or below Question.
 */
package com.prileto.database.item;

public class ResultChapter {
    private String Chapter;
    private int Correct;
    private int Question;

    public String getChapter() {
        return Chapter;
    }

    public void setChapter(String chapter) {
        Chapter = chapter;
    }

    public int getCorrect() {
        return Correct;
    }

    public void setCorrect(int correct) {
        Correct = correct;
    }

    public int getQuestion() {
        return Question;
    }

    public void setQuestion(int question) {
        Question = question;
    }
}
