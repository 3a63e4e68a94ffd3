/*
 * Plays one course video and builds the screen around it. The video comes from static fields of
 * MainConstant: a Video_type of exactly "YouTube" uses the iframe-based YouTubePlayerView, and any
 * other type streams Video_url through ExoPlayer. Around the player the screen shows title and
 * rating, author info and PDF actions from the local database, a next-video suggestion, and either
 * a comment list fetched from the server or a playlist. onCreate binds the views and calls
 * startActivity(), which runs again whenever another video is picked. While the activity is
 * resumed, the watch position is saved every five seconds.
 */
package com.prileto.course.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.prileto.R;
import com.prileto.course.adaptor.CommentListAdapter;
import com.prileto.course.adaptor.PlayerPlayListAdapter;
import com.prileto.course.utils.CoursePlayerUtils;
import com.prileto.database.MasterDatabase;
import com.prileto.database.item.CommentItem;
import com.prileto.database.tables.PackageVideoTable;
import com.prileto.database.tables.VideoAuthorTable;
import com.prileto.main.activity.LoginActivity;
import com.prileto.main.activity.PdfActivity;
import com.prileto.util.CustomAlert;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the iframe player, the activity implements the initialization listener of the YouTube
 * Android Player API. The two callbacks below and onActivityResult belong to that API. The YouTube
 * branch of startPlayer uses the separate iframe YouTubePlayerView, which has its own player
 * object passed into its onReady listener.
 */
