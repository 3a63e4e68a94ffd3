/*
 * A foreground DownloadService that carries out the add, pause, resume and remove commands
 * DownloadTracker sends, on the DownloadManager that CoursePlayerUtils builds, and shows their
 * progress in a notification on the VIDEO_DOWNLOAD channel.
 */
package com.prileto.course.utils;

import android.app.Notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.prileto.R;

import java.util.List;

/** Runs the course video downloads of CoursePlayerUtils' DownloadManager, with a progress notification. */
public class VideoDownloadService extends DownloadService {

    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    public VideoDownloadService() {
        // Notification id 1, refreshed at the library's default interval; the channel takes its
        // name from video_download_channel_name, and 0 gives it no description.
        super(FOREGROUND_NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                CoursePlayerUtils.DOWNLOAD_NOTIFICATION_CHANNEL_ID, R.string.video_download_channel_name, 0);
    }

    @NonNull
    @Override
    protected DownloadManager getDownloadManager() {
        // This is the same manager DownloadTracker listens to, so state changes made here reach
        // the screens.
        return CoursePlayerUtils.getDownloadManager(this);
    }

    /** None: downloads go on while the service runs, and again when the app next starts it. */
    @Nullable
    @Override
    protected Scheduler getScheduler() {
        return null;
    }

    @NonNull
    @Override
    protected Notification getForegroundNotification(@NonNull List<Download> downloads, @Requirements.RequirementFlags int notMetRequirements) {
        // The system download icon, no tap intent and no message, built from the current downloads
        // and any unmet requirements.
        return CoursePlayerUtils.getDownloadNotificationHelper(this)
                .buildProgressNotification(this, android.R.drawable.stat_sys_download, null, null, downloads, notMetRequirements);
    }
}
