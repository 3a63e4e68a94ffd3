package com.prileto.course.utils;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * The course videos' player and download plumbing on ExoPlayer's offline API, one set per
 * application: the download cache (a SimpleCache in the app's files), the DownloadManager that
 * fills it, the DownloadTracker the screens use, and the data source the player reads through,
 * which takes a video from the download cache first, so a downloaded video plays offline.
 */
public final class CoursePlayerUtils {

    static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "VIDEO_DOWNLOAD";
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";

    private static Context appContext;
    private static DataSource.Factory dataSourceFactory;
    private static DataSource.Factory httpDataSourceFactory;
    private static DatabaseProvider databaseProvider;
    private static Cache downloadCache;
    private static DownloadManager downloadManager;
    private static DownloadTracker downloadTracker;
    private static DownloadNotificationHelper downloadNotificationHelper;

    private CoursePlayerUtils() {
    }

    /** No decoder extensions are bundled; preferExtensionRenderer puts them first if some are. */
    public static RenderersFactory buildRenderersFactory(Context context, boolean preferExtensionRenderer) {
        int extensionRendererMode = preferExtensionRenderer
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON;
        return new DefaultRenderersFactory(context.getApplicationContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    /** Reads the download cache first and the network (or a local file) for what it lacks; never writes the cache. */
    public static synchronized DataSource.Factory getDataSourceFactory(Context context) {
        ensureInitialized(context);
        if (dataSourceFactory == null) {
            DefaultDataSource.Factory upstreamFactory = new DefaultDataSource.Factory(appContext, getHttpDataSourceFactory(appContext));
            dataSourceFactory = new CacheDataSource.Factory()
                    .setCache(downloadCache)
                    .setUpstreamDataSourceFactory(upstreamFactory)
                    .setCacheWriteDataSinkFactory(null)
                    .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        }
        return dataSourceFactory;
    }

    public static synchronized DataSource.Factory getHttpDataSourceFactory(Context context) {
        if (httpDataSourceFactory == null) {
            httpDataSourceFactory = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        }
        return httpDataSourceFactory;
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        ensureInitialized(context);
        return downloadManager;
    }

    public static synchronized DownloadTracker getDownloadTracker(Context context) {
        ensureInitialized(context);
        return downloadTracker;
    }

    static synchronized DownloadNotificationHelper getDownloadNotificationHelper(Context context) {
        if (downloadNotificationHelper == null) {
            downloadNotificationHelper = new DownloadNotificationHelper(context.getApplicationContext(), DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }

    /**
     * Builds the set on first use. The set belongs to one Application object: a new one (a new
     * process, or each Robolectric test) builds its own.
     */
    private static void ensureInitialized(Context context) {
        Context application = context.getApplicationContext();
        if (downloadManager != null && appContext == application) return;
        dataSourceFactory = null;
        appContext = application;
        databaseProvider = new StandaloneDatabaseProvider(application);
        // The app's own files, which other apps cannot read.
        File directory = new File(application.getFilesDir(), DOWNLOAD_CONTENT_DIRECTORY);
        downloadCache = new SimpleCache(directory, new NoOpCacheEvictor(), databaseProvider);
        downloadManager = new DownloadManager(application, databaseProvider, downloadCache,
                getHttpDataSourceFactory(application), Executors.newFixedThreadPool(6));
        downloadTracker = new DownloadTracker(application, getHttpDataSourceFactory(application), downloadManager);
    }
}
