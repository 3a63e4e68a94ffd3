/*
 * Wraps one Room database, stored in a file named TESTANGLE, behind plain methods that callers use
 * instead of the DAO. The constructor builds the database and keeps only its MasterDatabaseDAO.
 * Nearly every other method passes its arguments to the DAO method of the same name and returns
 * the result unchanged. getVideoCourses, getTestSeries and getBooks instead call a differently
 * named DAO method with a fixed type string (VIDEO, EXAM or BOOK). Apart from the DAO field the
 * class holds no state, so any order between calls comes only from what the database itself
 * stores.
 */
package com.prileto.database;

import android.content.Context;

import androidx.room.Room;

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
 * Adds no caching, validation or threading: each method runs synchronously on the caller's thread
 * and returns only when the DAO call does.
 */
public class MasterDatabase {
    /**
     * Set once in the constructor and never reassigned; the RoomDatabase that produced it is not
     * kept in a field, so this DAO is the class's only handle on the database.
     */
    private final MasterDatabaseDAO database;

    /**
     * Each construction builds a separate RoomDatabase object over the same TESTANGLE file, so
     * creating this class in several places yields several database objects for one file.
     */
    public MasterDatabase(Context context) {
        // fallbackToDestructiveMigration makes Room drop and recreate all tables when the schema
        // version changes and no migration is supplied, so such an upgrade erases the stored
        // settings, cart, downloads and question stats. allowMainThreadQueries is not called, so
        // Room rejects queries run on the main thread; call these methods from a background
        // thread.
        database = Room.databaseBuilder(context, MyAppDatabase.class, "TESTANGLE")
                .fallbackToDestructiveMigration()
                .build()
                .masterDAO();
    }

    /**
     * Inserts a whole row; to change the value stored under an existing tag, updateKeyValue takes
     * just the tag and the new value.
     */
    public void addKeyValue(KeyValueTable keyValueTable) {
        database.addKeyValue(keyValueTable);
    }

    public String getKeyValue(String tag) {
        return database.getKeyValue(tag);
    }

    public void updateKeyValue(String tag, String value) {
        database.updateKeyValue(tag, value);
    }

    public void addFeed(FeedTable feedTable) {
        database.addFeed(feedTable);
    }

    /**
     * Takes the whole FeedTable row rather than an id and the changed fields.
     */
    public void updateFeed(FeedTable feedTable) {
        database.updateFeed(feedTable);
    }

    public List<FeedTable> getFeeds() {
        return database.getFeeds();
    }

    /**
     * getFeeds passes no filter; this method and the next two differ only in which ids they pass:
     * subject, student, or student then subject.
     */
    public List<FeedTable> getFeedsBySubjectId(String subjectId) {
        return database.getFeedsBySubjectId(subjectId);
    }

    public List<FeedTable> getFeedsByStudentId(String studentId) {
        return database.getFeedsByStudentId(studentId);
    }

    public List<FeedTable> getFeedsByStudentIdAndSubjectId(String studentId, String subjectId) {
        return database.getFeedsByStudentIdAndSubjectId(studentId, subjectId);
    }

    public void addFeedSubject(FeedSubjectTable feedSubjectTable) {
        database.addFeedSubject(feedSubjectTable);
    }

    public List<FeedSubjectTable> getFeedSubjects() {
        return database.getFeedSubjects();
    }

    public void addPDF(PDFTable pdfTable) {
        database.addPDF(pdfTable);
    }

    public List<String> getPdfSubject() {
        return database.getPdfSubject();
    }

    public List<PDFTable> getPdfBySubject(String subject) {
        return database.getPdfBySubject(subject);
    }

    /**
     * Deletes by a String id rather than by row object, the same pattern deleteBanner,
     * deletePackageVideo and deletePackageExam follow.
     */
    public void deletePDF(String id) {
        database.deletePDF(id);
    }

    public void addBanner(BannerTable bannerTable) {
        database.addBanner(bannerTable);
    }

