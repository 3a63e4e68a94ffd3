/*
 * Mutable row describing one exam inside a package together with attempt figures: fixed settings
 * such as question count, marks, duration and ordering sit beside values such as rank, time taken,
 * opened, reviewed and answered counts, and submission state. Every accessor stores or returns its
 * value unchanged, so keeping these fields consistent with each other, for example Answered not
 * exceeding Question, rests with the code that fills the row.
 */
package com.prileto.database.tables;

public class PackageExamTable {
    private String Id;
    private String PackageId;
    private String ExamId;
    private String Name;
    /**
     * Question, Marks and Duration are plain ints with no unit or range enforced here; an unset
     * one reads 0.
     */
    private int Question;
    private int Marks;
    private int Duration;
    private boolean MultiLanguage;
    /**
     * StartDate, AttemptDate and SubmitDate are kept as strings, so no date parsing or format
     * check happens in this class.
     */
    private String StartDate;
    private boolean DemoExam;
    private int Ordering;
    private boolean Status;
    private String AttemptDate;
    private int Rank;
    /**
     * ObtainedMarks is a String, unlike the int Marks above it, so any comparison or sum with
     * Marks needs the caller to parse it first.
     */
    private String ObtainedMarks;
    private int TimeTaken;
    /**
     * Opened, Review and Answered are int counters in this row, not flags, so they can hold any
     * int including zero and negatives.
     */
    private int Opened;
    private int Review;
    private int Answered;
    private int TotalAttempt;
    /**
     * Submitted reads false until set; SubmitDate is independent and is neither cleared nor filled
     * when Submitted changes.
     */
    private boolean Submitted;
    private String SubmitDate;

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

    public String getExamId() {
        return ExamId;
    }

    public void setExamId(String examId) {
        ExamId = examId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getQuestion() {
        return Question;
    }

    public void setQuestion(int question) {
        Question = question;
    }

    public int getMarks() {
        return Marks;
    }

    public void setMarks(int marks) {
        Marks = marks;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }

    public boolean isMultiLanguage() {
        return MultiLanguage;
    }

    public void setMultiLanguage(boolean multiLanguage) {
        MultiLanguage = multiLanguage;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public boolean isDemoExam() {
        return DemoExam;
    }

    public void setDemoExam(boolean demoExam) {
        DemoExam = demoExam;
    }

    public int getOrdering() {
        return Ordering;
    }

    public void setOrdering(int ordering) {
        Ordering = ordering;
    }

    public String getAttemptDate() {
        return AttemptDate;
    }

    public void setAttemptDate(String attemptDate) {
        AttemptDate = attemptDate;
    }

    public int getRank() {
        return Rank;
    }

    public void setRank(int rank) {
        Rank = rank;
    }

    public String getObtainedMarks() {
        return ObtainedMarks;
    }

    public void setObtainedMarks(String obtainedMarks) {
        ObtainedMarks = obtainedMarks;
    }

    public int getTimeTaken() {
        return TimeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        TimeTaken = timeTaken;
    }

    public int getOpened() {
        return Opened;
    }

    public void setOpened(int opened) {
        Opened = opened;
    }

    public int getReview() {
        return Review;
    }

    public void setReview(int review) {
        Review = review;
    }

    public int getAnswered() {
        return Answered;
    }

    public void setAnswered(int answered) {
        Answered = answered;
    }

    public int getTotalAttempt() {
        return TotalAttempt;
    }

    public void setTotalAttempt(int totalAttempt) {
        TotalAttempt = totalAttempt;
    }

    public boolean isSubmitted() {
        return Submitted;
    }

    public void setSubmitted(boolean submitted) {
        Submitted = submitted;
    }

    public String getSubmitDate() {
        return SubmitDate;
    }

    public void setSubmitDate(String submitDate) {
        SubmitDate = submitDate;
    }

    /**
     * Status is read with isStatus, matching the is-prefix form used by isMultiLanguage,
     * isDemoExam and isSubmitted.
     */
    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }
}
