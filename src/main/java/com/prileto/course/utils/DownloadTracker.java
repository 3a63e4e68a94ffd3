package com.prileto.course.utils;

import android.content.Context;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.tables.DownloadTable;
import com.prileto.database.tables.PackageTable;
import com.prileto.util.MainConstant;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The course videos' downloads, keyed by the video URL: their state for the screens, the commands
 * (sent to VideoDownloadService, whose DownloadManager does the work), and TABLE_DOWNLOAD kept in
 * step with them. Its methods are called on the main thread, and listeners are told there.
 * Status words: QUEUED, DOWNLOADING, PAUSED, DOWNLOADED, ERROR, INVALID (being removed or
 * restarted) and NOT_DOWNLOADED.
 */
public class DownloadTracker {

    /** Told the URL of a video whose download changed. */
    public interface Listener {
        void onDownloadsChanged(String url);
    }

    private static final String TAG = "DownloadTracker";
    /** The stop reason of a download the user paused. */
    private static final int STOP_REASON_PAUSED = 1;

    private final Context context;
    private final DataSource.Factory httpDataSourceFactory;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final HashMap<Uri, Download> downloads = new HashMap<>();
    /** Room refuses the main thread: TABLE_DOWNLOAD is written here, in call order. */
    private final ExecutorService databaseExecutor = Executors.newSingleThreadExecutor();
    private final MasterDatabase database;

    public DownloadTracker(Context context, DataSource.Factory httpDataSourceFactory, DownloadManager downloadManager) {
        this.context = context.getApplicationContext();
        this.httpDataSourceFactory = httpDataSourceFactory;
        database = new MasterDatabase(this.context);
        downloadManager.addListener(new DownloadManagerListener());
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed to query downloads", e);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public String downloadStatus(Uri uri) {
        Download download = downloads.get(uri);
        if (download == null) return "NOT_DOWNLOADED";
        String status = rowStatus(download);
        return status == null ? "INVALID" : status;
    }

    /** 0 to 100. */
    public int percentDownloaded(Uri uri) {
        Download download = downloads.get(uri);
        return download == null ? 0 : percent(download);
    }

    /** The bytes on the device, as a size text ("1.2 MB"). */
    public String dataDownloaded(Uri uri) {
        Download download = downloads.get(uri);
        return Formatter.formatShortFileSize(context, download == null ? 0 : download.getBytesDownloaded());
    }

    /**
     * Removes the download of this item if there is one (a failed one excepted), else downloads
     * it with the default tracks (fragmentManager is not needed for that). The TABLE_DOWNLOAD row
     * takes the video from MainConstant.Video_* and the course that holds the URL, preferring
     * MainConstant.Package_Id.
     */
    public void toggleDownload(FragmentManager fragmentManager, MediaItem mediaItem, RenderersFactory renderersFactory) {
        Uri uri = mediaItem.localConfiguration.uri;
        Download download = downloads.get(uri);
        if (download != null && download.state != Download.STATE_FAILED) {
            deleteVideo(uri);
            return;
        }
        DownloadTable row = new DownloadTable();
        row.setId(MainConstant.Video_id);
        row.setTitle(MainConstant.Video_title);
        row.setImage(MainConstant.Video_image);
        row.setUrl(uri.toString());
        row.setCourse_id(MainConstant.Package_Id);
        row.setCourse_name(MainConstant.Package_Name);
        row.setExpiry_date(MainConstant.Package_Validity);
        row.setDownload_status("QUEUED");

        DownloadHelper helper = DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, httpDataSourceFactory);
        helper.prepare(new DownloadHelper.Callback() {
            @Override
            public void onPrepared(@NonNull DownloadHelper helper) {
                DownloadRequest request = helper.getDownloadRequest(Util.getUtf8Bytes(String.valueOf(row.getTitle())));
                helper.release();
                databaseExecutor.execute(() -> addRow(row));
                DownloadService.sendAddDownload(context, VideoDownloadService.class, request, false);
            }

            @Override
            public void onPrepareError(@NonNull DownloadHelper helper, @NonNull IOException e) {
                Log.e(TAG, "Failed to start download", e);
                helper.release();
                Toast.makeText(context, R.string.error_msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The course: MainConstant's package if it holds the URL, else the first one that does. */
    private void addRow(DownloadTable row) {
        List<String> packageIds = database.getPackageIdsByVideo(row.getUrl());
        if (!packageIds.isEmpty() && !packageIds.contains(row.getCourse_id())) {
            PackageTable course = database.getPackage(packageIds.get(0));
            if (course != null) {
                row.setCourse_id(course.getId());
                row.setCourse_name(course.getName());
                row.setExpiry_date(course.getValidity());
            }
        }
        database.addNewDownload(row);
    }

    public void pauseVideo(Uri uri) {
        DownloadService.sendSetStopReason(context, VideoDownloadService.class, id(uri), STOP_REASON_PAUSED, false);
    }

    public void resumeVideo(Uri uri) {
        DownloadService.sendSetStopReason(context, VideoDownloadService.class, id(uri), Download.STOP_REASON_NONE, false);
    }

    /** A queued download waits for the downloads to be resumed (or for its turn). */
    public void startQueuedVideo(Uri uri) {
        resumeVideo(uri);
        DownloadService.sendResumeDownloads(context, VideoDownloadService.class, false);
    }

    /** Removes the downloaded (or partly downloaded) file and the TABLE_DOWNLOAD row. */
    public void deleteVideo(Uri uri) {
        DownloadService.sendRemoveDownload(context, VideoDownloadService.class, id(uri), false);
        String url = uri.toString();
        databaseExecutor.execute(() -> database.deleteDownload(url));
    }

    private String id(Uri uri) {
        Download download = downloads.get(uri);
        return download == null ? uri.toString() : download.request.id;
    }

    private static int percent(Download download) {
        if (download.state == Download.STATE_COMPLETED) return 100;
        return (int) Math.max(0, Math.min(100, download.getPercentDownloaded()));
    }

    /** TABLE_DOWNLOAD's word for a state; null while the download is being removed or restarted. */
    @Nullable
    private static String rowStatus(Download download) {
        switch (download.state) {
            case Download.STATE_QUEUED:
                return "QUEUED";
            case Download.STATE_DOWNLOADING:
                return "DOWNLOADING";
            case Download.STATE_STOPPED:
                return "PAUSED";
            case Download.STATE_COMPLETED:
                return "DOWNLOADED";
            case Download.STATE_FAILED:
                return "ERROR";
            default:
                return null;
        }
    }

    private class DownloadManagerListener implements DownloadManager.Listener {

        @Override
        public void onDownloadChanged(@NonNull DownloadManager downloadManager, @NonNull Download download, @Nullable Exception finalException) {
            downloads.put(download.request.uri, download);
            String status = rowStatus(download);
            String url = download.request.uri.toString();
            if (status != null) {
                int percent = percent(download);
                databaseExecutor.execute(() -> {
                    database.updateVideoStatus(url, status);
                    database.updatePercentDownloaded(url, percent);
                });
            }
            for (Listener listener : listeners) listener.onDownloadsChanged(url);
        }

        @Override
        public void onDownloadRemoved(@NonNull DownloadManager downloadManager, @NonNull Download download) {
            downloads.remove(download.request.uri);
            for (Listener listener : listeners) listener.onDownloadsChanged(download.request.uri.toString());
        }
    }
}
