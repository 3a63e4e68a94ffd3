/*
 * Describes one downloadable video with its course, expiry and download progress as plain fields.
 * Setters store values unchecked, so callers must keep Download_status to the listed values.
 */
package com.prileto.database.tables;

/**
 * Id holds the video id. Download_status is one of QUEUED, DOWNLOADING, DOWNLOADED, PAUSED or
 * ERROR.
 */
public class DownloadTable {
    private String Id;
    private String Title;
    private String Image;
    private String Url;
    /**
     * Course_id and Course_name are stored separately, and nothing keeps them consistent with each
     * other.
     */
    private String Course_id;
    private String Course_name;
    /**
     * An int with no bounds check that is 0 until set.
     */
    private int Download_progress;
    /**
     * The expiry is held as text, so any comparison or parsing happens outside this class.
     */
    private String Expiry_date;
    /**
     * A plain String rather than an enum, so it is null until set and a misspelled status is
     * stored as given.
     */
    private String Download_status;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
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

    public String getCourse_id() {
        return Course_id;
    }

    public void setCourse_id(String course_id) {
        Course_id = course_id;
    }

    public String getCourse_name() {
        return Course_name;
    }

    public void setCourse_name(String course_name) {
        Course_name = course_name;
    }

    public int getDownload_progress() {
        return Download_progress;
    }

    public void setDownload_progress(int download_progress) {
        Download_progress = download_progress;
    }

    public String getExpiry_date() {
        return Expiry_date;
    }

    public void setExpiry_date(String expiry_date) {
        Expiry_date = expiry_date;
    }

    public String getDownload_status() {
        return Download_status;
    }

    public void setDownload_status(String download_status) {
        Download_status = download_status;
    }
}