    public List<BannerTable> getBanner(String page) {
        return database.getBanner(page);
    }

    public void deleteBanner(String id) {
        database.deleteBanner(id);
    }

    public void addLanguage(LanguageTable languageTable) {
        database.addLanguage(languageTable);
    }

    /**
     * Returns only the name String for one id, whereas getLanguages returns whole LanguageTable
     * rows.
     */
    public String getLanguageName(String id) {
        return database.getLanguageName(id);
    }

    public List<LanguageTable> getLanguages() {
        return database.getLanguages();
    }

    public void addVideoAuthor(VideoAuthorTable videoAuthorTable) {
        database.addVideoAuthor(videoAuthorTable);
    }

    /**
     * Returns a single row for one author id, not a list.
     */
    public VideoAuthorTable getVideoAuthor(String authorId) {
        return database.getVideoAuthor(authorId);
    }

    public void addNewPackage(PackageTable packageTable) {
        database.addNewPackage(packageTable);
    }

    public void updatePackage(PackageTable packageTable) {
        database.updatePackage(packageTable);
    }

    /**
     * getPackageByType calls a different DAO method from getPackagesByType, which getBooks uses,
     * despite the near-identical names.
     */
    public List<PackageTable> getPackageByTag(String tag) {
        return database.getPackageByTag(tag);
    }

    public List<PackageTable> getPackageByType(String type) {
        return database.getPackageByType(type);
    }

    /**
     * Fixes the type to VIDEO and moves the limit to the end: getVideoCourses(5, true) becomes
     * getPackages with VIDEO, true, 5.
     */
    public List<PackageTable> getVideoCourses(int limit, boolean purchased) {
        return database.getPackages("VIDEO", purchased, limit);
    }

    /**
     * Same type and purchased filter as the overload above, but no limit is passed to the DAO.
     */
    public List<PackageTable> getVideoCourses(boolean purchased) {
        return database.getPackages("VIDEO", purchased);
    }

    /**
     * Same mapping with the type EXAM, so getTestSeries(3, false) calls getPackages with EXAM,
     * false, 3.
     */
    public List<PackageTable> getTestSeries(int limit, boolean purchased) {
        return database.getPackages("EXAM", purchased, limit);
    }

    /**
     * Form without a limit for EXAM, matching getVideoCourses(boolean).
     */
    public List<PackageTable> getTestSeries(boolean purchased) {
        return database.getPackages("EXAM", purchased);
    }

    /**
     * Uses getPackagesByType rather than getPackages, so books get no purchased flag and no limit.
     */
    public List<PackageTable> getBooks() {
        return database.getPackagesByType("BOOK");
    }

    /**
     * Looks up one package by id; the tag and type getters return lists instead.
     */
    public PackageTable getPackage(String packageId) {
        return database.getPackage(packageId);
    }

    /**
     * Returns MyPackageItem values rather than PackageTable rows and passes no type argument.
     */
    public List<MyPackageItem> getMyTestSeries() {
        return database.getMyTestSeries();
    }

    /**
     * The end date travels as a String and is passed on unchanged; no parsing or format check
     * happens here.
     */
    public void setPackagePurchased(String packageId, String packageEndDate) {
        database.setPackagePurchased(packageId, packageEndDate);
    }

    /**
     * Returns a primitive boolean from the DAO, keyed by the same package id that
     * setPackagePurchased takes.
     */
    public boolean getPackagePurchasedStatus(String packageId) {
        return database.getPackagePurchasedStatus(packageId);
    }

    public List<String> getPurchasedId() {
        return database.getPurchasedId();
    }

    /**
     * Stores whatever count the caller supplies; nothing in this class derives it from the
     * package's video rows.
     */
    public void setPackageVideos(String packageId, int videos) {
        database.setPackageVideos(packageId, videos);
    }

