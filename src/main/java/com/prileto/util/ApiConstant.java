/*
 * Holds the app's network constants: two base addresses and the endpoint strings built from them
 * by concatenation when the class is initialised. The server base serves images and files, and the
 * API base serves most data endpoints. The session id is the only mutable value, and the request
 * helpers read it to decide whether to send the session cookie. Every derived endpoint except
 * SESSION_UPDATE ends with a slash, so anything a caller appends becomes a further path segment.
 */
package com.prileto.util;

import java.io.Serializable;

public class ApiConstant implements Serializable {

    /**
     * The log tag and the local database name hold the same string but are separate constants, so
     * either can change alone.
     */
    public static final String TAG = "TESTANGLE";
    public static final String LOCAL_DATABASE_NAME = "TESTANGLE";
    /**
     * Cookie name; the request helpers send it as name=id in the Cookie header.
     */
    public static final String SESSION_COOKIE = "examapp";
    /**
     * Not final, so it is shared mutable state read by each request. The string NULL, not a Java
     * null, marks the absence of a session, and while it holds that value no Cookie header is
     * sent.
     */
    public static String SESSION_ID = "NULL";
    /**
     * Private, so code outside reaches the file server only through the constants built on it
     * here.
     */
    private static final String SERVER_URL = "https://portal.example/";
    /**
     * Unlike the other endpoints, this one ends in a fixed path segment instead of a slash.
     */
    public static final String SESSION_UPDATE = SERVER_URL+"Visitors/session/true";
    /**
     * Base of the data endpoints; the paths below follow a controller/action pattern such as
     * Feeds/getFeeds/.
     */
    public static final String API_URL = "https://restapi.portal.example/";
    public static final String INITIAL_DATA = API_URL+"Configurations/init/";

    /* BANNER CONSTANT */
    public static final String BANNER_DATA_URL = API_URL+"Banners/get/";
    /**
     * Image and file locations are built on SERVER_URL, not API_URL.
     */
    public static final String BANNER_IMAGE_URL = SERVER_URL+"img/slider/app/";

    /* COUPON CONSTANT */
    public static final String COUPON_DATA_URL = API_URL+"Coupons/getCoupons/";
    public static final String COUPON_URL = API_URL+"Payments/checkCoupon/";

    /* FEEDS CONSTANT */
    public static final String FEEDS_URL = API_URL+"Feeds/getFeeds/";
    /**
     * The two feed image paths are built on API_URL, unlike the other image and file paths, which
     * use SERVER_URL.
     */
    public static final String FEEDS_IMAGE_URL = API_URL+"feed/post/";
    public static final String FEEDS_NEW_URL = API_URL+"Feeds/newFeed/";
    public static final String FEEDS_DELETE_URL = API_URL+"Feeds/deleteFeed/";
    public static final String FEEDS_REPORT_URL = API_URL+"Feeds/reportFeed/";
    public static final String FEEDS_UPDATE_URL = API_URL+"Feeds/updateFeed/";
    public static final String FEEDS_LIKE_URL = API_URL+"Feeds/like/";
    public static final String FEEDS_COMMENT_URL = API_URL+"Feeds/getComments/";
    public static final String FEEDS_IMAGE_COMMENT_URL = API_URL+"feed/comment/";
    public static final String FEEDS_NEW_COMMENT_URL = API_URL+"Feeds/newComment/";
    public static final String FEEDS_DELETE_COMMENT_URL = API_URL+"Feeds/deleteComment/";
    public static final String FEEDS_REPORT_COMMENT_URL = API_URL+"Feeds/reportComment/";
    public static final String FEEDS_UPDATE_COMMENT_URL = API_URL+"Feeds/updateComment/";
    public static final String FEEDS_SUBJECT_URL = API_URL+"Feeds/getSubjects/";

    /* PACKAGE CONSTANT */
    public static final String PACKAGE_DATA_URL = API_URL+"Packages/get/";
    public static final String PACKAGE_BOOK_URL = API_URL+"Packages/books/";
    public static final String PACKAGE_IMAGE_URL = SERVER_URL+"img/packages/";
    public static final String PACKAGE_EXAM_URL = API_URL+"Packages/exams/";
    public static final String PACKAGE_VIDEO_URL = API_URL+"Packages/videos/";

    /* PAYMENT CONSTANT */
    public static final String FREE_PAYMENT = API_URL+"Payments/free/";
    /**
     * Each payment gateway has a pair of addresses: one to start the payment and a PostPayment one
     * for the step after it.
     */
    public static final String PAYTM_URL = API_URL+"Payments/paytm/";
    public static final String PAYTM_POST_URL = API_URL+"Payments/paytmPostPayment/";
    public static final String RAZORPAY_URL = API_URL+"Payments/razorpayPayment/";
    public static final String RAZORPAY_POST_URL = API_URL+"Payments/razorpayPostPayment/";
    public static final String TRANSACTION_HISTORY = API_URL+"Transactions/info/";

