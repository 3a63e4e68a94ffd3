/*
 * Groups one chapter name with its list of question stats rows and a float percentage, all stored
 * as given.
 */
package com.prileto.database.item;

import com.prileto.database.tables.QuestionStatsTable;

import java.util.List;

public class ResultChapterQuestion {
    private String ChapterName;
    private List<QuestionStatsTable> questionStatsTables;
    private float CorrectPercent;

    public String getChapterName() {
        return ChapterName;
    }

    public void setChapterName(String chapterName) {
        ChapterName = chapterName;
    }

    public List<QuestionStatsTable> getQuestionStatsTables() {
        return questionStatsTables;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through the
     * getter; CorrectPercent is never recomputed from the list and must be set separately.
     */
    public void setQuestionStatsTables(List<QuestionStatsTable> questionStatsTables) {
        this.questionStatsTables = questionStatsTables;
    }

    public float getCorrectPercent() {
        return CorrectPercent;
    }

    public void setCorrectPercent(float correctPercent) {
        CorrectPercent = correctPercent;
    }
}