    /**
     * Same as setPackageVideos, for the exam count.
     */
    public void setPackageExams(String packageId, int exams) {
        database.setPackageExams(packageId, exams);
    }

    /**
     * Deletes the package row only. Its video and exam rows stay; deletePackageVideo and
     * deletePackageExam take those rows' own ids.
     */
    public void deletePackage(String packageId) {
        database.deletePackage(packageId);
    }

    /**
     * Inserts a CartTable row, while getCartPackages reads the cart back as PackageTable rows.
     */
    public void addToCart(CartTable cartTable) {
        database.addToCart(cartTable);

    }

    public List<PackageTable> getCartPackages() {
        return database.getCartPackages();
    }

    /**
     * Removes by package id rather than by CartTable object.
     */
    public void deleteFromCart(String packageId) {
        database.deleteFromCart(packageId);
    }

    /**
     * Returns an int rather than a boolean, so callers must test the number themselves.
     */
    public int checkCart(String packageId) {
        return database.checkCart(packageId);
    }

    public void addNewPackageVideo(PackageVideoTable packageVideoTable) {
        database.addNewPackageVideo(packageVideoTable);
    }

    /**
     * Reads an int per package id; setPackageVideos is the method that writes one.
     */
    public int getPackageVideos(String packageId) {
        return database.getPackageVideos(packageId);
    }

    /**
     * Keyed by video URL, not video id, and returns package ids.
     */
    public List<String> getPackageIdsByVideo(String videoUrl) {
        return database.getPackageIdsByVideo(videoUrl);
    }

    public List<String> getSubjectByPackage(String packageId) {
        return database.getSubjectByPackage(packageId);
    }

    /**
     * Both demo getters take a package id: videos come back as PackageVideoTable rows and books as
     * PackageBookTable rows.
     */
    public List<PackageVideoTable> getDemoVideos(String packageId) {
        return database.getDemoVideos(packageId);
    }

    public List<PackageBookTable> getDemoBooks(String packageId) {
        return database.getDemoBooks(packageId);
    }

    /**
     * getSubjectByPackage returns subject strings for a package id, the same kind of value this
     * method takes as its second argument.
     */
    public List<PackageVideoTable> getVideoByPackageAndSubject(String packageId, String subject) {
        return database.getVideoByPackageAndSubject(packageId, subject);
    }

    /**
     * Takes both the package id and the video id. getPackageIdsByVideo returns a list, so one
     * video can belong to several packages.
     */
    public void updateWatchTime(String packageId, String videoId, int watchTime) {
        database.updateWatchTime(packageId, videoId, watchTime);
    }

    /**
     * Takes only a video id, with no package id, unlike updateWatchTime.
     */
    public PackageVideoTable getVideoById(String videoId) {
        return database.getVideoById(videoId);
    }

    public void deletePackageVideo(String id) {
        database.deletePackageVideo(id);
    }

    public void addNewPackageExam(PackageExamTable packageExamTable) {
        database.addNewPackageExam(packageExamTable);
    }

    public int getPackageExams(String packageId) {
        return database.getPackageExams(packageId);
    }

    public List<PackageExamTable> getDemoExam(String packageId) {
        return database.getDemoExam(packageId);
    }

    public List<PackageExamTable> getExams(String packageId) {
        return database.getExams(packageId);
    }

    /**
     * These exam-list getters each take only a package id and differ only in which DAO method they
     * call.
     */
    public List<PackageExamTable> getUnattemptedExams(String packageId) {
        return database.getUnattemptedExams(packageId);
    }

    public List<PackageExamTable> getAttemptedExams(String packageId) {
        return database.getAttemptedExams(packageId);
    }

    public List<PackageExamTable> getInProgressExams(String packageId) {
        return database.getInProgressExams(packageId);
    }

    /**
     * Unlike the other exam lists, passes no package id.
     */
    public List<PackageExamTable> getCompletedExam() {
        return database.getCompletedExam();
    }

