/*
 * Holds app-wide mutable static state: shared date formats, the signed-in user's fields, and the
 * currently chosen package, video and exam, plus fixed tag and key strings. The three setters copy
 * a database row's getters into the matching static fields, so whichever caller ran a setter last
 * decides what every other reader sees. Nothing here resets the fields; each keeps its last
 * assigned value until a setter or other code overwrites it.
 */
package com.prileto.util;

import com.prileto.database.tables.PackageExamTable;
import com.prileto.database.tables.PackageTable;
import com.prileto.database.tables.PackageVideoTable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainConstant implements Serializable {

    /**
     * Locale.ENGLISH keeps month names and the am/pm marker in English whatever the device locale
     * is. The two display formats spell out months (MMM short, MMMM full) and dateTimeFormat uses
     * 12-hour hh with a, while the server formats are numeric and serverDateTimeFormat uses
     * 24-hour HH.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMMM yyyy hh:mm a", Locale.ENGLISH);
    public static final SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static final SimpleDateFormat serverDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);


    /**
     * These user fields start null, and no method in this class assigns them.
     */
    public static String User_Id;
    public static String User_Phone;
    public static String User_Name;
    public static String User_Email;
    public static String User_Photo;


    /**
     * Kept as a string and left non-final, so any code can replace the default id "1".
     */
    public static String Default_Language_Id = "1";

    public static String PDF_URL;

    public static String Package_Type;
    public static String Package_Id;
    public static String Package_Name;
    public static String Package_Image;
    /**
     * Numeric and boolean package fields read 0 or false until setPackageData has run.
     */
    public static int Package_Price = 0;
    public static String Package_Tags;
    public static String Package_Description;
    public static String Package_Validity;
    public static int Package_Videos = 0;
    public static int Package_Exams = 0;
    public static boolean Package_Purchase = false;

    /**
     * Filled by setVideoData, except Subject_title, which that method never touches.
     */
    public static String Video_id;
    public static String Video_authorId;
    public static String Video_subject;
    public static String Video_type;
    public static String Video_title;
    public static String Video_image;
    public static String Video_url;
    public static String Video_pdf;
    public static String Subject_title;
    public static int Video_myRating = 0;
    public static int Video_watchTime = 0;
    public static boolean Show_comments = false;
    /**
     * Taken from setVideoData's isOffline argument rather than from the video row.
     */
    public static boolean PLAYING_OFFLINE = false;


    /**
     * Filled by setExamData; the numbers read 0 and the flag false until then.
     */
    public static String Exam_Id;
    public static String Exam_Name;
    public static int Exam_Question = 0;
    public static int Exam_Marks = 0;
    public static int Exam_Duration = 0;
    public static boolean Exam_MultiLanguage = false;

    public static final String PACKAGE_TAG_NEW = "NEW";
    public static final String PACKAGE_TAG_FREE = "FREE";
    public static final String PACKAGE_TAG_JPSC = "HJPSC";
    public static final String PACKAGE_TAG_BPSC = "HBPSC";
    public static final String PACKAGE_TAG_JSSC = "HJSSC";
    public static final String PACKAGE_TAG_BSSC = "HBSSC";
    public static final String PACKAGE_TAG_JPSC_MATERIAL = "BJPSC";
    public static final String PACKAGE_TAG_JSSC_MATERIAL = "BJSSC";
    public static final String PACKAGE_TAG_BEST_SELLING_PACKAGE = "HBEST";
    public static final String PACKAGE_TAG_BEST_SELLING_NOTES = "BBEST";


    public static final String KEY_FEEDS_LAST_UPDATE = "FEEDS_LAST_UPDATE";
    public static final String KEY_FEEDS_SUBJECT_LAST_UPDATE = "FEEDS_SUBJECT_LAST_UPDATE";

    /**
     * Overwrites all eleven package fields in one pass, so nothing from the previously selected
     * package remains. A null row throws on the first getter, before any field changes.
     */
    public static void setPackageData(PackageTable packageTable){
        Package_Id = packageTable.getId();
        Package_Type = packageTable.getType();
        Package_Name = packageTable.getName();
        Package_Image = packageTable.getImage();
        Package_Price = packageTable.getPrice();
        Package_Tags = packageTable.getTags();
        Package_Description = packageTable.getDescription();
        Package_Videos = packageTable.getVideos();
        Package_Exams = packageTable.getExams();
        Package_Validity = packageTable.getValidity();
        Package_Purchase = packageTable.isPurchased();
    }

    /**
     * Replaces every video field except Subject_title from the row. The caller's isOffline flag is
     * stored beside them, so one call sets both which video is current and how it is played.
     */
    public static void setVideoData(PackageVideoTable video,boolean isOffline){
        Video_id = video.getVideoId();
        Video_authorId = video.getAuthorId();
        Video_subject = video.getSubject();
        Video_type = video.getType();
        Video_title = video.getTitle();
        Video_image = video.getImage();
        Video_url = video.getUrl();
        Video_pdf = video.getPdf();
        Video_myRating = video.getMyRating();
        Video_watchTime = video.getWatch_time();
        Show_comments=video.isShowComments();
        PLAYING_OFFLINE = isOffline;
    }

    /**
     * Besides the exam fields, this replaces Package_Id with the exam's package id. The other
     * Package_ fields keep whatever setPackageData last stored, so they can describe a different
     * package than Package_Id after this call.
     */
    public static void setExamData(PackageExamTable exam){
        Exam_Id = exam.getExamId();
        Package_Id = exam.getPackageId();
        Exam_Name = exam.getName();
        Exam_Question = exam.getQuestion();
        Exam_Marks = exam.getMarks();
        Exam_Duration = exam.getDuration();
        Exam_MultiLanguage = exam.isMultiLanguage();
    }
}
