/*
 * Mutable row for one question within a stats record, keyed by an int Id and linked by a StatsId
 * string, holding the question text, up to six options in text and image form, the marking values
 * and the answer state. Scoring values are doubles, answer choices are ints, and the opened,
 * review and answered markers are booleans. Nothing here derives ObtainedMarks from
 * OptionSelected, CorrectAnswer, Marks and NegativeMarks; the class only carries whatever values
 * its writer sets.
 */
package com.prileto.database.tables;

public class QuestionStatsTable {
    private int Id;
    private String StatsId;
    /**
     * QuesNo is an int separate from the string QuesId, so position and identity are set
     * independently and no uniqueness is checked.
     */
    private int QuesNo;
    private String QuesId;
    private String Subject;
    private String Chapter;
    /**
     * Marks, NegativeMarks and ObtainedMarks are doubles, so values such as 1.0 awarded and 0.25
     * deducted are kept exactly; this class does not fix whether NegativeMarks is stored as a
     * positive or negative number.
     */
    private double Marks;
    private double NegativeMarks;
    private double ObtainedMarks;
    /**
     * LangId is a string while the Language field below is a boolean; the two are set separately
     * and nothing keeps them consistent.
     */
    private String LangId;
    private String Question;
    /**
     * Option1 to Option6 are six fixed slots; any slot left unset stays null, and nothing here
     * counts how many are filled.
     */
    private String Option1;
    private String Option2;
    private String Option3;
    private String Option4;
    private String Option5;
    private String Option6;
    private String Explanation;
    /**
     * Each Img field parallels the text field with the same suffix, for example ImgOption3 beside
     * Option3, and is stored as a plain string with no link enforced between the pair.
     */
    private String ImgQuestion;
    private String ImgOption1;
    private String ImgOption2;
    private String ImgOption3;
    private String ImgOption4;
    private String ImgOption5;
    private String ImgOption6;
    private String ImgExplanation;
    /**
     * Options is one string held apart from the six option slots; this class neither splits it
     * into them nor builds it from them.
     */
    private String Options;
    /**
     * OptionSelected and CorrectAnswer are ints with no range check, so an unset row reads 0 for
     * both and the two compare equal even though neither was set.
     */
    private int OptionSelected;
    private int CorrectAnswer;
    /**
     * TimeTaken is an int with no unit fixed here; AttemptTime is a separate string and is not
     * derived from it.
     */
    private int TimeTaken;
    private String AttemptTime;
    private boolean Opened;//default(false)
    private boolean Review;//default(false)
    private boolean Answered;//default(false)
    private boolean Language;
    /**
     * Updated reads false until setUpdated changes it; no other setter in this class changes it as
     * a side effect.
     */
    private boolean Updated;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getStatsId() {
        return StatsId;
    }

    public void setStatsId(String statsId) {
        StatsId = statsId;
    }

    public int getQuesNo() {
        return QuesNo;
    }

    public void setQuesNo(int quesNo) {
        QuesNo = quesNo;
    }

    public String getQuesId() {
        return QuesId;
    }

    public void setQuesId(String quesId) {
        QuesId = quesId;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getChapter() {
        return Chapter;
    }

    public void setChapter(String chapter) {
        Chapter = chapter;
    }

    public double getMarks() {
        return Marks;
    }

    public void setMarks(double marks) {
        Marks = marks;
    }

    public double getNegativeMarks() {
        return NegativeMarks;
    }

    public void setNegativeMarks(double negativeMarks) {
        NegativeMarks = negativeMarks;
    }

    public double getObtainedMarks() {
        return ObtainedMarks;
    }

    public void setObtainedMarks(double obtainedMarks) {
        ObtainedMarks = obtainedMarks;
    }

    public String getLangId() {
        return LangId;
    }

    public void setLangId(String langId) {
        LangId = langId;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getOption1() {
        return Option1;
    }

    public void setOption1(String option1) {
        Option1 = option1;
    }

    public String getOption2() {
        return Option2;
    }

    public void setOption2(String option2) {
        Option2 = option2;
    }

    public String getOption3() {
        return Option3;
    }

    public void setOption3(String option3) {
        Option3 = option3;
    }

    public String getOption4() {
        return Option4;
    }

    public void setOption4(String option4) {
        Option4 = option4;
    }

    public String getOption5() {
        return Option5;
    }

    public void setOption5(String option5) {
        Option5 = option5;
    }

    public String getOption6() {
        return Option6;
    }

    public void setOption6(String option6) {
        Option6 = option6;
    }

    public String getExplanation() {
        return Explanation;
    }

    public void setExplanation(String explanation) {
        Explanation = explanation;
    }

    public String getImgQuestion() {
        return ImgQuestion;
    }

    public void setImgQuestion(String imgQuestion) {
        ImgQuestion = imgQuestion;
    }

    public String getImgOption1() {
        return ImgOption1;
    }

    public void setImgOption1(String imgOption1) {
        ImgOption1 = imgOption1;
    }

    public String getImgOption2() {
        return ImgOption2;
    }

    public void setImgOption2(String imgOption2) {
        ImgOption2 = imgOption2;
    }

    public String getImgOption3() {
        return ImgOption3;
    }

    public void setImgOption3(String imgOption3) {
        ImgOption3 = imgOption3;
    }

    public String getImgOption4() {
        return ImgOption4;
    }

    public void setImgOption4(String imgOption4) {
        ImgOption4 = imgOption4;
    }

    public String getImgOption5() {
        return ImgOption5;
    }

    public void setImgOption5(String imgOption5) {
        ImgOption5 = imgOption5;
    }

    public String getImgOption6() {
        return ImgOption6;
    }

    public void setImgOption6(String imgOption6) {
        ImgOption6 = imgOption6;
    }

    public String getImgExplanation() {
        return ImgExplanation;
    }

    public void setImgExplanation(String imgExplanation) {
        ImgExplanation = imgExplanation;
    }

    public boolean isOpened() {
        return Opened;
    }

    public void setOpened(boolean opened) {
        Opened = opened;
    }

    public boolean isReview() {
        return Review;
    }

    public void setReview(boolean review) {
        Review = review;
    }

    public boolean isAnswered() {
        return Answered;
    }

    public void setAnswered(boolean answered) {
        Answered = answered;
    }

    public String getOptions() {
        return Options;
    }

    public void setOptions(String options) {
        Options = options;
    }

    public int getOptionSelected() {
        return OptionSelected;
    }

    public void setOptionSelected(int optionSelected) {
        OptionSelected = optionSelected;
    }

    public int getCorrectAnswer() {
        return CorrectAnswer;
    }

    public void setCorrectAnswer(int correctAnswer) {
        CorrectAnswer = correctAnswer;
    }

    public int getTimeTaken() {
        return TimeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        TimeTaken = timeTaken;
    }

    public String getAttemptTime() {
        return AttemptTime;
    }

    public void setAttemptTime(String attemptTime) {
        AttemptTime = attemptTime;
    }

    public boolean isLanguage() {
        return Language;
    }

    public void setLanguage(boolean language) {
        Language = language;
    }

    public boolean isUpdated() {
        return Updated;
    }

    public void setUpdated(boolean updated) {
        Updated = updated;
    }

}