    /**
     * getExam and getPackageExamId both take the package id and then the exam id; the first
     * returns the row, the second a String id.
     */
    public PackageExamTable getExam(String packageId, String examId) {
        return database.getExam(packageId, examId);
    }

    public String getPackageExamId(String packageId, String examId) {
        return database.getPackageExamId(packageId, examId);
    }

    /**
     * Updates from a whole PackageExamTable row, while deletePackageExam takes only an id.
     */
    public void updatePackageExam(PackageExamTable packageExamTable) {
        database.updatePackageExam(packageExamTable);
    }

    public void deletePackageExam(String id) {
        database.deletePackageExam(id);
    }

    public void addNewPackageBook(PackageBookTable packageBookTable) {
        database.addNewPackageBook(packageBookTable);
    }

    public void addQuestion(QuestionStatsTable questionStatsTable) {
        database.addQuestion(questionStatsTable);
    }

    /**
     * Takes no argument; any scoping of which rows are removed is left to the DAO.
     */
    public void deleteQuestions() {
        database.deleteQuestions();
    }

    /**
     * Overloaded by getQuestionId(int) below: this form takes a question id and a language and
     * returns an int, while the other takes a question number and returns a String.
     */
    public int getQuestionId(String quesId, String lang) {
        return database.getQuestionId(quesId, lang);
    }

    /**
     * Takes only the question id; getQuestion adds a language and returns a single row.
     */
    public List<QuestionStatsTable> getQuestions(String quesId) {
        return database.getQuestions(quesId);
    }

    public QuestionStatsTable getQuestion(String quesId, String lang) {
        return database.getQuestion(quesId, lang);
    }

    /**
     * The four count getters match the four list getters below by name, and none of the eight
     * takes an argument.
     */
    public int getCorrectQuestion() {
        return database.getCorrectQuestion();
    }

    public int getIncorrectQuestion() {
        return database.getIncorrectQuestion();
    }

    public int getUnattemptedQuestion() {
        return database.getUnattemptedQuestion();
    }

    public int getOverTimeQuestion() {
        return database.getOverTimeQuestion();
    }

    public List<QuestionStatsTable> getCorrectQuestions() {
        return database.getCorrectQuestions();
    }

    public List<QuestionStatsTable> getIncorrectQuestions() {
        return database.getIncorrectQuestions();
    }

    public List<QuestionStatsTable> getUnattemptedQuestions() {
        return database.getUnattemptedQuestions();
    }

    public List<QuestionStatsTable> getOverTimeQuestions() {
        return database.getOverTimeQuestions();
    }

    public List<QuestionStatsTable> getAllQuestions() {
        return database.getAllQuestions();
    }

    /**
     * The no-argument getTimeTaken and getTimeTaken(int quesNo) are overloads; this one passes no
     * question number.
     */
    public int getTimeTaken() {
        return database.getTimeTaken();
    }

    /**
     * Filters by the flag given; setUpdated below takes only an id and no flag, so it cannot pass
     * false.
     */
    public List<QuestionStatsTable> getQuestionStatsByUpdate(boolean updated) {
        return database.getQuestionStatsByUpdate(updated);
    }

    public List<QuestionStatsTable> getAllQuestionStats() {
        return database.getAllQuestionStats();
    }

    public QuestionStatsTable getQuestionStat(String quesStatsId) {
        return database.getQuestionStat(quesStatsId);
    }

    public void setUpdated(String quesStatsId) {
        database.setUpdated(quesStatsId);
    }

    public int getCurrentQuestion() {
        return database.getCurrentQuestion();
    }

    /**
     * The time is passed as a String, while getAttemptTime returns an int; no conversion happens
     * in this class.
     */
    public void setCurrentQuestion(int quesNo, String time) {
        database.setCurrentQuestion(quesNo, time);
    }

    public int getAttemptTime() {
        return database.getAttemptTime();
    }

