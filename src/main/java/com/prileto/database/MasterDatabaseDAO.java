/*
 * Declares the reads and writes that MasterDatabase forwards to, one abstract method per
 * operation, with no default methods or logic of its own. Callers get an instance from
 * MyAppDatabase.masterDAO(), and MasterDatabase keeps that one instance for its lifetime. The
 * methods use different keys: settings by tag, most content and packages by String ids, downloads
 * by video URL, and the current test's answers by int question number.
 */
package com.prileto.database;

import com.prileto.database.item.MyPackageItem;
import com.prileto.database.item.QuestionStatusItem;
import com.prileto.database.item.ResultChapter;
import com.prileto.database.item.ResultSubjectAccuracy;
import com.prileto.database.item.ResultSubjectAttempted;
import com.prileto.database.item.ResultSubjectMarks;
import com.prileto.database.item.ResultSubjectTime;
import com.prileto.database.tables.BannerTable;
import com.prileto.database.tables.CartTable;
import com.prileto.database.tables.DownloadTable;
import com.prileto.database.tables.FeedSubjectTable;
import com.prileto.database.tables.FeedTable;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.LanguageTable;
import com.prileto.database.tables.PDFTable;
import com.prileto.database.tables.PackageBookTable;
import com.prileto.database.tables.PackageExamTable;
import com.prileto.database.tables.PackageTable;
import com.prileto.database.tables.PackageVideoTable;
import com.prileto.database.tables.QuestionStatsTable;
import com.prileto.database.tables.VideoAuthorTable;

import java.util.List;

/**
 * Only abstract methods, so any implementation must supply every one; some names are overloaded by
 * parameter list, and getQuestionId even changes return type between its forms.
 */
public interface MasterDatabaseDAO {

    void addKeyValue(KeyValueTable keyValueTable);

    String getKeyValue(String tag);

    void updateKeyValue(String tag, String value);

    void addFeed(FeedTable feedTable);

    void updateFeed(FeedTable feedTable);

    List<FeedTable> getFeeds();

    List<FeedTable> getFeedsBySubjectId(String subjectId);

    List<FeedTable> getFeedsByStudentId(String studentId);

    List<FeedTable> getFeedsByStudentIdAndSubjectId(String studentId, String subjectId);

    void addFeedSubject(FeedSubjectTable feedSubjectTable);

    List<FeedSubjectTable> getFeedSubjects();

    void addPDF(PDFTable pdfTable);

    List<String> getPdfSubject();

    List<PDFTable> getPdfBySubject(String subject);

    void deletePDF(String id);

    void addBanner(BannerTable bannerTable);

    List<BannerTable> getBanner(String page);

    void deleteBanner(String id);

    void addLanguage(LanguageTable languageTable);

    String getLanguageName(String id);

    List<LanguageTable> getLanguages();

    void addVideoAuthor(VideoAuthorTable videoAuthorTable);

    VideoAuthorTable getVideoAuthor(String authorId);

    void addNewPackage(PackageTable packageTable);

    void updatePackage(PackageTable packageTable);

    List<PackageTable> getPackageByTag(String tag);

    List<PackageTable> getPackageByType(String type);

    /**
     * Parameter order is type, purchased, limit; MasterDatabase moves its own limit-first argument
     * into last place.
     */
    List<PackageTable> getPackages(String type, boolean purchased, int limit);

    /**
     * Same type and purchased arguments, with no limit parameter.
     */
    List<PackageTable> getPackages(String type, boolean purchased);

    /**
     * Separate from getPackageByType above; only MasterDatabase.getBooks calls it.
     */
    List<PackageTable> getPackagesByType(String type);

    PackageTable getPackage(String packageId);

    List<MyPackageItem> getMyTestSeries();

    /**
     * The end date is typed as a String, not as a date type.
     */
    void setPackagePurchased(String packageId, String packageEndDate);

    boolean getPackagePurchasedStatus(String packageId);

    List<String> getPurchasedId();

    void setPackageVideos(String packageId, int videos);

    void setPackageExams(String packageId, int exams);

    void deletePackage(String packageId);

    void addToCart(CartTable cartTable);

    List<PackageTable> getCartPackages();

    void deleteFromCart(String packageId);

    /**
     * Declared to return an int, not a boolean.
     */
    int checkCart(String packageId);

    void addNewPackageVideo(PackageVideoTable packageVideoTable);

    int getPackageVideos(String packageId);

    List<String> getPackageIdsByVideo(String videoUrl);