public class CoursePlayerActivity1 extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private TextView txt_videoTitle, btn_pdf, btn_pdf_download, author_about, suggested_video_title, btn_comment, txt_count_comment;
    private CircleImageView author_image;
    private ImageView suggested_video_img, fullscreenButton;
    private RatingBar video_rating;
    private LinearLayout layout_rating, layout_comments;
    private RelativeLayout suggested_video_layout;
    private TextView author_name;
    private StyledPlayerView exoPlayerView;
    /**
     * Created in startPlayer only when Video_type is not "YouTube", and replaced each time another
     * video starts. Pause, destroy, the speed sheet and the watch-time task all reach playback
     * through this field.
     */
    private ExoPlayer exoPlayer;
    private com.google.android.youtube.player.YouTubePlayerView youTubeApiView;
    private com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer iFrameYouTubePlayer;
    /**
     * Set only in onInitializationSuccess, when the player was not restored. The watch-time task
     * and the suggestion and playlist clicks use it for videos of type "YouTube".
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Toggled by fullScreen. False means portrait with the system bars shown and the open icon on
     * the button.
     */
    private boolean fullscreen = false;
    private MasterDatabase database;
    private RecyclerView rv_comments, rv_playList;
    private CustomAlert customAlert;
    /**
     * Built by getComments and handed to CommentListAdapter. addUpdateComment and the delete menu
     * change this same list in place and then notify the adapter, so the list must exist before
     * either runs.
     */
    private List<CommentItem> commentItems;
    /**
     * currentPlayBackSpeed holds the chosen speed in percent, where 100 means 1x. totalComments
     * starts as the server's total and is raised or lowered locally as comments are added or
     * deleted.
     */
    private int currentPlayBackSpeed, totalComments;
    private CommentListAdapter adapter;
    /**
     * Holds the comment being edited, or null when the next send should post a new comment.
     * btn_comment clears it, the edit menu action sets it, and addUpdateComment branches on it.
     */
    private CommentItem commentItem;
    private BottomSheetDialog sheetDialogPlaybackSpeed, sheetDialogComment;
    private EditText editComment;
    private YouTubePlayerView youTubeView;
    /**
     * Loop flag for the thread started in updateWatchTime. onPause clears it so the loop stops
     * after its current five-second sleep, and onResume sets it again before starting a new
     * thread.
     */
    private boolean isActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_player);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays,
        // so the video cannot be captured that way.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        txt_videoTitle = findViewById(R.id.txt_videoTitle);
        btn_pdf = findViewById(R.id.btn_pdf);
        btn_pdf_download = findViewById(R.id.btn_pdf_download);
        layout_rating = findViewById(R.id.layout_rating);
        video_rating = findViewById(R.id.video_rating);
        layout_comments = findViewById(R.id.layout_comments);
        rv_comments = findViewById(R.id.rv_comments);
        rv_playList = findViewById(R.id.rv_playList);

        author_image = findViewById(R.id.tutor_image);
        suggested_video_layout = findViewById(R.id.suggested_video_layout);
        suggested_video_img = findViewById(R.id.suggested_video_img);
        author_name = findViewById(R.id.author_name);
        author_about = findViewById(R.id.tutor_about);
        suggested_video_title = findViewById(R.id.suggested_video_title);
        btn_comment = findViewById(R.id.btn_comment);
        txt_count_comment = findViewById(R.id.txt_count_comment);

        exoPlayerView = findViewById(R.id.player);
        youTubeView = findViewById(R.id.youtube_view);
        // The fullscreen icon is part of the player view's controller layout, so it is looked up
        // through exoPlayerView rather than through the activity.
        fullscreenButton = exoPlayerView.findViewById(R.id.exo_fullscreen_icon);

        database = new MasterDatabase(this);
        customAlert = new CustomAlert();

        // This is the private no-argument setup method of this class, not
        // Context.startActivity(Intent). The suggestion and playlist clicks call it again for a
        // new video.
        startActivity();
    }

    /**
     * Sets up everything for the video now described by MainConstant. The author lookup and the
     * suggestion list run as background tasks. Title, rating and player are set up directly on the
     * main thread. Calling it again reuses the same views but rebuilds the player, the listeners
     * and both bottom sheets for the new video.
     */
    private void startActivity() {

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets both database reads run at the same
        // time. The default serial executor would queue them behind each other and behind other
        // tasks.
        new videoAuthorInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new suggestedVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        videoInfo();
        startPlayer();

        // Offline playback turns comments off by clearing the global flag, and the flag stays off
        // for later videos. Because the flag is off, suggestedVideo shows the playlist in place of
        // the comment section.
        if (MainConstant.Show_comments) {
            if (MainConstant.PLAYING_OFFLINE) {
                MainConstant.Show_comments = false;
            } else {
                initializeComment();
            }
        }

        // The speed sheet is rebuilt here and its speed reset to 100 percent. The player menu
        // listener set in startPlayer reads the sheet field only when clicked, so it sees the
        // sheet created by this call.
        initializePlayBackSpeed();

        fullscreenButton.setOnClickListener(v -> fullScreen());
    }

    /**
     * Picks the player from Video_type. The iframe branch passes Video_url as the video id and
     * starts at second 0. The ExoPlayer branch streams the URL and seeks to Video_watchTime, then
     * sets the title and menu shown in the player's overlay.
     */
    private void startPlayer() {
        if (MainConstant.Video_type.equals("YouTube")) {
            exoPlayerView.setVisibility(View.GONE);
            youTubeView.setVisibility(View.VISIBLE);

            youTubeView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(@NonNull com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer youTubePlayer) {
                    youTubePlayer.loadVideo(MainConstant.Video_url, 0);
                }
            });
        } else {

            TextView titleView = exoPlayerView.findViewById(R.id.video_title);
            TextView menuView = exoPlayerView.findViewById(R.id.player_menu);
            titleView.setText(MainConstant.Video_title);

            menuView.setOnClickListener(v -> sheetDialogPlaybackSpeed.show());

            youTubeView.setVisibility(View.GONE);
            exoPlayerView.setVisibility(View.VISIBLE);

            // One parsed URI serves both purposes: it builds the media item and lets
            // buildMediaSource infer the stream type.
            MediaSource mediaSource = buildMediaSource(MediaItem.fromUri(Uri.parse(MainConstant.Video_url)), Uri.parse(MainConstant.Video_url));

            exoPlayer = new ExoPlayer.Builder(this).build();
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();
            // Video_watchTime is stored in whole seconds and seekTo takes milliseconds, so the
            // value is scaled. A saved 125 seeks to 125000 ms.
            exoPlayer.seekTo(MainConstant.Video_watchTime * 1000);
            // Playback starts by itself as soon as preparation finishes, with no tap needed.
            exoPlayer.setPlayWhenReady(true);

            exoPlayerView.setPlayer(exoPlayer);
            exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    /**
     * Util.inferContentType chooses the source type from the URI. A path ending in .mpd gives
     * DASH, .m3u8 gives HLS, .ism gives Smooth Streaming, and an rtsp scheme gives RTSP. Anything
     * else, such as an .mp4 link, gets the progressive source. Every type except RTSP reads
     * through the data source factory from CoursePlayerUtils.
     */
    private MediaSource buildMediaSource(MediaItem mediaItem, Uri uri) {
        DataSource.Factory dataSourceFactory = CoursePlayerUtils.getDataSourceFactory(this);
        int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_RTSP:
                return new RtspMediaSource.Factory().createMediaSource(mediaItem);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            default:
                // Reached only if the inferred type is none of the five cases above. startPlayer
                // then fails with this exception.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * When wasRestored is true the player kept its state, so nothing is reloaded and the field
     * stays as it was. Otherwise the player is stored, Video_url is loaded with the default
     * controls, and a state listener seeks to the saved position once playback begins.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            youTubePlayer = player;
            youTubePlayer.loadVideo(MainConstant.Video_url);
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

            youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {

                }

                @Override
                public void onLoaded(String s) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onVideoStarted() {
                    // seekToMillis takes milliseconds, so the saved seconds are scaled: 90 becomes
                    // 90000. The seek is done in onVideoStarted so that it comes after the loaded
                    // video has actually started playing.
                    youTubePlayer.seekToMillis(MainConstant.Video_watchTime * 1000);
                }

                @Override
                public void onVideoEnded() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {

                }
            });
        }
    }

    /**
     * For a recoverable error, the API's own dialog is shown with request code 1, and
     * onActivityResult answers that code by initializing again. Any other error only shows the
     * result's text in a long toast.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, 1).show();
        } else {
            String errorMessage = errorReason.toString();
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 matches the error dialog above. Initialization is retried whatever resultCode the
        // dialog returns.
        if (requestCode == 1) {
            youTubeApiView.initialize(getString(R.string.google_api_key), this);
        }
    }

    /**
     * Toggles between two states recorded in fullscreen. One is immersive landscape with hidden
     * bars and the close icon; the other is portrait with visible bars and the open icon. The
     * layout-params cast requires the player view's parent to be a LinearLayout, or it throws
     * ClassCastException.
     */
    private void fullScreen() {

        // FOR FULLSCREEN PLAYER
        if (fullscreen) {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_open));

            // FOR EXITING FULLSCREEN
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // FOR PORTRAIT VISIBLE
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // FOR VISIBLE PLAYER VIEW
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) exoPlayerView.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            exoPlayerView.setLayoutParams(params);

            fullscreen = false;
        } else {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_close));

            // FOR FULL-SCREEN
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // FOR LANDSCAPE VISIBLE
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // FOR VISIBLE PLAYER
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) exoPlayerView.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            exoPlayerView.setLayoutParams(params);

            fullscreen = true;
        }

    }

    /**
     * Shows the title and the user's stored rating. The rating row then opens a dialog whose stars
     * start at the value currently shown.
     */
    private void videoInfo() {

        txt_videoTitle.setText(MainConstant.Video_title);

        video_rating.setRating(MainConstant.Video_myRating);

        layout_rating.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(CoursePlayerActivity1.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View alertView = inflater.inflate(R.layout.alert_box_video_rating, null);

            RatingBar rating = alertView.findViewById(R.id.ratingBar);
            rating.setRating(video_rating.getRating());

            builder.setMessage("Rating this video will help us to provide you the best service .");
            builder.setPositiveButton("Submit", (dialog, which) -> {

                // Submitting an unchanged rating does nothing, not even a toast. A changed rating
                // is shown at once and sent rounded to whole stars, so 3.5 becomes 4. The success
                // toast appears before the request has finished.
                if (video_rating.getRating() != rating.getRating()) {
                    video_rating.setRating(rating.getRating());
                    new rateVideo().execute(Math.round(rating.getRating()));
                    Toast.makeText(CoursePlayerActivity1.this, "Submitted successfully", Toast.LENGTH_LONG).show();
                }
            });

            builder.setNegativeButton("No,Thanks", (dialog, which) -> dialog.dismiss());

            // Because the dialog cannot be cancelled, only its two buttons close it. Back presses
            // and taps outside have no effect.
            builder.setCancelable(false);
            builder.setView(alertView);
            builder.show();
        });
    }

    /**
     * From Android 10 (Q) on, this app fetches the file itself and writes it through MediaStore
     * into Downloads. Before that, the system DownloadManager fetches it in the background and
     * shows its own completion notification.
     */
    private void downloadPdf(String url, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new DownloadPDFNew().execute(url, title);
        } else {
            DownloadPDFOld(url, title);
        }
    }

    /**
     * Spaces in the title become underscores and .pdf is added, so "Unit 2 Notes" is saved as
     * Unit_2_Notes.pdf in the public Downloads folder. enqueue only queues the request, so this
     * method returns before the file exists.
     */
    private void DownloadPDFOld(String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        title = title.replace(" ", "_");
        request.setTitle(title);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".pdf");
        request.setMimeType("application/pdf");

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    /**
     * Posts a notification that, when tapped, opens the saved file in a PDF viewer with read
     * access to its content URI. If POST_NOTIFICATIONS is not granted, nothing is posted and no
     * permission is requested. The fixed id 1 makes a newer download replace the previous
     * notification.
     */
    private void showNotification(Uri uri, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Android 12 and later require a mutability flag on a PendingIntent. UPDATE_CURRENT makes
        // a pending intent that already exists with request code 0 take the new file's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "PDF_DOWNLOAD";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManagerCompat.notify(1, builder.build());
    }

    /**
     * Builds the speed sheet with eight choices from 25 to 200 percent. Each click stores its
     * percent in currentPlayBackSpeed, then passes the tapped view and all eight views to
     * updatePlayBackSpeedProcessed, which recolors them, applies the speed and closes the sheet.
     */
    private void initializePlayBackSpeed() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_playback_speed, null);
        sheetDialogPlaybackSpeed = new BottomSheetDialog(this);
        sheetDialogPlaybackSpeed.setContentView(view);
        // Each new video starts at normal speed, because this runs again from startActivity.
        currentPlayBackSpeed = 100;

        TextView speed_25 = view.findViewById(R.id.speed_25);
        TextView speed_50 = view.findViewById(R.id.speed_50);
        TextView speed_75 = view.findViewById(R.id.speed_75);
        TextView speed_100 = view.findViewById(R.id.speed_100);
        TextView speed_125 = view.findViewById(R.id.speed_125);
        TextView speed_150 = view.findViewById(R.id.speed_150);
        TextView speed_175 = view.findViewById(R.id.speed_175);
        TextView speed_200 = view.findViewById(R.id.speed_200);

        speed_25.setOnClickListener(v -> {
            currentPlayBackSpeed = 25;
            updatePlayBackSpeedProcessed(speed_25, speed_25, speed_50, speed_75,
                    speed_100, speed_125, speed_150, speed_175, speed_200);
        });

        speed_50.setOnClickListener(v -> {
            currentPlayBackSpeed = 50;
            updatePlayBackSpeedProcessed(speed_50, speed_25, speed_50, speed_75,
                    speed_100, speed_125, speed_150, speed_175, speed_200);
        });

        speed_75.setOnClickListener(v -> {
            currentPlayBackSpeed = 75;
            updatePlayBackSpeedProcessed(speed_75, speed_25, speed_50, speed_75,
                    speed_100, speed_125, speed_150, speed_175, speed_200);
        });

        speed_100.setOnClickListener(v -> {
            currentPlayBackSpeed = 100;
            updatePlayBackSpeedProcessed(speed_100, speed_25, speed_50, speed_75,
                    speed_100, speed_125, speed_150, speed_175, speed_200);
        });

        speed_125.setOnClickListener(v -> {
            currentPlayBackSpeed = 125;
            updatePlayBackSpeedProcessed(speed_125, speed_25, speed_50, speed_75,
                    speed_100, speed_125, speed_150, speed_175, speed_200);
        });

        speed_150.setOnClickListener(v -> {
            currentPlayBackSpeed = 150;
            updatePlayBackSpeedProcessed(speed_150, speed_25, speed_50, speed_75,
                    speed_100, speed_125, speed_150, speed_175, speed_200);
        });

        speed_175.setOnClickListener(v -> {
            currentPlayBackSpeed = 175;
            updatePlayBackSpeedProcessed(speed_175, speed_25, speed_50, speed_75,
                    speed_100, speed_125, speed_150, speed_175, speed_200);
        });

        speed_200.setOnClickListener(v -> {
            currentPlayBackSpeed = 200;
            updatePlayBackSpeedProcessed(speed_200, speed_25, speed_50, speed_75,
                    speed_100, speed_125, speed_150, speed_175, speed_200);
        });
    }

    /**
     * Tints the compound drawables of all eight options white, then tints the selected one black,
     * so only the chosen option stands out. The order matters: the selected view is also one of
     * the eight and would turn white again if it were tinted first. Null drawable slots are
     * skipped.
     */
    private void updatePlayBackSpeedProcessed(TextView selected, TextView speed_25, TextView speed_50, TextView speed_75,
                                              TextView speed_100, TextView speed_125, TextView speed_150, TextView speed_175,
                                              TextView speed_200) {

        for (Drawable drawable : speed_25.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(speed_25.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : speed_50.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(speed_50.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : speed_75.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(speed_75.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : speed_100.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(speed_100.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : speed_125.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(speed_125.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : speed_150.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(speed_150.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : speed_175.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(speed_175.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : speed_200.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(speed_200.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
            }
        }

        for (Drawable drawable : selected.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(selected.getContext(), R.color.black), PorterDuff.Mode.SRC_IN));
            }
        }

        // Turns the stored percent into a speed factor, for example 125 into 1.25f. The
        // one-argument PlaybackParameters keeps the normal pitch. A value outside these eight
        // cases leaves the speed as it was.
        switch (currentPlayBackSpeed) {
            case 25:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(0.25f));
                break;
            case 50:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));
                break;
            case 75:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(0.75f));
                break;
            case 100:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(1f));
                break;
            case 125:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(1.25f));
                break;
            case 150:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(1.5f));
                break;
            case 175:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(1.75f));
                break;
            case 200:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(2f));
                break;
        }
        // Closing the sheet here means each choice takes one tap.
        sheetDialogPlaybackSpeed.dismiss();
    }

    /**
     * Shows the comment section, builds the input sheet with the user's photo, and wires the send
     * and open actions. The list itself comes later from getComments, which has to finish before a
     * send or a menu action uses commentItems or adapter.
     */
    private void initializeComment() {
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_new_comment, null);
        sheetDialogComment = new BottomSheetDialog(this);
        sheetDialogComment.setContentView(view);

        layout_comments.setVisibility(View.VISIBLE);
        ImageView img_userImage = view.findViewById(R.id.image);
        editComment = view.findViewById(R.id.edit_comment);
        ImageButton img_btn_send = view.findViewById(R.id.img_btn);

        Glide.with(this)
                .load(MainConstant.User_Photo)
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(img_userImage);

        img_btn_send.setOnClickListener(v -> {
            // The box is cleared after its text has been read, so the sheet opens empty next time
            // unless the edit action fills it.
            addUpdateComment(editComment.getText().toString());
            editComment.setText("");
        });

        btn_comment.setOnClickListener(v -> {
            editComment.requestFocus();
            // Clearing commentItem makes the next send post a new comment instead of changing the
            // comment last chosen for editing.
            commentItem = null;
            sheetDialogComment.show();
        });

        new getComments().execute();
    }

    /**
     * Creates a new adapter on the current commentItems and shows the count. Each comment's menu
     * keeps edit and delete for the user's own comments, and only report for everyone else's.
     */
    @SuppressLint("SetTextI18n")
    private void showComments() {
        txt_count_comment.setText("Comments " + totalComments);

        adapter = new CommentListAdapter(this, commentItems);
        adapter.setOnOptionClickListener((view, item) -> {
            PopupMenu popup = new PopupMenu(CoursePlayerActivity1.this, view);
            popup.getMenuInflater().inflate(R.menu.menu_comment, popup.getMenu());
            if (item.isMyComment()) {
                popup.getMenu().removeItem(R.id.report);
            } else {
                popup.getMenu().removeItem(R.id.edit);
                popup.getMenu().removeItem(R.id.delete);
            }
            popup.show();
            popup.setOnMenuItemClickListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.delete:
                        // The row is removed and the count lowered locally before the delete
                        // request is sent. The request's result is never checked, so the screen
                        // does not wait for or reflect the server's answer.
                        commentItems.remove(commentItems.indexOf(item));
                        adapter.notifyDataSetChanged();
                        totalComments--;
                        txt_count_comment.setText("Comments " + totalComments);
                        Toast.makeText(getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        new deleteComment().execute(item.getId());
                        break;
                    case R.id.edit:
                        // Editing loads the old text into the box and records the item, so the
                        // next send takes the update branch of addUpdateComment.
                        editComment.setText(item.getComment());
                        commentItem = item;
                        sheetDialogComment.show();
                        break;
                    case R.id.report:
                        Toast.makeText(getApplicationContext(), "Reported Successfully", Toast.LENGTH_SHORT).show();
                        new reportComment().execute(item.getId());
                        break;
                }
                // Returning false marks the click as not consumed. The chosen action has already
                // run by this point.
                return false;
            });
        });

        // With zero comments the list stays hidden until a comment is posted.
        rv_comments.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            rv_comments.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the request and updates the list at once, without waiting for a reply. A new comment
     * goes to the top as the user's own, with the user's name and photo. An edit changes the text
     * of the same object in place and refreshes the whole list. Either way, the sheet closes at
     * the end.
     */
    private void addUpdateComment(String txtComment) {
        if (commentItem == null) {
            new newComment().execute(txtComment);

            CommentItem item = new CommentItem();
            item.setMyComment(true);
            item.setName(MainConstant.User_Name);
            item.setImage(MainConstant.User_Photo);
            item.setComment(txtComment);
            // The date is the device clock's text from Date.toString, not a value supplied by the
            // server.
            item.setDate(new Date().toString());
            totalComments++;
            txt_count_comment.setText("Comments " + totalComments);
            commentItems.add(0, item);
            adapter.notifyItemInserted(0);
            // Making the list visible here covers the case where it was hidden because it had no
            // entries before this one.
            rv_comments.setVisibility(View.VISIBLE);

        } else {
            new updateComment().execute(commentItem.getId(), txtComment);

            // indexOf finds this exact object, because the edit action took commentItem from this
            // list. set then writes it back to the same slot.
            int position = commentItems.indexOf(commentItem);
            commentItem.setComment(txtComment);
            commentItems.set(position, commentItem);
            adapter.notifyDataSetChanged();
        }
        sheetDialogComment.dismiss();
    }

    /**
     * Starts a background thread that waits five seconds and then starts one updateWatchedVideo
     * task on the main thread, repeating while isActive is true. Each onResume starts a new
     * thread, and onPause ends the loop after its current sleep.
     */
    private void updateWatchTime() {
        new Thread(() -> {
            try {
                while (isActive) {
                    Thread.sleep(5 * 1000);
                    // The task reads the position on the main thread, where execute() runs
                    // onPreExecute: ExoPlayer allows no other thread.
                    runOnUiThread(() -> new updateWatchedVideo().execute());
                }
            } catch (Exception e) {
                // Any exception, including an interrupt during the sleep, ends the loop without
                // restarting it.
                Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
            }
        }).start();
    }

    /**
     * Chooses which list to suggest from. Offline playback uses the offline videos. A purchased
     * package uses its videos for the same subject whose start has passed. Otherwise the package's
     * demo videos are used.
     */
    private class suggestedVideo extends AsyncTask<Void, Void, List<PackageVideoTable>> {
        @Override
        protected List<PackageVideoTable> doInBackground(Void... voids) {
            if (MainConstant.PLAYING_OFFLINE) {
                return database.getOfflineVideos();
            } else {
                if (MainConstant.Package_Purchase) {
                    List<PackageVideoTable> videoList = database.getVideoByPackageAndSubject(MainConstant.Package_Id, MainConstant.Subject_title);
                    List<PackageVideoTable> activeVideos = new ArrayList<>();
                    for (PackageVideoTable video : videoList) {
                        try {
                            // Only videos whose start date is already past are kept. A start date
                            // equal to the current moment is dropped, because compareTo must be
                            // strictly greater than zero.
                            Date date = MainConstant.serverDateTimeFormat.parse(video.getStartDate());
                            if (new Date().compareTo(date) > 0) {
                                activeVideos.add(video);
                            }
                        } catch (Exception e) {
                            // If any start date fails to parse, the whole unfiltered list is
                            // returned instead, including videos that have not started yet.
                            return videoList;
                        }
                    }
                    return activeVideos;
                } else {
                    return database.getDemoVideos(MainConstant.Package_Id);
                }
            }
        }

        @Override
        protected void onPostExecute(List<PackageVideoTable> videos) {
            super.onPostExecute(videos);
            // The scan finds the current video and takes the one after it. With size 4 and the
            // current video at index 3, index becomes 4 and wraps to 0.
            int size = videos.size();
            // With no video to suggest, the suggestion and the playlist stay as they are.
            if (size == 0) return;
            // index of the video after the current one, wrapping around to the first (also when
            // the current video is not in the list)
            int index = 0;

            for (int i = 0; i < size; i++) {
                if (videos.get(i).getVideoId().equals(MainConstant.Video_id)) {
                    index = i + 1;
                    if (index == size) index = 0;
                    break;
                }
            }

            suggested_video_title.setText(videos.get(index).getTitle());
            Glide.with(getApplicationContext())
                    .load(videos.get(index).getImage())
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(suggested_video_img);

            // The lambda below can only capture an effectively final local, so the chosen index is
            // copied into one.
            int finalIndex = index;

            // Picking the suggestion releases the current player, stores the chosen video's data
            // in MainConstant, and reruns the setup inside this same activity rather than opening
            // a new one.
            suggested_video_layout.setOnClickListener(v -> {
                if (MainConstant.Video_type.equals("YouTube")) {
                    youTubePlayer.release();
                } else {
                    exoPlayer.release();
                }

                MainConstant.setVideoData(videos.get(finalIndex), MainConstant.PLAYING_OFFLINE);
                startActivity();
            });

            // The playlist appears only when comments are off, for example during offline
            // playback. It shows the same list the suggestion was taken from.
            if (!MainConstant.Show_comments) {
                PlayerPlayListAdapter adapter = new PlayerPlayListAdapter(getApplicationContext(), videos);
                if (adapter.getItemCount() > 0) {
                    rv_playList.setVisibility(View.VISIBLE);
                    rv_playList.setAdapter(adapter);
                    // position indexes into the same videos list that was given to the adapter, so
                    // the clicked row and the stored video always match.
                    adapter.setOnItemClickListener(position -> {
                        if (MainConstant.Video_type.equals("YouTube")) {
                            youTubePlayer.release();
                        } else {
                            exoPlayer.release();
                        }
                        MainConstant.setVideoData(videos.get(position), MainConstant.PLAYING_OFFLINE);
                        startActivity();
                    });
                }
            }
        }
    }

    /**
     * Loads the author for Video_authorId and fills in the author card. It also wires both PDF
     * buttons, so they do nothing until this lookup has finished.
     */
    private class videoAuthorInfo extends AsyncTask<Void, Void, VideoAuthorTable> {

        @Override
        protected VideoAuthorTable doInBackground(Void... voids) {
            return database.getVideoAuthor(MainConstant.Video_authorId);
        }

        @Override
        protected void onPostExecute(VideoAuthorTable authorItem) {
            super.onPostExecute(authorItem);

            Glide.with(getApplicationContext())
                    .load(authorItem.getImage())
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(author_image);

            author_name.setText(authorItem.getName());
            // The author's about text is treated as HTML and shown with its formatting rather than
            // as raw tags.
            author_about.setText(Html.fromHtml(authorItem.getAbout()));

            btn_pdf.setOnClickListener(v -> {
                // The link is handed over by setting MainConstant.PDF_URL; the intent carries no
                // extras.
                MainConstant.PDF_URL = MainConstant.Video_pdf;
                Intent intent = new Intent(CoursePlayerActivity1.this, PdfActivity.class);
                startActivity(intent);
            });

            btn_pdf_download.setOnClickListener(v -> downloadPdf(MainConstant.Video_pdf, MainConstant.Video_title));
        }
    }

    /**
     * The request tasks are static and read only MainConstant, so they hold no reference to the
     * activity. Their results are discarded. A comment's text goes encoded into the URL path.
     */
    private static class newComment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... comment) {
            try {
                // Uri.encode escapes reserved characters, so "a/b c" goes into the path as
                // a%2Fb%20c and stays a single path segment.
                return JsonUtils.getJSONString("https://api.coursehub.example/Comments/newComment/" + MainConstant.Video_id + "/" + Uri.encode(comment[0]));
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    private static class deleteComment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... id) {
            try {
                return JsonUtils.getJSONString("https://api.coursehub.example/Comments/deleteComment/" + id[0]);
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    private static class reportComment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... id) {
            try {
                return JsonUtils.getJSONString("https://api.coursehub.example/Comments/reportComment/" + id[0]);
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    private static class updateComment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                // params[0] is the comment id and params[1] is the new text. Only the text is
                // encoded.
                return JsonUtils.getJSONString("https://api.coursehub.example/Comments/updateComment/" + params[0] + "/" + Uri.encode(params[1]));
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * Fetches the comments for Video_id. On a network error, doInBackground returns the
     * exception's message instead of JSON. Parsing that in onPostExecute fails, which leads to the
     * empty-list branch.
     */
    private class getComments extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return JsonUtils.getJSONString("https://api.coursehub.example/Comments/getComments/" + MainConstant.Video_id);
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = new JSONObject(result);

                // A reply whose AUTH is not SUCCESS opens the login screen. Parsing then continues
                // with the same reply.
                if (!jsonObject.getString("AUTH").equals("SUCCESS")) {
                    Intent intent = new Intent(CoursePlayerActivity1.this, LoginActivity.class);
                    startActivity(intent);
                }

                JSONArray commentArray = jsonObject.getJSONArray("COMMENTS");
                // The count shown comes from TOTAL_COMMENT, independent of how many entries
                // COMMENTS holds.
                totalComments = jsonObject.getInt("TOTAL_COMMENT");
                commentItems = new ArrayList<>();

                // Each entry must have all six keys. A single missing or mistyped key throws, and
                // the whole list falls into the catch branch.
                for (int i = 0; i < commentArray.length(); i++) {
                    CommentItem item = new CommentItem();

                    JSONObject object = commentArray.getJSONObject(i);

                    item.setId(object.getString("ID"));
                    item.setMyComment(object.getBoolean("MY_COMMENT"));
                    item.setName(object.getString("NAME"));
                    item.setImage(object.getString("IMAGE"));
                    item.setComment(object.getString("COMMENT"));
                    item.setDate(object.getString("DATE"));

                    commentItems.add(item);
                }

                showComments();

            } catch (Exception e) {
                Log.e("TESTANGLE", "" + e.getMessage());
                // A failed fetch shows no comments, and a comment posted now starts the list.
                commentItems = new ArrayList<>();
                totalComments = 0;
                showComments();
            }
        }
    }

    private static class rateVideo extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... rating) {
            try {
                // The rounded star count goes into the path after the video id. The reply is
                // discarded.
                return JsonUtils.getJSONString("https://api.coursehub.example/VideoRatings/rate/" + MainConstant.Video_id + "/" + rating[0]);
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * Every five seconds this reads the position on the main thread and saves it off that thread.
     * It writes only when the whole second has changed, so 125,400 ms becomes 125. The local
     * database is updated before the server, and the server is called only when the network is
     * up. Any exception is swallowed, so a failed tick just waits for the next one.
     */
    private class updateWatchedVideo extends AsyncTask<Void, Void, Void> {
        /**
         * Stays -1 when reading the position fails, and that tells doInBackground to skip this
         * tick.
         */
        private long currentPosition = -1;

        @Override
        protected void onPreExecute() {
            try {
                // Videos of type "YouTube" read youTubePlayer; all others read exoPlayer. A player
                // that is not set throws here, and the throw is ignored.
                currentPosition = MainConstant.Video_type.equals("YouTube") ?
                        youTubePlayer.getCurrentTimeMillis() : exoPlayer.getCurrentPosition();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (currentPosition < 0) return null;
                int currentTime = (int) (currentPosition / 1000);

                // Comparing with the stored second skips every write while playback is paused,
                // because the second does not change.
                if (currentTime != MainConstant.Video_watchTime) {
                    // The shared value changes first, so the next tick compares against this
                    // second.
                    MainConstant.Video_watchTime = currentTime;
                    database.updateWatchTime(MainConstant.Package_Id, MainConstant.Video_id, currentTime);
                    if (JsonUtils.isNetworkAvailable(CoursePlayerActivity1.this)) {
                        JsonUtils.getJSONString("https://api.coursehub.example/WatchTimes/update/" + MainConstant.Video_id + "/" + currentTime);
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!MainConstant.Video_type.equals("YouTube")) {
            exoPlayer.setPlayWhenReady(false);
        }
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        updateWatchTime();
    }

    @Override
    public void onDestroy() {
        if (MainConstant.Video_type.equals("YouTube")) {
            if (youTubePlayer != null) {
                youTubePlayer.release();
            }
        } else {
            exoPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Downloads the PDF with OkHttp on a background thread. It shows a progress dialog during the
     * download and a notification on success. The two fields carry the saved file's URI and title
     * from doInBackground to onPostExecute.
     */
    private class DownloadPDFNew extends AsyncTask<String, String, Boolean> {
        private Uri downloadedFileUri = null;
        private String downloadedFileTitle = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(CoursePlayerActivity1.this, "", "Loading...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String fileUrl = params[0];
            // The saved file name swaps spaces for underscores and adds .pdf, while the
            // notification keeps the title as given.
            String fileName = params[1].replace(" ", "_") + ".pdf";
            downloadedFileTitle = params[1];

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(fileUrl).build();

            try {
                // execute is the blocking call. It runs on the task's worker thread, not the main
                // thread.
                Response response = client.newCall(request).execute();
                if (!response.isSuccessful()) {
                    return false;
                }

                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return false;
                }

                InputStream inputStream = responseBody.byteStream();
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                // RELATIVE_PATH places the new entry under the shared Downloads collection, which
                // needs no storage permission on Android 10 and later.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // If insert returns a null URI or the output stream is null, the task ends as a
                // failure.
                downloadedFileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                if (downloadedFileUri == null) {
                    return false;
                }

                OutputStream outputStream = resolver.openOutputStream(downloadedFileUri);
                if (outputStream == null) {
                    return false;
                }

                byte[] buffer = new byte[4096];
                int bytesRead;
                long total = 0;
                long fileSize = responseBody.contentLength();

                // Progress is the share of bytes written so far. With a length of 8,192, reaching
                // 2,048 bytes publishes "25".
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                    total += bytesRead;

                    // Update progress as a percentage
                    int progress = (int) (total * 100 / fileSize);
                    // Call onProgressUpdate to update UI
                    publishProgress(String.valueOf(progress));
                }

                // Flushing before close pushes the last buffered bytes into the stored file.
                outputStream.flush();
                outputStream.close();
                inputStream.close();

                return true;
            } catch (IOException e) {
                // Only IOException is caught. A failed request, read or write ends as false and
                // shows the retry toast.
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so the dialog text can be changed directly. It relies on
            // customAlert.dialog having been created in onPreExecute.
            customAlert.dialog.setContentText("Downloading... " + values[0] + "%");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed for both outcomes, before the toast appears.
            customAlert.dialog.dismiss();
            if (result) {
                Toast.makeText(CoursePlayerActivity1.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                // The notification opens the file through the MediaStore URI produced by insert.
                showNotification(downloadedFileUri, downloadedFileTitle);
            } else {
                Toast.makeText(CoursePlayerActivity1.this, "Please Try Again...", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
