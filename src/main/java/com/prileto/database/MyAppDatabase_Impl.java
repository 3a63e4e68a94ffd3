/*
 * Defines the on-disk SQLite schema behind the app's Room database and wires it into Room's open,
 * migrate and validate cycle. createOpenHelper hands RoomOpenHelper a delegate that creates
 * fourteen tables plus room_master_table, drops them on destructive migration, forwards lifecycle
 * events to registered callbacks, and checks every table column by column against the expected
 * layout. The CREATE statements, the per-table expectations in onValidateSchema, the table list in
 * createInvalidationTracker and the DELETE list in clearAllTables all name the same fourteen
 * tables, so a table or column change must be made in each place. masterDAO lazily builds the
 * single DAO instance bound to this database.
 */
package com.prileto.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's helper and TableInfo APIs used below include deprecated and raw-typed members, so these
 * warnings are silenced for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyAppDatabase_Impl extends MyAppDatabase {
  // Holds the single DAO built by masterDAO; volatile so a thread that sees a non-null value also
  // sees a fully constructed MasterDatabaseDAO_Impl, which the unlocked fast path in masterDAO
  // relies on.
  private volatile MasterDatabaseDAO _masterDatabaseDAO;

  // Builds the SQLite open helper Room uses for every connection: the RoomOpenHelper callback
  // decides whether to create, migrate or validate the file, and the factory in the configuration
  // supplies the concrete helper.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 9 is the schema version stored in the SQLite file; opening an older file makes
    // RoomOpenHelper look for migrations from the stored version up to 9. The two strings after
    // the delegate are identity hashes, and the first must equal the value written into
    // room_master_table by createAllTables, or opening an existing file reports a schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      // Runs only when the database file is new, inside the open transaction, before onCreate; it
      // is also reused after dropAllTables during a destructive migration, which is why every
      // statement uses IF NOT EXISTS.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Key/value store keyed by a text Id; Value is nullable, so a stored null and a missing
        // key differ only by whether the row exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_KEY_VALUE` (`Id` TEXT NOT NULL, `Value` TEXT, PRIMARY KEY(`Id`))");
        // Text primary keys like this one carry no automatic value, so the caller must supply a
        // unique Id; the NOT NULL integer columns reject a null on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_PACKAGE` (`Id` TEXT NOT NULL, `Type` TEXT, `Name` TEXT, `Image` TEXT, `Price` INTEGER NOT NULL, `Tags` TEXT, `Description` TEXT, `Videos` INTEGER NOT NULL, `Exams` INTEGER NOT NULL, `Books` INTEGER NOT NULL, `Validity` TEXT, `Purchased` INTEGER NOT NULL, `Ordering` INTEGER NOT NULL, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_VIDEO_AUTHOR` (`Id` TEXT NOT NULL, `Name` TEXT, `Image` TEXT, `About` TEXT, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        // Progress is a NOT NULL integer while status and expiry are nullable text, so a fresh row
        // must at least give a numeric progress such as 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_DOWNLOAD` (`Id` TEXT NOT NULL, `Title` TEXT, `Image` TEXT, `Url` TEXT, `Course_id` TEXT, `Course_name` TEXT, `Download_progress` INTEGER NOT NULL, `Expiry_date` TEXT, `Download_status` TEXT, PRIMARY KEY(`Id`))");
        // Holds one row per item with its owning PackageId kept as plain text; there is no foreign
        // key, so deleting a package row leaves these rows in place unless a query removes them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_PACKAGE_VIDEO` (`Id` TEXT NOT NULL, `PackageId` TEXT, `VideoId` TEXT, `AuthorId` TEXT, `Subject` TEXT, `Title` TEXT, `Type` TEXT, `Image` TEXT, `Url` TEXT, `Pdf` TEXT, `showComments` INTEGER NOT NULL, `MyRating` INTEGER NOT NULL, `Watch_time` INTEGER NOT NULL, `DownloadProgress` INTEGER NOT NULL, `DownloadStatus` TEXT, `StartDate` TEXT, `DemoVideo` INTEGER NOT NULL, `Ordering` INTEGER NOT NULL, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        // Per-exam attempt data lives next to the listing fields; ObtainedMarks here is TEXT,
        // unlike the REAL column of the same name in TABLE_QUESTIONS_STATS, and each table's
        // validation expects its own type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_PACKAGE_EXAM` (`Id` TEXT NOT NULL, `PackageId` TEXT, `ExamId` TEXT, `Name` TEXT, `Question` INTEGER NOT NULL, `Marks` INTEGER NOT NULL, `Duration` INTEGER NOT NULL, `MultiLanguage` INTEGER NOT NULL, `StartDate` TEXT, `DemoExam` INTEGER NOT NULL, `Ordering` INTEGER NOT NULL, `AttemptDate` TEXT, `Rank` INTEGER NOT NULL, `ObtainedMarks` TEXT, `TimeTaken` INTEGER NOT NULL, `Opened` INTEGER NOT NULL, `Review` INTEGER NOT NULL, `Answered` INTEGER NOT NULL, `TotalAttempt` INTEGER NOT NULL, `Submitted` INTEGER NOT NULL, `SubmitDate` TEXT, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_PACKAGE_BOOK` (`Id` TEXT NOT NULL, `PackageId` TEXT, `BookId` TEXT, `Title` TEXT, `Pdf` TEXT, `Ordering` INTEGER NOT NULL, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_LANGUAGE` (`Id` TEXT NOT NULL, `Name` TEXT, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_BANNER` (`Id` TEXT NOT NULL, `PackageId` TEXT, `Page` TEXT, `Image` TEXT, `Ordering` INTEGER NOT NULL, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        // Unlike most tables the Id here is an INTEGER AUTOINCREMENT key, so SQLite assigns
        // increasing values and never reuses one from a deleted row; the REAL mark columns keep
        // fractional values such as 0.25.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_QUESTIONS_STATS` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `StatsId` TEXT, `QuesNo` INTEGER NOT NULL, `QuesId` TEXT, `Subject` TEXT, `Chapter` TEXT, `Marks` REAL NOT NULL, `NegativeMarks` REAL NOT NULL, `ObtainedMarks` REAL NOT NULL, `LangId` TEXT, `Question` TEXT, `Option1` TEXT, `Option2` TEXT, `Option3` TEXT, `Option4` TEXT, `Option5` TEXT, `Option6` TEXT, `Explanation` TEXT, `ImgQuestion` TEXT, `ImgOption1` TEXT, `ImgOption2` TEXT, `ImgOption3` TEXT, `ImgOption4` TEXT, `ImgOption5` TEXT, `ImgOption6` TEXT, `ImgExplanation` TEXT, `Opened` INTEGER NOT NULL, `Review` INTEGER NOT NULL, `Answered` INTEGER NOT NULL, `Options` TEXT, `OptionSelected` INTEGER NOT NULL, `CorrectAnswer` INTEGER NOT NULL, `TimeTaken` INTEGER NOT NULL, `AttemptTime` TEXT, `Language` INTEGER NOT NULL, `Updated` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_PDF` (`Id` TEXT NOT NULL, `Title` TEXT, `Subject` TEXT, `Image` TEXT, `Url` TEXT, `Ordering` INTEGER NOT NULL, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        // Status is TEXT in this table although it is INTEGER in the others; onValidateSchema
        // mirrors that, so the two must change together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_FEED` (`Id` TEXT NOT NULL, `SubjectId` TEXT, `Title` TEXT, `Image` TEXT, `Like` TEXT, `Comment` TEXT, `Liked` INTEGER NOT NULL, `StudentId` TEXT, `StudentName` TEXT, `StudentPhoto` TEXT, `Status` TEXT, `Created` TEXT, `Modified` TEXT, PRIMARY KEY(`Id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_FEED_SUBJECT` (`Id` TEXT NOT NULL, `Title` TEXT, `Ordering` INTEGER NOT NULL, `Status` INTEGER NOT NULL, PRIMARY KEY(`Id`))");
        // Cart rows get an autoincrement Id, so inserting the same PackageId twice yields two
        // rows; nothing in the schema enforces one row per package.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TABLE_CART` (`Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PackageId` TEXT)");
        // Room's bookkeeping table; it holds a single row whose identity_hash is compared with the
        // hash passed to RoomOpenHelper each time an existing file is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one row, so re-running
        // createAllTables after a destructive migration overwrites the hash rather than adding a
        // second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '656614f707f6def344eb5be68425841c')");
      }

      // Called by RoomOpenHelper when no migration path exists and destructive fallback is
      // allowed; afterwards createAllTables rebuilds the schema, so all local data in these tables
      // is lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // No table declares a foreign key, so the drop order has no effect on whether a DROP
        // succeeds.
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_KEY_VALUE`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_PACKAGE`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_VIDEO_AUTHOR`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_DOWNLOAD`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_PACKAGE_VIDEO`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_PACKAGE_EXAM`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_PACKAGE_BOOK`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_LANGUAGE`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_BANNER`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_QUESTIONS_STATS`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_PDF`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_FEED`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_FEED_SUBJECT`");
        _db.execSQL("DROP TABLE IF EXISTS `TABLE_CART`");
        // Callbacks are told only after every table is gone, so an onDestructiveMigration handler
        // sees the emptied database; mCallbacks is null when none were registered on the builder.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables for a brand-new file, letting registered callbacks seed data
      // into tables that already exist.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration and validation, so everything here can
      // assume the schema matches.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database must be stored before the tracker is initialised, since the tracker
        // and later DAO calls reach the database through this field.
        mDatabase = _db;
        // Sets up the change-tracking state for the tables named in createInvalidationTracker; it
        // happens before user onOpen callbacks so writes those callbacks make are already
        // observed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Clears FTS content-sync triggers before migrations alter tables; the shadow-table map in
      // createInvalidationTracker is empty, so no FTS tables are declared here.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs restoring after a migration, so this is intentionally empty.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table's actual layout against the expected one and returns at the first
      // mismatch; a false result makes RoomOpenHelper fail the open with the Expected/Found text,
      // so a migration that leaves any column different is caught before DAO code runs.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each map is sized to its column count; the Column arguments are name, declared type,
        // notNull, position in the primary key (0 when not part of it) and default value, so Value
        // below is a nullable TEXT column outside the key.
        final HashMap<String, TableInfo.Column> _columnsKeyValueTable = new HashMap<String, TableInfo.Column>(2);
        // notNull true with key position 1 marks Id as the first and only primary key column,
        // matching PRIMARY KEY(`Id`) in createAllTables.
        _columnsKeyValueTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKeyValueTable.put("Value", new TableInfo.Column("Value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign key and index sets mean the real table must also have none; adding an
        // index in SQL without adding it here makes validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeyValueTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeyValueTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKeyValueTable = new TableInfo("TABLE_KEY_VALUE", _columnsKeyValueTable, _foreignKeysKeyValueTable, _indicesKeyValueTable);
        // TableInfo.read queries SQLite's table, foreign key and index metadata for the live
        // table, so this reflects the file as it is, including a table missing entirely.
        final TableInfo _existingKeyValueTable = TableInfo.read(_db, "TABLE_KEY_VALUE");
        // Equality covers the table name, every column's type affinity, nullability and key
        // position, plus foreign keys and indices; a single differing column is enough to fail.
        if (! _infoKeyValueTable.equals(_existingKeyValueTable)) {
          // The message prints both layouts so the differing column can be found by comparing the
          // Expected and Found blocks.
          return new RoomOpenHelper.ValidationResult(false, "TABLE_KEY_VALUE(com.prileto.database.tables.KeyValueTable).\n"
                  + " Expected:\n" + _infoKeyValueTable + "\n"
                  + " Found:\n" + _existingKeyValueTable);
        }
        // Fourteen columns, matching the TABLE_PACKAGE CREATE statement one for one.
        final HashMap<String, TableInfo.Column> _columnsPackageTable = new HashMap<String, TableInfo.Column>(14);
        _columnsPackageTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Type", new TableInfo.Column("Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Image", new TableInfo.Column("Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Price, Videos, Exams, Books, Purchased, Ordering and Status are declared NOT NULL
        // INTEGER in SQL, so each is expected here with notNull true.
        _columnsPackageTable.put("Price", new TableInfo.Column("Price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Tags", new TableInfo.Column("Tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Videos", new TableInfo.Column("Videos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Exams", new TableInfo.Column("Exams", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Books", new TableInfo.Column("Books", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Validity", new TableInfo.Column("Validity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Purchased", new TableInfo.Column("Purchased", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Ordering", new TableInfo.Column("Ordering", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageTable = new TableInfo("TABLE_PACKAGE", _columnsPackageTable, _foreignKeysPackageTable, _indicesPackageTable);
        final TableInfo _existingPackageTable = TableInfo.read(_db, "TABLE_PACKAGE");
        if (! _infoPackageTable.equals(_existingPackageTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_PACKAGE(com.prileto.database.tables.PackageTable).\n"
                  + " Expected:\n" + _infoPackageTable + "\n"
                  + " Found:\n" + _existingPackageTable);
        }
        // Same check for TABLE_VIDEO_AUTHOR: five columns with Id as sole key and only Status
        // required.
        final HashMap<String, TableInfo.Column> _columnsVideoAuthorTable = new HashMap<String, TableInfo.Column>(5);
        _columnsVideoAuthorTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAuthorTable.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAuthorTable.put("Image", new TableInfo.Column("Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAuthorTable.put("About", new TableInfo.Column("About", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideoAuthorTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoAuthorTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoAuthorTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoAuthorTable = new TableInfo("TABLE_VIDEO_AUTHOR", _columnsVideoAuthorTable, _foreignKeysVideoAuthorTable, _indicesVideoAuthorTable);
        final TableInfo _existingVideoAuthorTable = TableInfo.read(_db, "TABLE_VIDEO_AUTHOR");
        if (! _infoVideoAuthorTable.equals(_existingVideoAuthorTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_VIDEO_AUTHOR(com.prileto.database.tables.VideoAuthorTable).\n"
                  + " Expected:\n" + _infoVideoAuthorTable + "\n"
                  + " Found:\n" + _existingVideoAuthorTable);
        }
        // Nine download columns; only Id and Download_progress are NOT NULL, matching the SQL.
        final HashMap<String, TableInfo.Column> _columnsDownloadTable = new HashMap<String, TableInfo.Column>(9);
        _columnsDownloadTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTable.put("Image", new TableInfo.Column("Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTable.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTable.put("Course_id", new TableInfo.Column("Course_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTable.put("Course_name", new TableInfo.Column("Course_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTable.put("Download_progress", new TableInfo.Column("Download_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTable.put("Expiry_date", new TableInfo.Column("Expiry_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDownloadTable.put("Download_status", new TableInfo.Column("Download_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadTable = new TableInfo("TABLE_DOWNLOAD", _columnsDownloadTable, _foreignKeysDownloadTable, _indicesDownloadTable);
        final TableInfo _existingDownloadTable = TableInfo.read(_db, "TABLE_DOWNLOAD");
        if (! _infoDownloadTable.equals(_existingDownloadTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_DOWNLOAD(com.prileto.database.tables.DownloadTable).\n"
                  + " Expected:\n" + _infoDownloadTable + "\n"
                  + " Found:\n" + _existingDownloadTable);
        }
        // Nineteen columns; the camel-cased showComments name must match exactly, since the map
        // key and column name are compared as written.
        final HashMap<String, TableInfo.Column> _columnsPackageVideoTable = new HashMap<String, TableInfo.Column>(19);
        _columnsPackageVideoTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("PackageId", new TableInfo.Column("PackageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("VideoId", new TableInfo.Column("VideoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("AuthorId", new TableInfo.Column("AuthorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Subject", new TableInfo.Column("Subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Type", new TableInfo.Column("Type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Image", new TableInfo.Column("Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Pdf", new TableInfo.Column("Pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("showComments", new TableInfo.Column("showComments", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("MyRating", new TableInfo.Column("MyRating", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Watch_time", new TableInfo.Column("Watch_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("DownloadProgress", new TableInfo.Column("DownloadProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("DownloadStatus", new TableInfo.Column("DownloadStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("StartDate", new TableInfo.Column("StartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("DemoVideo", new TableInfo.Column("DemoVideo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Ordering", new TableInfo.Column("Ordering", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageVideoTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageVideoTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageVideoTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageVideoTable = new TableInfo("TABLE_PACKAGE_VIDEO", _columnsPackageVideoTable, _foreignKeysPackageVideoTable, _indicesPackageVideoTable);
        final TableInfo _existingPackageVideoTable = TableInfo.read(_db, "TABLE_PACKAGE_VIDEO");
        if (! _infoPackageVideoTable.equals(_existingPackageVideoTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_PACKAGE_VIDEO(com.prileto.database.tables.PackageVideoTable).\n"
                  + " Expected:\n" + _infoPackageVideoTable + "\n"
                  + " Found:\n" + _existingPackageVideoTable);
        }
        // Twenty-two exam columns, the widest check apart from the question table.
        final HashMap<String, TableInfo.Column> _columnsPackageExamTable = new HashMap<String, TableInfo.Column>(22);
        _columnsPackageExamTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("PackageId", new TableInfo.Column("PackageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("ExamId", new TableInfo.Column("ExamId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Question", new TableInfo.Column("Question", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Marks", new TableInfo.Column("Marks", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Duration", new TableInfo.Column("Duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("MultiLanguage", new TableInfo.Column("MultiLanguage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("StartDate", new TableInfo.Column("StartDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("DemoExam", new TableInfo.Column("DemoExam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Ordering", new TableInfo.Column("Ordering", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("AttemptDate", new TableInfo.Column("AttemptDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Rank", new TableInfo.Column("Rank", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("ObtainedMarks", new TableInfo.Column("ObtainedMarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("TimeTaken", new TableInfo.Column("TimeTaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Opened", new TableInfo.Column("Opened", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Review", new TableInfo.Column("Review", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Answered", new TableInfo.Column("Answered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("TotalAttempt", new TableInfo.Column("TotalAttempt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Submitted", new TableInfo.Column("Submitted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("SubmitDate", new TableInfo.Column("SubmitDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageExamTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageExamTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageExamTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageExamTable = new TableInfo("TABLE_PACKAGE_EXAM", _columnsPackageExamTable, _foreignKeysPackageExamTable, _indicesPackageExamTable);
        final TableInfo _existingPackageExamTable = TableInfo.read(_db, "TABLE_PACKAGE_EXAM");
        if (! _infoPackageExamTable.equals(_existingPackageExamTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_PACKAGE_EXAM(com.prileto.database.tables.PackageExamTable).\n"
                  + " Expected:\n" + _infoPackageExamTable + "\n"
                  + " Found:\n" + _existingPackageExamTable);
        }
        // Seven columns for TABLE_PACKAGE_BOOK with Ordering and Status required.
        final HashMap<String, TableInfo.Column> _columnsPackageBookTable = new HashMap<String, TableInfo.Column>(7);
        _columnsPackageBookTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageBookTable.put("PackageId", new TableInfo.Column("PackageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageBookTable.put("BookId", new TableInfo.Column("BookId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageBookTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageBookTable.put("Pdf", new TableInfo.Column("Pdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageBookTable.put("Ordering", new TableInfo.Column("Ordering", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageBookTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageBookTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackageBookTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackageBookTable = new TableInfo("TABLE_PACKAGE_BOOK", _columnsPackageBookTable, _foreignKeysPackageBookTable, _indicesPackageBookTable);
        final TableInfo _existingPackageBookTable = TableInfo.read(_db, "TABLE_PACKAGE_BOOK");
        if (! _infoPackageBookTable.equals(_existingPackageBookTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_PACKAGE_BOOK(com.prileto.database.tables.PackageBookTable).\n"
                  + " Expected:\n" + _infoPackageBookTable + "\n"
                  + " Found:\n" + _existingPackageBookTable);
        }
        // Three columns for TABLE_LANGUAGE.
        final HashMap<String, TableInfo.Column> _columnsLanguageTable = new HashMap<String, TableInfo.Column>(3);
        _columnsLanguageTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageTable.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLanguageTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLanguageTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLanguageTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLanguageTable = new TableInfo("TABLE_LANGUAGE", _columnsLanguageTable, _foreignKeysLanguageTable, _indicesLanguageTable);
        final TableInfo _existingLanguageTable = TableInfo.read(_db, "TABLE_LANGUAGE");
        if (! _infoLanguageTable.equals(_existingLanguageTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_LANGUAGE(com.prileto.database.tables.LanguageTable).\n"
                  + " Expected:\n" + _infoLanguageTable + "\n"
                  + " Found:\n" + _existingLanguageTable);
        }
        // Six columns for TABLE_BANNER.
        final HashMap<String, TableInfo.Column> _columnsBannerTable = new HashMap<String, TableInfo.Column>(6);
        _columnsBannerTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerTable.put("PackageId", new TableInfo.Column("PackageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerTable.put("Page", new TableInfo.Column("Page", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerTable.put("Image", new TableInfo.Column("Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerTable.put("Ordering", new TableInfo.Column("Ordering", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBannerTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBannerTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBannerTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBannerTable = new TableInfo("TABLE_BANNER", _columnsBannerTable, _foreignKeysBannerTable, _indicesBannerTable);
        final TableInfo _existingBannerTable = TableInfo.read(_db, "TABLE_BANNER");
        if (! _infoBannerTable.equals(_existingBannerTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_BANNER(com.prileto.database.tables.BannerTable).\n"
                  + " Expected:\n" + _infoBannerTable + "\n"
                  + " Found:\n" + _existingBannerTable);
        }
        // Thirty-six columns, the largest table; each of Option1 to Option6 and ImgOption1 to
        // ImgOption6 is checked separately, so changing the number of options means editing both
        // this block and the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsQuestionsStatsTable = new HashMap<String, TableInfo.Column>(36);
        // The autoincrement Id is still reported by SQLite as a key column at position 1, so it is
        // expected exactly like the text keys except for its INTEGER type.
        _columnsQuestionsStatsTable.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("StatsId", new TableInfo.Column("StatsId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("QuesNo", new TableInfo.Column("QuesNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("QuesId", new TableInfo.Column("QuesId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Subject", new TableInfo.Column("Subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Chapter", new TableInfo.Column("Chapter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL columns are matched by affinity, so declaring Marks as INTEGER in SQL would fail
        // this check.
        _columnsQuestionsStatsTable.put("Marks", new TableInfo.Column("Marks", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("NegativeMarks", new TableInfo.Column("NegativeMarks", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ObtainedMarks", new TableInfo.Column("ObtainedMarks", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("LangId", new TableInfo.Column("LangId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Question", new TableInfo.Column("Question", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Option1", new TableInfo.Column("Option1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Option2", new TableInfo.Column("Option2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Option3", new TableInfo.Column("Option3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Option4", new TableInfo.Column("Option4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Option5", new TableInfo.Column("Option5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Option6", new TableInfo.Column("Option6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Explanation", new TableInfo.Column("Explanation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ImgQuestion", new TableInfo.Column("ImgQuestion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ImgOption1", new TableInfo.Column("ImgOption1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ImgOption2", new TableInfo.Column("ImgOption2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ImgOption3", new TableInfo.Column("ImgOption3", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ImgOption4", new TableInfo.Column("ImgOption4", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ImgOption5", new TableInfo.Column("ImgOption5", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ImgOption6", new TableInfo.Column("ImgOption6", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("ImgExplanation", new TableInfo.Column("ImgExplanation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Opened", new TableInfo.Column("Opened", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Review", new TableInfo.Column("Review", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Answered", new TableInfo.Column("Answered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Options", new TableInfo.Column("Options", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("OptionSelected", new TableInfo.Column("OptionSelected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("CorrectAnswer", new TableInfo.Column("CorrectAnswer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("TimeTaken", new TableInfo.Column("TimeTaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("AttemptTime", new TableInfo.Column("AttemptTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Language", new TableInfo.Column("Language", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuestionsStatsTable.put("Updated", new TableInfo.Column("Updated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuestionsStatsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuestionsStatsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuestionsStatsTable = new TableInfo("TABLE_QUESTIONS_STATS", _columnsQuestionsStatsTable, _foreignKeysQuestionsStatsTable, _indicesQuestionsStatsTable);
        final TableInfo _existingQuestionsStatsTable = TableInfo.read(_db, "TABLE_QUESTIONS_STATS");
        if (! _infoQuestionsStatsTable.equals(_existingQuestionsStatsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_QUESTIONS_STATS(com.prileto.database.tables.QuestionStatsTable).\n"
                  + " Expected:\n" + _infoQuestionsStatsTable + "\n"
                  + " Found:\n" + _existingQuestionsStatsTable);
        }
        // Seven columns for TABLE_PDF.
        final HashMap<String, TableInfo.Column> _columnsPdfTable = new HashMap<String, TableInfo.Column>(7);
        _columnsPdfTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTable.put("Subject", new TableInfo.Column("Subject", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTable.put("Image", new TableInfo.Column("Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTable.put("Url", new TableInfo.Column("Url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTable.put("Ordering", new TableInfo.Column("Ordering", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPdfTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPdfTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfTable = new TableInfo("TABLE_PDF", _columnsPdfTable, _foreignKeysPdfTable, _indicesPdfTable);
        final TableInfo _existingPdfTable = TableInfo.read(_db, "TABLE_PDF");
        if (! _infoPdfTable.equals(_existingPdfTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_PDF(com.prileto.database.tables.PDFTable).\n"
                  + " Expected:\n" + _infoPdfTable + "\n"
                  + " Found:\n" + _existingPdfTable);
        }
        // Thirteen columns for TABLE_FEED.
        final HashMap<String, TableInfo.Column> _columnsFeedTable = new HashMap<String, TableInfo.Column>(13);
        _columnsFeedTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("SubjectId", new TableInfo.Column("SubjectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("Image", new TableInfo.Column("Image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("Like", new TableInfo.Column("Like", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("Comment", new TableInfo.Column("Comment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("Liked", new TableInfo.Column("Liked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("StudentId", new TableInfo.Column("StudentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("StudentName", new TableInfo.Column("StudentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("StudentPhoto", new TableInfo.Column("StudentPhoto", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Status is expected as nullable TEXT here, matching this table's CREATE statement rather
        // than the INTEGER Status used elsewhere.
        _columnsFeedTable.put("Status", new TableInfo.Column("Status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("Created", new TableInfo.Column("Created", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedTable.put("Modified", new TableInfo.Column("Modified", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedTable = new TableInfo("TABLE_FEED", _columnsFeedTable, _foreignKeysFeedTable, _indicesFeedTable);
        final TableInfo _existingFeedTable = TableInfo.read(_db, "TABLE_FEED");
        if (! _infoFeedTable.equals(_existingFeedTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_FEED(com.prileto.database.tables.FeedTable).\n"
                  + " Expected:\n" + _infoFeedTable + "\n"
                  + " Found:\n" + _existingFeedTable);
        }
        // Four columns for TABLE_FEED_SUBJECT.
        final HashMap<String, TableInfo.Column> _columnsFeedSubjectTable = new HashMap<String, TableInfo.Column>(4);
        _columnsFeedSubjectTable.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedSubjectTable.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedSubjectTable.put("Ordering", new TableInfo.Column("Ordering", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFeedSubjectTable.put("Status", new TableInfo.Column("Status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedSubjectTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedSubjectTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedSubjectTable = new TableInfo("TABLE_FEED_SUBJECT", _columnsFeedSubjectTable, _foreignKeysFeedSubjectTable, _indicesFeedSubjectTable);
        final TableInfo _existingFeedSubjectTable = TableInfo.read(_db, "TABLE_FEED_SUBJECT");
        if (! _infoFeedSubjectTable.equals(_existingFeedSubjectTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_FEED_SUBJECT(com.prileto.database.tables.FeedSubjectTable).\n"
                  + " Expected:\n" + _infoFeedSubjectTable + "\n"
                  + " Found:\n" + _existingFeedSubjectTable);
        }
        // Two columns for TABLE_CART, with the autoincrement Id as key.
        final HashMap<String, TableInfo.Column> _columnsCartTable = new HashMap<String, TableInfo.Column>(2);
        _columnsCartTable.put("Id", new TableInfo.Column("Id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCartTable.put("PackageId", new TableInfo.Column("PackageId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCartTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCartTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCartTable = new TableInfo("TABLE_CART", _columnsCartTable, _foreignKeysCartTable, _indicesCartTable);
        final TableInfo _existingCartTable = TableInfo.read(_db, "TABLE_CART");
        if (! _infoCartTable.equals(_existingCartTable)) {
          return new RoomOpenHelper.ValidationResult(false, "TABLE_CART(com.prileto.database.tables.CartTable).\n"
                  + " Expected:\n" + _infoCartTable + "\n"
                  + " Found:\n" + _existingCartTable);
        }
        // Reached only when all fourteen tables matched, which lets the open continue to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "656614f707f6def344eb5be68425841c", "fbc6de9e2612df7fc2792f4690b65ef8");
    // The file name comes from the builder configuration; with a null name the framework opens an
    // in-memory database that disappears when closed.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory, chosen on the builder, turns this configuration into the concrete helper that
    // will call back into _openCallback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes are reported to observers of this database; a table left out
  // here would never notify queries that read from it.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no table is an FTS table with shadow tables to map back to a main table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema declares no views whose underlying tables would need tracking.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TABLE_KEY_VALUE","TABLE_PACKAGE","TABLE_VIDEO_AUTHOR","TABLE_DOWNLOAD","TABLE_PACKAGE_VIDEO","TABLE_PACKAGE_EXAM","TABLE_PACKAGE_BOOK","TABLE_LANGUAGE","TABLE_BANNER","TABLE_QUESTIONS_STATS","TABLE_PDF","TABLE_FEED","TABLE_FEED_SUBJECT","TABLE_CART");
  }

  // Empties every table while keeping the schema, version and identity hash intact.
  @Override
  public void clearAllTables() {
    // Fails fast on the main thread because the deletes, checkpoint and VACUUM below can take long
    // on a large file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All fourteen deletes share one transaction, so a failure part way leaves every table as it
      // was rather than some emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TABLE_KEY_VALUE`");
      _db.execSQL("DELETE FROM `TABLE_PACKAGE`");
      _db.execSQL("DELETE FROM `TABLE_VIDEO_AUTHOR`");
      _db.execSQL("DELETE FROM `TABLE_DOWNLOAD`");
      _db.execSQL("DELETE FROM `TABLE_PACKAGE_VIDEO`");
      _db.execSQL("DELETE FROM `TABLE_PACKAGE_EXAM`");
      _db.execSQL("DELETE FROM `TABLE_PACKAGE_BOOK`");
      _db.execSQL("DELETE FROM `TABLE_LANGUAGE`");
      _db.execSQL("DELETE FROM `TABLE_BANNER`");
      _db.execSQL("DELETE FROM `TABLE_QUESTIONS_STATS`");
      _db.execSQL("DELETE FROM `TABLE_PDF`");
      _db.execSQL("DELETE FROM `TABLE_FEED`");
      _db.execSQL("DELETE FROM `TABLE_FEED_SUBJECT`");
      _db.execSQL("DELETE FROM `TABLE_CART`");
      // Only marking success here commits the deletes; if any execSQL throws, endTransaction rolls
      // back instead.
      super.setTransactionSuccessful();
    } finally {
      // Always ends the transaction, committing or rolling back, before the cleanup that must run
      // outside it.
      super.endTransaction();
      // A full WAL checkpoint copies committed pages into the main file so the VACUUM that follows
      // can actually shrink it; the returned cursor is closed at once since only the side effect
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when this call was made while
      // an outer transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Tells Room which converter classes the DAO needs so the database can check, when built, that
  // each one is available.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The list comes from the DAO implementation itself, so converters added to its queries are
    // picked up without editing this map.
    _typeConvertersMap.put(MasterDatabaseDAO.class, MasterDatabaseDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are needed, so the set is always empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations, so upgrades to version 9 depend only on migrations given to the
  // builder or on destructive fallback.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // An empty fixed-size list; Room only reads it.
    return Arrays.asList();
  }

  // Returns one shared DAO per database instance, created on first use with double-checked
  // locking.
  @Override
  public MasterDatabaseDAO masterDAO() {
    // Fast path without locking once the DAO exists; correct only because the field is volatile.
    if (_masterDatabaseDAO != null) {
      return _masterDatabaseDAO;
    } else {
      // Locks on the database itself so two threads calling at once cannot both construct a DAO.
      synchronized(this) {
        // Rechecked under the lock because another thread may have created the DAO between the
        // first check and acquiring the lock.
        if(_masterDatabaseDAO == null) {
          // The DAO is handed this database so its queries run on the connection and invalidation
          // tracker set up above.
          _masterDatabaseDAO = new MasterDatabaseDAO_Impl(this);
        }
        return _masterDatabaseDAO;
      }
    }
  }
}