    List<String> getSubjectByPackage(String packageId);

    List<PackageVideoTable> getDemoVideos(String packageId);

    List<PackageBookTable> getDemoBooks(String packageId);

    List<PackageVideoTable> getVideoByPackageAndSubject(String packageId, String subject);

    /**
     * Keyed by the pair of package id and video id rather than by the video id alone.
     */
    void updateWatchTime(String packageId, String videoId, int watchTime);

    PackageVideoTable getVideoById(String videoId);

    void deletePackageVideo(String id);

    void addNewPackageExam(PackageExamTable packageExamTable);

    int getPackageExams(String packageId);

    List<PackageExamTable> getDemoExam(String packageId);

    List<PackageExamTable> getExams(String packageId);

    List<PackageExamTable> getUnattemptedExams(String packageId);

    List<PackageExamTable> getAttemptedExams(String packageId);

    List<PackageExamTable> getInProgressExams(String packageId);

    List<PackageExamTable> getCompletedExam();

    PackageExamTable getExam(String packageId, String examId);

    String getPackageExamId(String packageId, String examId);

    void updatePackageExam(PackageExamTable packageExamTable);

    void deletePackageExam(String id);

    void addNewPackageBook(PackageBookTable packageBookTable);

    void addQuestion(QuestionStatsTable questionStatsTable);

    void deleteQuestions();

    /**
     * Overloaded by getQuestionId(int), which returns a String; Java picks the form by argument
     * types alone.
     */
    int getQuestionId(String quesId, String lang);

    List<QuestionStatsTable> getQuestions(String quesId);

    QuestionStatsTable getQuestion(String quesId, String lang);

    int getCorrectQuestion();

    int getIncorrectQuestion();

    int getUnattemptedQuestion();

    int getOverTimeQuestion();

    List<QuestionStatsTable> getCorrectQuestions();

    List<QuestionStatsTable> getIncorrectQuestions();

    List<QuestionStatsTable> getUnattemptedQuestions();

    List<QuestionStatsTable> getOverTimeQuestions();

    List<QuestionStatsTable> getAllQuestions();

    /**
     * Form without a question number; getTimeTaken(int) takes one.
     */
    int getTimeTaken();

    List<QuestionStatsTable> getQuestionStatsByUpdate(boolean updated);

    List<QuestionStatsTable> getAllQuestionStats();

    QuestionStatsTable getQuestionStat(String quesStatsId);

    /**
     * Takes an id only and no flag value.
     */
    void setUpdated(String quesStatsId);

    int getCurrentQuestion();

    /**
     * Time is a String here, while getAttemptTime returns an int.
     */
    void setCurrentQuestion(int quesNo, String time);

    int getAttemptTime();

    List<String> getQuestionSubject();

    List<String> getExamSubject();

    List<QuestionStatusItem> getQuestionStatusBySubject(String subject);

    List<QuestionStatusItem> getQuestionStatus();

    int getSelectedOption(int quesNo);

    /**
     * answered is its own argument and is not derived from option.
     */
    void setSelectedOption(int quesNo, int option, boolean answered);

    void setReview(int quesNo, boolean review);

    boolean getReview(int quesNo);

    int getTimeTaken(int quesNo);

    void setTimeTaken(int quesNo, int timeTaken);

    int countAttempted();

    int countUnattempted();

    int countMarked();

    int countOpened();

    String getQuestionId(int quesNo);

    String getOptions(int quesNo);

    List<ResultSubjectMarks> getSectionalMarks();

    List<ResultSubjectAttempted> getSectionalAttempted();

    List<ResultSubjectTime> getSectionalTime();

    List<ResultSubjectAccuracy> getSectionalAccuracy();

    /**
     * The only method in this interface that returns a double.
     */
    double getObtainedMarks();

    List<ResultChapter> getResultChapters();

    List<QuestionStatsTable> getQuestionsByChapter(String chapter);

    void addNewDownload(DownloadTable downloadTable);

    void deleteDownload(String videoUrl);

    List<DownloadTable> getDownloadedVideos();

    List<DownloadTable> getInProgressVideos();

    /**
     * Returns PackageVideoTable rows rather than DownloadTable rows.
     */
    List<PackageVideoTable> getOfflineVideos();

    void updateVideoStatus(String videoUrl, String videoStatus);

    /**
     * The percentage is a plain int with no bounds in the signature.
     */
    void updatePercentDownloaded(String videoUrl, int percentDownloaded);
}
