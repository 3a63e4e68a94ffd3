/*
 * Implements MasterDatabaseDAO with hand-built SQL over a RoomDatabase. Reads go through query
 * into list, one, strings, string, number and integer, which turn cursor rows into objects or
 * plain values. Writes go through insert, update and write, which bind every value and run one
 * statement per transaction. Field lookups are cached per class in FIELDS, which all instances
 * share. The question setters clear an Updated flag that getQuestionStatsByUpdate reads and
 * setUpdated sets again, so changed questions can be picked out.
 */
package com.prileto.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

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
import com.prileto.util.MainConstant;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Written by hand, as the DAO interface carries no Room annotations to generate it from. Rows map
 * to objects by name: each column (or alias) fills the private field of the same name, and each
 * field is written to the column of the same name. Every value goes in as a bind argument.
 * Like Room's generated code, every call must run off the main thread.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MasterDatabaseDAO_Impl implements MasterDatabaseDAO {
  // Maps each class's instance field names to accessible Field objects, built once and reused by
  // every read and write; if two threads both build a class's map, the later put leaves an equal
  // one.
  private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

  // Question rows: one base row per question (Language = 0) carries the number and progress;
  // translation rows (Language = 1) carry only text, so counts and per-number lookups skip them.
  private static final String QS = "SELECT * FROM TABLE_QUESTIONS_STATS WHERE Language = 0 ";
  // Pasted in both as a WHERE condition and after SUM, where the comparison yields 1 or 0 per row,
  // so the sum counts correct answers.
  private static final String CORRECT = "(Answered = 1 AND OptionSelected = CorrectAnswer)";
  // Callers append AND conditions or ORDER BY after the trailing space; its single ? takes the
  // package Id.
  private static final String EXAMS = "SELECT * FROM TABLE_PACKAGE_EXAM WHERE PackageId = ? ";
  // Over time: longer than the exam's equal share of its duration (the bound seconds) per question.
  private static final String OVER_TIME =
      "TimeTaken * (SELECT COUNT(*) FROM TABLE_QUESTIONS_STATS WHERE Language = 0) > ?";

  // Every statement in this class is compiled or queried on this database.
  private final RoomDatabase __db;

  public MasterDatabaseDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  // No converters are needed: list() fills only String and primitive fields, and bind arguments
  // are plain values.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // ---- helpers ----

  private static Map<String, Field> fields(Class<?> type) {
    Map<String, Field> map = FIELDS.get(type);
    if (map == null) {
      map = new LinkedHashMap<>();
      // Only fields declared on the class itself are seen, not inherited ones, and static fields
      // are skipped so constants never become columns; the map keeps getDeclaredFields order,
      // which sets the column order for insert and update.
      for (Field f : type.getDeclaredFields()) {
        if (Modifier.isStatic(f.getModifiers())) continue;
        // Lets reads and writes reach private fields without getters or setters.
        f.setAccessible(true);
        map.put(f.getName(), f);
      }
      FIELDS.put(type, map);
    }
    return map;
  }

  /** Runs one INSERT, UPDATE or DELETE in a transaction, as Room's generated writes do. */
  private void write(String sql, Object... args) {
    // The same check Room's generated writes make before compiling a statement.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(sql);
    // Each argument is bound by its type: null as NULL, Boolean as 1 or 0, numbers and strings as
    // themselves; the count must match the ? marks.
    SimpleSQLiteQuery.bind(_stmt, args);
    __db.beginTransaction();
    try {
      // Serves every INSERT, UPDATE and DELETE here; the affected row count is dropped.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back unless setTransactionSuccessful ran, so a failed statement
      // leaves nothing behind; the statement is closed either way.
      __db.endTransaction();
      try {
        _stmt.close();
      } catch (java.io.IOException ignored) {
      }
    }
  }

  /**
   * Inserts every field of row. An int Id of 0 is left to AUTOINCREMENT; replace turns a second
   * row with the same key into an update (a delta sync sends the same Id again).
   */
  private void insert(String table, Object row, boolean replace) {
    StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
    List<Object> args = new ArrayList<>();
    try {
      for (Field f : fields(row.getClass()).values()) {
        Object v = f.get(row);
        // Only an int Id (boxed to Integer) equal to 0 becomes NULL; String Ids and other values
        // are written as they are.
        if (f.getName().equals("Id") && Integer.valueOf(0).equals(v)) v = null;
        // Example: fields Id = 0 and Name = "A" with replace give INSERT OR REPLACE INTO `T`
        // (`Id`,`Name`) VALUES (?,?), bound to NULL and "A".
        cols.append(cols.length() == 0 ? "`" : ",`").append(f.getName()).append('`');
        marks.append(marks.length() == 0 ? "?" : ",?");
        args.add(v);
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    // With ABORT, a row that clashes with an existing key fails the statement with a constraint
    // error, which rolls back and reaches the caller; cart and question rows are inserted this
    // way.
    write("INSERT OR " + (replace ? "REPLACE" : "ABORT") + " INTO `" + table + "` (" + cols
        + ") VALUES (" + marks + ")", args.toArray());
  }

  /** Writes every column of row to the row with the same Id. */
  private void update(String table, Object row) {
    StringBuilder sets = new StringBuilder();
    List<Object> args = new ArrayList<>();
    Object id = null;
    try {
      for (Field f : fields(row.getClass()).values()) {
        // Id stays out of SET and is bound last, for the WHERE clause; a class with no Id field
        // leaves it null, and WHERE `Id` = NULL matches no row.
        if (f.getName().equals("Id")) {
          id = f.get(row);
          continue;
        }
        sets.append(sets.length() == 0 ? "`" : ",`").append(f.getName()).append("` = ?");
        args.add(f.get(row));
      }
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    args.add(id);
    // Example: fields Id = "5" and Name = "A" give UPDATE `T` SET `Name` = ? WHERE `Id` = ? with
    // arguments "A" and "5".
    write("UPDATE `" + table + "` SET " + sets + " WHERE `Id` = ?", args.toArray());
  }

  private Cursor query(String sql, Object... args) {
    // Passes no cancellation signal; the caller must close the returned cursor, as list, strings
    // and number do in finally.
    return __db.query(new SimpleSQLiteQuery(sql, args), null);
  }

  /** Maps each row to a new T, filling the field named like each column. */
  private <T> List<T> list(Class<T> type, String sql, Object... args) {
    final Cursor _cursor = query(sql, args);
    try {
      Map<String, Field> map = fields(type);
      List<T> result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Needs a no-argument constructor the class can reach; if there is none, the reflective
        // error is rethrown as IllegalStateException.
        T item = type.newInstance();
        for (int i = 0; i < _cursor.getColumnCount(); i++) {
          // Columns with no field of the same name are ignored, so SELECT * works on classes that
          // hold only some of the columns; matching is case-sensitive, so the aliases in the
          // queries must spell field names exactly.
          Field f = map.get(_cursor.getColumnName(i));
          if (f == null) continue;
          // Only String, int, boolean, double, float and long fields are filled; a field of any
          // other type keeps its default value.
          Class<?> t = f.getType();
          if (t == String.class) f.set(item, _cursor.isNull(i) ? null : _cursor.getString(i));
          else if (t == int.class) f.setInt(item, _cursor.getInt(i));
          else if (t == boolean.class) f.setBoolean(item, _cursor.getInt(i) != 0);
          else if (t == double.class) f.setDouble(item, _cursor.getDouble(i));
          else if (t == float.class) f.setFloat(item, _cursor.getFloat(i));
          else if (t == long.class) f.setLong(item, _cursor.getLong(i));
        }
        result.add(item);
      }
      return result;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    } finally {
      _cursor.close();
    }
  }

  private <T> T one(Class<T> type, String sql, Object... args) {
    // Appends LIMIT 1, so sql must end where a LIMIT may follow; when several rows match and there
    // is no ORDER BY, SQLite decides which one comes back.
    List<T> rows = list(type, sql + " LIMIT 1", args);
    return rows.isEmpty() ? null : rows.get(0);
  }

  /** First column of every row, as text. */
  private List<String> strings(String sql, Object... args) {
    final Cursor _cursor = query(sql, args);
    try {
      List<String> result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
      return result;
    } finally {
      _cursor.close();
    }
  }

  /** First column of the first row as text, or null when there is no row. */
  private String string(String sql, Object... args) {
    // Follows the same LIMIT 1 rule as one(); a row whose first column is NULL also gives null, so
    // null alone cannot tell the two cases apart.
    List<String> rows = strings(sql + " LIMIT 1", args);
    return rows.isEmpty() ? null : rows.get(0);
  }

  /** First column of the first row as a number, or 0 when there is no row or it is NULL. */
  private double number(String sql, Object... args) {
    final Cursor _cursor = query(sql + " LIMIT 1", args);
    try {
      // Reads the value as a double, so COUNT, SUM and single-column numeric results of any kind
      // pass through here.
      return _cursor.moveToFirst() ? _cursor.getDouble(0) : 0;
    } finally {
      _cursor.close();
    }
  }

  private int integer(String sql, Object... args) {
    // Truncates toward zero: a SUM of 7.9 returns 7.
    return (int) number(sql, args);
  }

  // ---- key value ----

  @Override
  public void addKeyValue(KeyValueTable keyValueTable) {
    insert("TABLE_KEY_VALUE", keyValueTable, true);
  }

  @Override
  public String getKeyValue(String tag) {
    // The tag is matched against the Id column; an unknown tag and a stored NULL both give null.
    return string("SELECT Value FROM TABLE_KEY_VALUE WHERE Id = ?", tag);
  }

  @Override
  public void updateKeyValue(String tag, String value) {
    // Changes nothing when no row has this tag; addKeyValue creates the row.
    write("UPDATE TABLE_KEY_VALUE SET Value = ? WHERE Id = ?", value, tag);
  }

  // ---- feed ----

  private static final String FEEDS =
      "SELECT * FROM TABLE_FEED WHERE IFNULL(Status, '') <> 'Deleted' ";

  @Override
  public void addFeed(FeedTable feedTable) {
    insert("TABLE_FEED", feedTable, true);
  }

  @Override
  public void updateFeed(FeedTable feedTable) {
    // Overwrites every column but Id, including any field left at its default in feedTable.
    update("TABLE_FEED", feedTable);
  }

  @Override
  public List<FeedTable> getFeeds() {
    // IFNULL in FEEDS keeps rows whose Status is NULL, which a plain <> 'Deleted' would drop
    // because that comparison yields NULL; newest Modified comes first.
    return list(FeedTable.class, FEEDS + "ORDER BY Modified DESC");
  }

  @Override
  public List<FeedTable> getFeedsBySubjectId(String subjectId) {
    return list(FeedTable.class, FEEDS + "AND SubjectId = ? ORDER BY Modified DESC", subjectId);
  }

  @Override
  public List<FeedTable> getFeedsByStudentId(String studentId) {
    return list(FeedTable.class, FEEDS + "AND StudentId = ? ORDER BY Modified DESC", studentId);
  }

  @Override
  public List<FeedTable> getFeedsByStudentIdAndSubjectId(String studentId, String subjectId) {
    return list(FeedTable.class, FEEDS + "AND StudentId = ? AND SubjectId = ? ORDER BY Modified DESC",
        studentId, subjectId);
  }

  @Override
  public void addFeedSubject(FeedSubjectTable feedSubjectTable) {
    insert("TABLE_FEED_SUBJECT", feedSubjectTable, true);
  }

  @Override
  public List<FeedSubjectTable> getFeedSubjects() {
    return list(FeedSubjectTable.class, "SELECT * FROM TABLE_FEED_SUBJECT ORDER BY Ordering");
  }

  // ---- pdf ----

  @Override
  public void addPDF(PDFTable pdfTable) {
    insert("TABLE_PDF", pdfTable, true);
  }

  @Override
  public List<String> getPdfSubject() {
    // Lists each subject once, placed by the lowest Ordering among its PDFs.
    return strings("SELECT Subject FROM TABLE_PDF GROUP BY Subject ORDER BY MIN(Ordering)");
  }

  @Override
  public List<PDFTable> getPdfBySubject(String subject) {
    return list(PDFTable.class, "SELECT * FROM TABLE_PDF WHERE Subject = ? ORDER BY Ordering", subject);
  }

  /** Callers pass the row's Id. */
  @Override
  public void deletePDF(String id) {
    write("DELETE FROM TABLE_PDF WHERE Id = ?", id);
  }

  // ---- banner ----

  @Override
  public void addBanner(BannerTable bannerTable) {
    insert("TABLE_BANNER", bannerTable, true);
  }

  @Override
  public List<BannerTable> getBanner(String page) {
    return list(BannerTable.class, "SELECT * FROM TABLE_BANNER WHERE Page = ? ORDER BY Ordering", page);
  }

  @Override
  public void deleteBanner(String id) {
    write("DELETE FROM TABLE_BANNER WHERE Id = ?", id);
  }

  // ---- language, video author ----

  @Override
  public void addLanguage(LanguageTable languageTable) {
    insert("TABLE_LANGUAGE", languageTable, true);
  }

  @Override
  public String getLanguageName(String id) {
    return string("SELECT Name FROM TABLE_LANGUAGE WHERE Id = ?", id);
  }

  @Override
  public List<LanguageTable> getLanguages() {
    return list(LanguageTable.class, "SELECT * FROM TABLE_LANGUAGE ORDER BY Id");
  }

  @Override
  public void addVideoAuthor(VideoAuthorTable videoAuthorTable) {
    insert("TABLE_VIDEO_AUTHOR", videoAuthorTable, true);
  }

  /** Callers pass the author's Id. */
  @Override
  public VideoAuthorTable getVideoAuthor(String authorId) {
    return one(VideoAuthorTable.class, "SELECT * FROM TABLE_VIDEO_AUTHOR WHERE Id = ?", authorId);
  }

  // ---- package ----

  @Override
  public void addNewPackage(PackageTable packageTable) {
    insert("TABLE_PACKAGE", packageTable, true);
  }

  @Override
  public void updatePackage(PackageTable packageTable) {
    update("TABLE_PACKAGE", packageTable);
  }

  @Override
  public List<PackageTable> getPackageByTag(String tag) {
    // A substring match: the tag is wrapped in % on both sides, so a % or _ inside the tag also
    // acts as a wildcard, and SQLite's LIKE ignores ASCII case.
    return list(PackageTable.class,
        "SELECT * FROM TABLE_PACKAGE WHERE Tags LIKE '%' || ? || '%' ORDER BY Ordering", tag);
  }

  @Override
  public List<PackageTable> getPackageByType(String type) {
    return list(PackageTable.class, "SELECT * FROM TABLE_PACKAGE WHERE Type = ? ORDER BY Ordering", type);
  }

  /** purchased = true lists the student's own packages. */
  @Override
  public List<PackageTable> getPackages(String type, boolean purchased, int limit) {
    // purchased is bound as 1 or 0, and limit is bound like any other argument; in SQLite a
    // negative limit means no limit.
    return list(PackageTable.class,
        "SELECT * FROM TABLE_PACKAGE WHERE Type = ? AND Purchased = ? ORDER BY Ordering LIMIT ?",
        type, purchased, limit);
  }

  @Override
  public List<PackageTable> getPackages(String type, boolean purchased) {
    return list(PackageTable.class,
        "SELECT * FROM TABLE_PACKAGE WHERE Type = ? AND Purchased = ? ORDER BY Ordering", type, purchased);
  }

  @Override
  public List<PackageTable> getPackagesByType(String type) {
    // Runs the same query as getPackageByType.
    return getPackageByType(type);
  }

  @Override
  public PackageTable getPackage(String packageId) {
    return one(PackageTable.class, "SELECT * FROM TABLE_PACKAGE WHERE Id = ?", packageId);
  }

  @Override
  public List<MyPackageItem> getMyTestSeries() {
    // The correlated subquery counts each package's exam rows with Submitted = 1; each alias must
    // match a MyPackageItem field name, or its column is ignored. Only purchased EXAM packages are
    // listed.
    return list(MyPackageItem.class, "SELECT p.Id AS Id, p.Name AS Name, p.Exams AS Exams,"
        + " p.Validity AS Validity, p.Image AS Image, (SELECT COUNT(*) FROM TABLE_PACKAGE_EXAM e"
        + " WHERE e.PackageId = p.Id AND e.Submitted = 1) AS MyAttempts FROM TABLE_PACKAGE p"
        + " WHERE p.Type = 'EXAM' AND p.Purchased = 1 ORDER BY p.Ordering");
  }

  /** Validity holds days until the purchase, the end date after it. */
  @Override
  public void setPackagePurchased(String packageId, String packageEndDate) {
    write("UPDATE TABLE_PACKAGE SET Purchased = 1, Validity = ? WHERE Id = ?", packageEndDate, packageId);
  }

  @Override
  public boolean getPackagePurchasedStatus(String packageId) {
    // Gives false for an unknown package as well as for one not purchased.
    return integer("SELECT Purchased FROM TABLE_PACKAGE WHERE Id = ?", packageId) != 0;
  }

  @Override
  public List<String> getPurchasedId() {
    return strings("SELECT Id FROM TABLE_PACKAGE WHERE Purchased = 1");
  }

  @Override
  public void setPackageVideos(String packageId, int videos) {
    write("UPDATE TABLE_PACKAGE SET Videos = ? WHERE Id = ?", videos, packageId);
  }

  @Override
  public void setPackageExams(String packageId, int exams) {
    write("UPDATE TABLE_PACKAGE SET Exams = ? WHERE Id = ?", exams, packageId);
  }

  @Override
  public void deletePackage(String packageId) {
    write("DELETE FROM TABLE_PACKAGE WHERE Id = ?", packageId);
  }

  // ---- cart ----

  @Override
  public void addToCart(CartTable cartTable) {
    insert("TABLE_CART", cartTable, false);
  }

  @Override
  public List<PackageTable> getCartPackages() {
    // Cart rows hold only package Ids and the details come from TABLE_PACKAGE, so a cart entry
    // whose package is absent is not listed.
    return list(PackageTable.class, "SELECT * FROM TABLE_PACKAGE WHERE Id IN"
        + " (SELECT PackageId FROM TABLE_CART) ORDER BY Ordering");
  }

  @Override
  public void deleteFromCart(String packageId) {
    write("DELETE FROM TABLE_CART WHERE PackageId = ?", packageId);
  }

  @Override
  public int checkCart(String packageId) {
    // 0 when the package is not in the cart.
    return integer("SELECT COUNT(*) FROM TABLE_CART WHERE PackageId = ?", packageId);
  }

  // ---- package videos ----

  @Override
  public void addNewPackageVideo(PackageVideoTable packageVideoTable) {
    insert("TABLE_PACKAGE_VIDEO", packageVideoTable, true);
  }

  @Override
  public int getPackageVideos(String packageId) {
    // Counts this table's rows, not the Videos column that setPackageVideos writes.
    return integer("SELECT COUNT(*) FROM TABLE_PACKAGE_VIDEO WHERE PackageId = ?", packageId);
  }

  @Override
  public List<String> getPackageIdsByVideo(String videoUrl) {
    // A URL can belong to several packages, so every match is returned, in no set order;
    // DownloadTracker chooses among them.
    return strings("SELECT PackageId FROM TABLE_PACKAGE_VIDEO WHERE Url = ?", videoUrl);
  }

  @Override
  public List<String> getSubjectByPackage(String packageId) {
    // Lists each subject once, placed by the lowest Ordering among its videos in this package.
    return strings("SELECT Subject FROM TABLE_PACKAGE_VIDEO WHERE PackageId = ?"
        + " GROUP BY Subject ORDER BY MIN(Ordering)", packageId);
  }

  @Override
  public List<PackageVideoTable> getDemoVideos(String packageId) {
    return list(PackageVideoTable.class, "SELECT * FROM TABLE_PACKAGE_VIDEO WHERE PackageId = ?"
        + " AND DemoVideo = 1 ORDER BY Ordering", packageId);
  }

  /** Book rows have no demo flag, so every book of the package is listed. */
  @Override
  public List<PackageBookTable> getDemoBooks(String packageId) {
    return list(PackageBookTable.class,
        "SELECT * FROM TABLE_PACKAGE_BOOK WHERE PackageId = ? ORDER BY Ordering", packageId);
  }

  /** Callers pass the subject's title. */
  @Override
  public List<PackageVideoTable> getVideoByPackageAndSubject(String packageId, String subject) {
    return list(PackageVideoTable.class, "SELECT * FROM TABLE_PACKAGE_VIDEO WHERE PackageId = ?"
        + " AND Subject = ? ORDER BY Ordering", packageId, subject);
  }

  @Override
  public void updateWatchTime(String packageId, String videoId, int watchTime) {
    // Keyed by package and video, so the same video in two packages keeps a separate watch time
    // for each.
    write("UPDATE TABLE_PACKAGE_VIDEO SET Watch_time = ? WHERE PackageId = ? AND VideoId = ?",
        watchTime, packageId, videoId);
  }

  @Override
  public PackageVideoTable getVideoById(String videoId) {
    // A video in several packages has several rows; LIMIT 1 with no ORDER BY returns one of them.
    return one(PackageVideoTable.class, "SELECT * FROM TABLE_PACKAGE_VIDEO WHERE VideoId = ?", videoId);
  }

  /** Callers pass the video row's Id. */
  @Override
  public void deletePackageVideo(String id) {
    write("DELETE FROM TABLE_PACKAGE_VIDEO WHERE Id = ?", id);
  }

  // ---- package exams: new = never attempted, in progress = attempted not submitted ----

  @Override
  public void addNewPackageExam(PackageExamTable packageExamTable) {
    insert("TABLE_PACKAGE_EXAM", packageExamTable, true);
  }

  @Override
  public int getPackageExams(String packageId) {
    // Counts exam rows; the Exams column that setPackageExams writes is separate.
    return integer("SELECT COUNT(*) FROM TABLE_PACKAGE_EXAM WHERE PackageId = ?", packageId);
  }

  @Override
  public List<PackageExamTable> getDemoExam(String packageId) {
    return list(PackageExamTable.class, EXAMS + "AND DemoExam = 1 ORDER BY Ordering", packageId);
  }

  @Override
  public List<PackageExamTable> getExams(String packageId) {
    return list(PackageExamTable.class, EXAMS + "ORDER BY Ordering", packageId);
  }

  @Override
  public List<PackageExamTable> getUnattemptedExams(String packageId) {
    // Together with getInProgressExams, this splits the Submitted = 0 rows on whether
    // ObtainedMarks is NULL.
    return list(PackageExamTable.class,
        EXAMS + "AND Submitted = 0 AND ObtainedMarks IS NULL ORDER BY Ordering", packageId);
  }

  @Override
  public List<PackageExamTable> getAttemptedExams(String packageId) {
    return list(PackageExamTable.class, EXAMS + "AND Submitted = 1 ORDER BY Ordering", packageId);
  }

  @Override
  public List<PackageExamTable> getInProgressExams(String packageId) {
    return list(PackageExamTable.class,
        EXAMS + "AND Submitted = 0 AND ObtainedMarks IS NOT NULL ORDER BY Ordering", packageId);
  }

  @Override
  public List<PackageExamTable> getCompletedExam() {
    // Covers every package, ordered by SubmitDate descending.
    return list(PackageExamTable.class,
        "SELECT * FROM TABLE_PACKAGE_EXAM WHERE Submitted = 1 ORDER BY SubmitDate DESC");
  }

  @Override
  public PackageExamTable getExam(String packageId, String examId) {
    // EXAMS binds the package Id first, then ExamId; one() appends LIMIT 1.
    return one(PackageExamTable.class, EXAMS + "AND ExamId = ?", packageId, examId);
  }

  @Override
  public String getPackageExamId(String packageId, String examId) {
    // Returns the row's own Id, which deletePackageExam takes, not the exam's ExamId; null when
    // the package has no such exam.
    return string("SELECT Id FROM TABLE_PACKAGE_EXAM WHERE PackageId = ? AND ExamId = ?", packageId, examId);
  }

  @Override
  public void updatePackageExam(PackageExamTable packageExamTable) {
    update("TABLE_PACKAGE_EXAM", packageExamTable);
  }

  /** Callers pass the exam row's Id. */
  @Override
  public void deletePackageExam(String id) {
    write("DELETE FROM TABLE_PACKAGE_EXAM WHERE Id = ?", id);
  }

  @Override
  public void addNewPackageBook(PackageBookTable packageBookTable) {
    insert("TABLE_PACKAGE_BOOK", packageBookTable, true);
  }

  // ---- question stats ----

  @Override
  public void addQuestion(QuestionStatsTable questionStatsTable) {
    // Not a replace: a row that clashes with an existing key throws instead of overwriting it.
    insert("TABLE_QUESTIONS_STATS", questionStatsTable, false);
  }

  @Override
  public void deleteQuestions() {
    // Clears every question row, base and translation alike.
    write("DELETE FROM TABLE_QUESTIONS_STATS");
  }

  @Override
  public int getQuestionId(String quesId, String lang) {
    // 0 when the question has no row in that language; Language is not filtered, so translation
    // rows can match too.
    return integer("SELECT Id FROM TABLE_QUESTIONS_STATS WHERE QuesId = ? AND LangId = ?", quesId, lang);
  }

  /** Callers pass a QuesId; the base row comes first, then the translations. */
  @Override
  public List<QuestionStatsTable> getQuestions(String quesId) {
    // Id orders the translation rows among themselves.
    return list(QuestionStatsTable.class,
        "SELECT * FROM TABLE_QUESTIONS_STATS WHERE QuesId = ? ORDER BY Language, Id", quesId);
  }

  @Override
  public QuestionStatsTable getQuestion(String quesId, String lang) {
    // Matches on LangId alone, so either a base row or a translation row may come back.
    return one(QuestionStatsTable.class,
        "SELECT * FROM TABLE_QUESTIONS_STATS WHERE QuesId = ? AND LangId = ?", quesId, lang);
  }

  private int count(String condition, Object... args) {
    // condition is pasted in after AND, and its ? marks are bound from args.
    return integer("SELECT COUNT(*) FROM TABLE_QUESTIONS_STATS WHERE Language = 0 AND " + condition, args);
  }

  private List<QuestionStatsTable> questions(String condition, Object... args) {
    return list(QuestionStatsTable.class, QS + "AND " + condition + " ORDER BY QuesNo", args);
  }

  @Override
  public int getCorrectQuestion() {
    return count(CORRECT);
  }

  @Override
  public int getIncorrectQuestion() {
    // A NULL in OptionSelected or CorrectAnswer makes both comparisons NULL, so such a row counts
    // as neither correct nor incorrect.
    return count("Answered = 1 AND OptionSelected <> CorrectAnswer");
  }

  @Override
  public int getUnattemptedQuestion() {
    return count("Answered = 0");
  }

  /** Over time: longer than the open exam's duration shared equally among its questions. */
  @Override
  public int getOverTimeQuestion() {
    // Example: an Exam_Duration of 60 binds 3600; with 100 base questions, a question counts when
    // TimeTaken * 100 > 3600, that is, when TimeTaken is above 36. Multiplying avoids the rounding
    // an integer division of 3600 by the count would bring.
    return count(OVER_TIME, MainConstant.Exam_Duration * 60);
  }

  @Override
  public List<QuestionStatsTable> getCorrectQuestions() {
    return questions(CORRECT);
  }

  @Override
  public List<QuestionStatsTable> getIncorrectQuestions() {
    return questions("Answered = 1 AND OptionSelected <> CorrectAnswer");
  }

  @Override
  public List<QuestionStatsTable> getUnattemptedQuestions() {
    return questions("Answered = 0");
  }

  @Override
  public List<QuestionStatsTable> getOverTimeQuestions() {
    // Uses the same bound as getOverTimeQuestion and lists the questions by QuesNo.
    return questions(OVER_TIME, MainConstant.Exam_Duration * 60);
  }

  @Override
  public List<QuestionStatsTable> getAllQuestions() {
    return list(QuestionStatsTable.class, QS + "ORDER BY QuesNo");
  }

  @Override
  public int getTimeTaken() {
    // Gives 0 when there are no questions, through number().
    return integer("SELECT SUM(TimeTaken) FROM TABLE_QUESTIONS_STATS WHERE Language = 0");
  }

  @Override
  public List<QuestionStatsTable> getQuestionStatsByUpdate(boolean updated) {
    // updated is bound as 1 or 0; false lists the base rows changed since setUpdated last marked
    // them, because setCurrentQuestion, setSelectedOption, setReview and setTimeTaken each reset
    // Updated to 0.
    return list(QuestionStatsTable.class, QS + "AND Updated = ? ORDER BY QuesNo", updated);
  }

  @Override
  public List<QuestionStatsTable> getAllQuestionStats() {
    return getAllQuestions();
  }

  @Override
  public QuestionStatsTable getQuestionStat(String quesStatsId) {
    return one(QuestionStatsTable.class, QS + "AND StatsId = ?", quesStatsId);
  }

  @Override
  public void setUpdated(String quesStatsId) {
    // Matches by StatsId without filtering on Language, so every row sharing that StatsId is
    // marked.
    write("UPDATE TABLE_QUESTIONS_STATS SET Updated = 1 WHERE StatsId = ?", quesStatsId);
  }

  /** The server sends the text "null" for a question never opened. */
  @Override
  public int getCurrentQuestion() {
    // Orders by the latest AttemptTime, compared as stored values; gives 0 when no question has
    // been opened.
    return integer("SELECT QuesNo FROM TABLE_QUESTIONS_STATS WHERE Language = 0 AND AttemptTime"
        + " IS NOT NULL AND AttemptTime <> 'null' ORDER BY AttemptTime DESC");
  }

  @Override
  public void setCurrentQuestion(int quesNo, String time) {
    // Marks the question opened and clears Updated, so getQuestionStatsByUpdate(false) picks it
    // up.
    write("UPDATE TABLE_QUESTIONS_STATS SET AttemptTime = ?, Opened = 1, Updated = 0"
        + " WHERE Language = 0 AND QuesNo = ?", time, quesNo);
  }

  @Override
  public int getAttemptTime() {
    return getTimeTaken();
  }

  @Override
  public List<String> getQuestionSubject() {
    // Gives one entry per base question in QuesNo order, so a subject repeats once for each of its
    // questions; getExamSubject lists each subject once.
    return strings("SELECT Subject FROM TABLE_QUESTIONS_STATS WHERE Language = 0 ORDER BY QuesNo");
  }

  @Override
  public List<String> getExamSubject() {
    return strings("SELECT Subject FROM TABLE_QUESTIONS_STATS WHERE Language = 0"
        + " GROUP BY Subject ORDER BY MIN(QuesNo)");
  }

  /** Callers pass the subject's name. */
  @Override
  public List<QuestionStatusItem> getQuestionStatusBySubject(String subject) {
    // Selects only the columns QuestionStatusItem takes; the rest of the row is not read.
    return list(QuestionStatusItem.class, "SELECT QuesNo, Question, Opened, Answered, Review FROM"
        + " TABLE_QUESTIONS_STATS WHERE Language = 0 AND Subject = ? ORDER BY QuesNo", subject);
  }

  @Override
  public List<QuestionStatusItem> getQuestionStatus() {
    return list(QuestionStatusItem.class, "SELECT QuesNo, Question, Opened, Answered, Review FROM"
        + " TABLE_QUESTIONS_STATS WHERE Language = 0 ORDER BY QuesNo");
  }

  private String column(String column, int quesNo) {
    // column is pasted into the SQL rather than bound, so it must be a column name; the callers in
    // this class pass fixed names. Gives null when no base row has that QuesNo.
    return string("SELECT " + column + " FROM TABLE_QUESTIONS_STATS WHERE Language = 0 AND QuesNo = ?", quesNo);
  }

  private int intColumn(String column, int quesNo) {
    // Gives 0 when no base row has that QuesNo.
    return integer("SELECT " + column + " FROM TABLE_QUESTIONS_STATS WHERE Language = 0 AND QuesNo = ?", quesNo);
  }

  @Override
  public int getSelectedOption(int quesNo) {
    return intColumn("OptionSelected", quesNo);
  }

  @Override
  public void setSelectedOption(int quesNo, int option, boolean answered) {
    // answered is bound as 1 or 0; the translation rows keep their old values.
    write("UPDATE TABLE_QUESTIONS_STATS SET OptionSelected = ?, Answered = ?, Updated = 0"
        + " WHERE Language = 0 AND QuesNo = ?", option, answered, quesNo);
  }

  @Override
  public void setReview(int quesNo, boolean review) {
    write("UPDATE TABLE_QUESTIONS_STATS SET Review = ?, Updated = 0 WHERE Language = 0 AND QuesNo = ?",
        review, quesNo);
  }

  @Override
  public boolean getReview(int quesNo) {
    // Any nonzero Review reads as true; a question that does not exist reads as false.
    return intColumn("Review", quesNo) != 0;
  }

  @Override
  public int getTimeTaken(int quesNo) {
    return intColumn("TimeTaken", quesNo);
  }

  @Override
  public void setTimeTaken(int quesNo, int timeTaken) {
    write("UPDATE TABLE_QUESTIONS_STATS SET TimeTaken = ?, Updated = 0 WHERE Language = 0 AND QuesNo = ?",
        timeTaken, quesNo);
  }

  @Override
  public int countAttempted() {
    return count("Answered = 1");
  }

  /** Seen but not answered, as the palette counts it. */
  @Override
  public int countUnattempted() {
    return count("Opened = 1 AND Answered = 0");
  }

  @Override
  public int countMarked() {
    return count("Review = 1");
  }

  @Override
  public int countOpened() {
    return count("Opened = 1");
  }

  @Override
  public String getQuestionId(int quesNo) {
    // The QuesId of the base row with this number, or null.
    return column("QuesId", quesNo);
  }

  @Override
  public String getOptions(int quesNo) {
    return column("Options", quesNo);
  }

  // ---- result ----

  private static final String BY_SUBJECT = " FROM TABLE_QUESTIONS_STATS WHERE Language = 0"
      + " GROUP BY Subject ORDER BY MIN(QuesNo)";

  @Override
  public List<ResultSubjectMarks> getSectionalMarks() {
    // Example: a subject with three base questions worth 2 marks each, two scored 2 and one scored
    // 0, gives ObtainedMarks 4 and FullMarks 6.
    return list(ResultSubjectMarks.class, "SELECT Subject, SUM(ObtainedMarks) AS ObtainedMarks,"
        + " SUM(Marks) AS FullMarks" + BY_SUBJECT);
  }

  @Override
  public List<ResultSubjectAttempted> getSectionalAttempted() {
    // Answered is summed as 0 or 1, so AttemptedQues counts the answered questions.
    return list(ResultSubjectAttempted.class, "SELECT Subject, SUM(Answered) AS AttemptedQues,"
        + " COUNT(*) AS TotalQues" + BY_SUBJECT);
  }

  @Override
  public List<ResultSubjectTime> getSectionalTime() {
    return list(ResultSubjectTime.class, "SELECT Subject, SUM(TimeTaken) AS TimeTaken" + BY_SUBJECT);
  }

  @Override
  public List<ResultSubjectAccuracy> getSectionalAccuracy() {
    // Example: a subject with three answered questions, two of them right, gives Correct 2 and
    // Attempted 3.
    return list(ResultSubjectAccuracy.class, "SELECT Subject, SUM" + CORRECT + " AS Correct,"
        + " SUM(Answered) AS Attempted" + BY_SUBJECT);
  }

  @Override
  public double getObtainedMarks() {
    // Returned as a double, so fractional marks are kept.
    return number("SELECT SUM(ObtainedMarks) FROM TABLE_QUESTIONS_STATS WHERE Language = 0");
  }

  @Override
  public List<ResultChapter> getResultChapters() {
    // Chapters are ordered by their first question number; Correct counts right answers, and
    // Question counts base rows.
    return list(ResultChapter.class, "SELECT Chapter, SUM" + CORRECT + " AS Correct, COUNT(*) AS"
        + " Question FROM TABLE_QUESTIONS_STATS WHERE Language = 0 GROUP BY Chapter ORDER BY MIN(QuesNo)");
  }

  @Override
  public List<QuestionStatsTable> getQuestionsByChapter(String chapter) {
    return list(QuestionStatsTable.class, QS + "AND Chapter = ? ORDER BY QuesNo", chapter);
  }

  // ---- downloads ----

  @Override
  public void addNewDownload(DownloadTable downloadTable) {
    insert("TABLE_DOWNLOAD", downloadTable, true);
  }

  @Override
  public void deleteDownload(String videoUrl) {
    // Removes every row with this URL.
    write("DELETE FROM TABLE_DOWNLOAD WHERE Url = ?", videoUrl);
  }

  @Override
  public List<DownloadTable> getDownloadedVideos() {
    return list(DownloadTable.class, "SELECT * FROM TABLE_DOWNLOAD WHERE Download_status = 'DOWNLOADED'");
  }

  @Override
  public List<DownloadTable> getInProgressVideos() {
    // IFNULL keeps rows with a NULL status in the in-progress list.
    return list(DownloadTable.class,
        "SELECT * FROM TABLE_DOWNLOAD WHERE IFNULL(Download_status, '') <> 'DOWNLOADED'");
  }

  /** A downloaded row's Id is the video id; one row per video. */
  @Override
  public List<PackageVideoTable> getOfflineVideos() {
    // GROUP BY VideoId keeps one TABLE_PACKAGE_VIDEO row per video even when several packages
    // carry it; SQLite decides which package's row is kept.
    return list(PackageVideoTable.class, "SELECT * FROM TABLE_PACKAGE_VIDEO WHERE VideoId IN"
        + " (SELECT Id FROM TABLE_DOWNLOAD WHERE Download_status = 'DOWNLOADED') GROUP BY VideoId");
  }

  @Override
  public void updateVideoStatus(String videoUrl, String videoStatus) {
    // Matched by URL, the same key DownloadTracker tracks downloads by; does nothing when no row
    // has that URL.
    write("UPDATE TABLE_DOWNLOAD SET Download_status = ? WHERE Url = ?", videoStatus, videoUrl);
  }

  @Override
  public void updatePercentDownloaded(String videoUrl, int percentDownloaded) {
    // Stores the 0 to 100 value that DownloadTracker computes.
    write("UPDATE TABLE_DOWNLOAD SET Download_progress = ? WHERE Url = ?", percentDownloaded, videoUrl);
  }
}