    /* PDF CONSTANT */
    public static final String PDF_DATA_URL = API_URL+"Pdfs/get/";

    /**
     * Each kind of downloadable content has its own folder under the SERVER_URL file path.
     */
    public static final String SERVER_BOOK_URL = SERVER_URL+"file/book/";
    public static final String SERVER_PDF_URL = SERVER_URL+"file/pdf/";
    public static final String SERVER_FREE_PDF_URL = SERVER_URL+"file/free_pdf/";
    public static final String SERVER_THUMBNAIL_PDF_URL = SERVER_URL+"file/thumbnail_pdf/";
    public static final String SERVER_VIDEO_URL = SERVER_URL+"file/videos/";
    public static final String SERVER_VIDEO_THUMB = SERVER_URL+"file/thumbnail/";

    /* EXAM CONSTANT */
    public static final String EXAM_UPDATE = API_URL+"Exams/update/";
    public static final String EXAM_START_URL = API_URL+"Exams/start/";
    /**
     * All four result endpoints use the Results controller, one action each.
     */
    public static final String EXAM_RESULT = API_URL+"Results/analysis/";
    public static final String EXAM_RESULT_COMPARE_WITH_TOPPER = API_URL+"Results/compareWithTopper/";
    public static final String EXAM_RESULT_RANK_VS_MARKS = API_URL+"Results/rankVsMarks/";
    public static final String EXAM_RESULT_LEADERBOARD = API_URL+"Results/leaderBoard/";

    /* QUESTION IMAGE CONSTANT */
    public static final String QUESTION_IMG_URL = SERVER_URL+"img/question/question/";
    /**
     * The explanation and each of the six options have separate image folders, so a file name
     * alone does not locate an image.
     */
    public static final String QUESTION_EXPLANATION_IMG_URL = SERVER_URL+"img/question/explanation/";
    public static final String QUESTION_OPTION1_IMG_URL = SERVER_URL+"img/question/option1/";
    public static final String QUESTION_OPTION2_IMG_URL = SERVER_URL+"img/question/option2/";
    public static final String QUESTION_OPTION3_IMG_URL = SERVER_URL+"img/question/option3/";
    public static final String QUESTION_OPTION4_IMG_URL = SERVER_URL+"img/question/option4/";
    public static final String QUESTION_OPTION5_IMG_URL = SERVER_URL+"img/question/option5/";
    public static final String QUESTION_OPTION6_IMG_URL = SERVER_URL+"img/question/option6/";

    /* VIDEO CONSTANT */
    public static final String RATE_VIDEO = API_URL+"VideoRatings/rate/";
    public static final String REPORT_VIDEO = API_URL+"Reports/reportVideo/";
    public static final String VIDEO_COMMENTS = API_URL+"Comments/getComments/";
    public static final String REPORT_VIDEO_COMMENT = API_URL+"Comments/reportComment/";
    public static final String UPDATE_VIDEO_COMMENT = API_URL+"Comments/updateComment/";
    public static final String DELETE_VIDEO_COMMENT = API_URL+"Comments/deleteComment/";
    public static final String NEW_VIDEO_COMMENT = API_URL+"Comments/newComment/";
    public static final String VIDEO_WATCH_TIME = API_URL+"WatchTimes/update/";

    /* PROFILE UPDATE CONSTANT */
    public static final String UPDATE_PROFILE_NAME = API_URL+"Profiles/updateName/";
    public static final String UPDATE_PROFILE_IMAGE = API_URL+"Profiles/updatePhoto/";
    public static final String UPDATE_PROFILE_ID = API_URL+"Profiles/updateId/";
    public static final String UPDATE_PROFILE_PASSWORD = API_URL+"Profiles/updatePassword/";
    public static final String UPDATE_ANDROID_TOKEN = API_URL+"Profiles/updateToken/";
    public static final String USER_LOGOUT = API_URL+"Profiles/logout/";

    /**
     * The phone-OTP login endpoints sit on the Students controller rather than Profiles.
     */
    public static final String LOGIN_WITH_PHONE_OTP = API_URL+"Students/loginWithPhoneOTP/";
    public static final String VERIFY_LOGIN = API_URL+"Students/verifyLogin/";
    public static final String RESEND_OTP = API_URL+"Students/resendOTP/";

}
