/*
 * Mutable row for one video entry in a package, combining descriptive strings such as subject,
 * title, type, image, url and pdf with per-user values such as rating, watch time and download
 * progress and status. Each getter returns the stored field and each setter overwrites it with no
 * conversion or check, so download progress and download status can disagree unless the writer
 * keeps them in step.
 */
package com.prileto.database.tables;

public class PackageVideoTable {
    private String Id;
    private String PackageId;
    private String VideoId;
    private String AuthorId;
    private String Subject;
    private String Title;
    private String Type;
    private String Image;
    private String Url;
    private String Pdf;
    /**
     * The only field here starting in lowercase; its accessors still use the boolean is-prefix
     * form, and the setter needs this. because the parameter shares the field's name.
     */
    private boolean showComments;
    private int MyRating;
    /**
     * Watch_time keeps its underscore in getWatch_time and setWatch_time, so any code that
     * resolves these properties by name must use that exact spelling.
     */
    private int Watch_time;
    /**
     * DownloadProgress accepts any int, including negatives, because the setter applies no bounds.
     */
    private int DownloadProgress;
    private String DownloadStatus;
    /**
     * StartDate is a raw string; nothing here parses it or compares it with the current time.
     */
    private String StartDate;
    private boolean DemoVideo;
    private int Ordering;
    /**
     * Status and DemoVideo are false until set, so a freshly built row reports false for both
     * isDemoVideo and isStatus.
     */
    private boolean Status;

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

    public String getVideoId() {
        return VideoId;
    }

    public void setVideoId(String videoId) {
        VideoId = videoId;
    }

    public String getAuthorId() {
        return AuthorId;
    }

    public void setAuthorId(String authorId) {
        AuthorId = authorId;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getPdf() {
        return Pdf;
    }

    public void setPdf(String pdf) {
        Pdf = pdf;
    }

    public boolean isShowComments() {
        return showComments;
    }

    public void setShowComments(boolean showComments) {
        this.showComments = showComments;
    }

    public int getMyRating() {
        return MyRating;
    }

    public void setMyRating(int myRating) {
        MyRating = myRating;
    }

    public int getWatch_time() {
        return Watch_time;
    }

    public void setWatch_time(int watch_time) {
        Watch_time = watch_time;
    }

    public int getDownloadProgress() {
        return DownloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        DownloadProgress = downloadProgress;
    }

    public String getDownloadStatus() {
        return DownloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        DownloadStatus = downloadStatus;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public boolean isDemoVideo() {
        return DemoVideo;
    }

    public void setDemoVideo(boolean demoVideo) {
        DemoVideo = demoVideo;
    }

    public int getOrdering() {
        return Ordering;
    }

    public void setOrdering(int ordering) {
        Ordering = ordering;
    }

    public boolean isStatus() {
        return Status;
    }

    public void setStatus(boolean status) {
        Status = status;
    }
}
