/*
 * Tracks one question's number and text with three independent status flags. Nothing ties the
 * flags together, so a question can be Answered without being Opened unless callers keep that
 * rule.
 */
package com.prileto.database.item;

/**
 * One question's state for the palette. The flags start false until set.
 */
public class QuestionStatusItem {
    /**
     * An int that is 0 until set, with no check against any range.
     */
    private int QuesNo;
    private String Question;
    private boolean Opened;
    private boolean Answered;
    private boolean Review;

    public int getQuesNo() {
        return QuesNo;
    }

    public void setQuesNo(int quesNo) {
        QuesNo = quesNo;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public boolean isOpened() {
        return Opened;
    }

    public void setOpened(boolean opened) {
        Opened = opened;
    }

    public boolean isAnswered() {
        return Answered;
    }

    public void setAnswered(boolean answered) {
        Answered = answered;
    }

    public boolean isReview() {
        return Review;
    }

    public void setReview(boolean review) {
        Review = review;
    }
}