    public List<String> getQuestionSubject() {
        return database.getQuestionSubject();
    }

    public List<String> getExamSubject() {
        return database.getExamSubject();
    }

    public List<QuestionStatusItem> getQuestionStatusBySubject(String subject) {
        return database.getQuestionStatusBySubject(subject);
    }

    public List<QuestionStatusItem> getQuestionStatus() {
        return database.getQuestionStatus();
    }

    /**
     * The per-question getters and setters from here on key on an int question number, not the
     * String question id.
     */
    public int getSelectedOption(int quesNo) {
        return database.getSelectedOption(quesNo);
    }

    /**
     * The option and the answered flag are separate arguments, so the DAO receives both exactly as
     * given.
     */
    public void setSelectedOption(int quesNo, int option, boolean answered) {
        database.setSelectedOption(quesNo, option, answered);
    }

    public void setReview(int quesNo, boolean review) {
        database.setReview(quesNo, review);
    }

    public boolean getReview(int quesNo) {
        return database.getReview(quesNo);
    }

    public int getTimeTaken(int quesNo) {
        return database.getTimeTaken(quesNo);
    }

    public void setTimeTaken(int quesNo, int timeTaken) {
        database.setTimeTaken(quesNo, timeTaken);
    }

    /**
     * The count methods take no argument and return ints straight from the DAO.
     */
    public int countAttempted() {
        return database.countAttempted();
    }

    public int countUnattempted() {
        return database.countUnattempted();
    }

    public int countMarked() {
        return database.countMarked();
    }

    public int countOpened() {
        return database.countOpened();
    }

    /**
     * Maps a question number to its String id; see the getQuestionId(String, String) overload
     * above.
     */
    public String getQuestionId(int quesNo) {
        return database.getQuestionId(quesNo);
    }

    public String getOptions(int quesNo) {
        return database.getOptions(quesNo);
    }

    /**
     * The result getters return projection types from the item package rather than table rows.
     */
    public List<ResultSubjectMarks> getSectionalMarks() {
        return database.getSectionalMarks();
    }

    public List<ResultSubjectAttempted> getSectionalAttempted() {
        return database.getSectionalAttempted();
    }

    public List<ResultSubjectTime> getSectionalTime() {
        return database.getSectionalTime();
    }

    public List<ResultSubjectAccuracy> getSectionalAccuracy() {
        return database.getSectionalAccuracy();
    }

    /**
     * The only method here that returns a double; the value comes back from the DAO with no
     * rounding.
     */
    public double getObtainedMarks() {
        return database.getObtainedMarks();
    }

    public List<ResultChapter> getResultChapters() {
        return database.getResultChapters();
    }

    public List<QuestionStatsTable> getQuestionsByChapter(String chapter) {
        return database.getQuestionsByChapter(chapter);
    }

    /**
     * Download rows are added as DownloadTable objects but deleted and updated by video URL.
     */
    public void addNewDownload(DownloadTable downloadTable) {
        database.addNewDownload(downloadTable);
    }

    public void deleteDownload(String videoUrl) {
        database.deleteDownload(videoUrl);
    }

    public List<DownloadTable> getDownloadedVideos() {
        return database.getDownloadedVideos();
    }

    public List<DownloadTable> getInProgressVideos() {
        return database.getInProgressVideos();
    }

    /**
     * Returns PackageVideoTable rows, not the DownloadTable rows that the two getters above
     * return.
     */
    public List<PackageVideoTable> getOfflineVideos() {
        return database.getOfflineVideos();
    }

    public void updateVideoStatus(String videoUrl, String videoStatus) {
        database.updateVideoStatus(videoUrl, videoStatus);
    }

    /**
     * The percentage is forwarded without a range check, so values outside 0 to 100 reach the DAO
     * as given.
     */
    public void updatePercentDownloaded(String videoUrl, int percentDownloaded) {
        database.updatePercentDownloaded(videoUrl, percentDownloaded);
    }
}
