/*
 * Plays one course video at a time, in an embedded YouTube player or in ExoPlayer depending on
 * MainConstant.Video_type, and builds the author card, a suggested next video or playlist, rating,
 * comments, playback speed and the video's PDF around it. The current video's details live in
 * static MainConstant fields. Picking another video rewrites them through setVideoData and calls
 * startActivity again, which repeats the whole setup for that video. Background AsyncTasks read
 * MasterDatabase or call the REST endpoints through JsonUtils, then update views on the main
 * thread. While the activity is resumed, a background loop saves the watch position every five
 * seconds.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursePlayerActivity extends AppCompatActivity {
    /**
     * Hosts ExoPlayer for non-YouTube videos; its controller layout supplies the title, the menu
     * button and the fullscreen icon that are looked up by id.
     */
    private StyledPlayerView exoPlayerView;
    /**
     * Built anew by startPlayer for each non-YouTube video, and null until the first one starts;
     * the video-switch handlers release the old instance before startActivity builds the next.
     */
    private ExoPlayer exoPlayer;
    private YouTubePlayerView youTubeView;
    private FrameLayout fullScreenYoutubeContainer;
    private ImageView fullscreenButton;
    /**
     * Tracks only the ExoPlayer fullscreen toggle; YouTube fullscreen is driven by the library's
     * FullscreenListener.
     */
    private boolean fullscreen = false;
    /**
     * Holds the result of addFullscreenListener, so the YouTube fullscreen listener is registered
     * at most once for this activity.
     */
    private boolean fullscreenListenerAdded = false;
    private TextView txt_videoTitle, btn_pdf, btn_pdf_download;
    /**
     * Assigned in onReady once the IFrame player has loaded; while it is null, startPlayer
     * initializes the view instead of loading into an existing player.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Follows the YouTube player's state; updateWatchedVideo reads its current second to save the
     * position.
     */
    private YouTubePlayerTracker youTubePlayerTracker;
    private MasterDatabase database;
    private CustomAlert customAlert;
    private RecyclerView rv_comments, rv_playList;
    private CommentListAdapter adapter;
    private CircleImageView author_image;
    private TextView author_name, suggested_video_title, author_about, btn_comment, txt_count_comment;
    private ImageView suggested_video_img;
    private RelativeLayout suggested_video_layout;
    /**
     * Set in onResume and cleared in onPause; the watch-time loop keeps running only while it is
     * true.
     */
    private boolean isActive = true;
    private LinearLayout layout_rating, layout_comments;
    private RatingBar video_rating;
    /**
     * Filled by getComments and handed to CommentListAdapter as its data, so changes made here and
     * followed by a notify call show in the list.
     */
    private List<CommentItem> commentItems;
    private EditText editComment;
    /**
     * Comment being edited; null means the next send posts a new comment. The edit menu item sets
     * it and the comment button clears it.
     */
    private CommentItem commentItem;
    private BottomSheetDialog sheetDialogComment, sheetDialogPlaybackSpeed;
    /**
     * Speed in percent, 100 being normal; updatePlayBackSpeedProcessed turns it into the ExoPlayer
     * factor, for example 125 into 1.25.
     */
    private int currentPlayBackSpeed;
    /**
     * Starts from the server's TOTAL_COMMENT and is then adjusted locally on add and delete
     * instead of being fetched again.
     */
    private int totalComments;

    /**
     * Binds the views, marks the window secure, creates the database helper and the alert helper,
     * then hands off to startActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_player);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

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
        fullScreenYoutubeContainer = findViewById(R.id.full_screen_youtube_container);
        // The fullscreen icon belongs to the player's controller layout, so it is found inside
        // exoPlayerView and not in the activity layout.
        fullscreenButton = exoPlayerView.findViewById(R.id.exo_fullscreen_icon);

        database = new MasterDatabase(this);
        customAlert = new CustomAlert();
        // This is the private no-argument setup method below, not the Activity launcher; choosing
        // another video runs it again.
        startActivity();
    }

    private void startActivity() {
        // Both tasks run on the thread pool, so they run in parallel with each other and do not
        // wait behind the comment and rating tasks on the default serial executor.
        new videoAuthorInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new suggestedVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        videoInfo();
        startPlayer();
        // Comments apply only online: offline playback turns Show_comments off in the static
        // state, and suggestedVideo, whose onPostExecute runs after this method returns, then
        // shows the playlist instead.
        if (MainConstant.Show_comments) {
            if (MainConstant.PLAYING_OFFLINE) {
                MainConstant.Show_comments = false;
            } else {
                initializeComment();
            }
        }
        // Rebuilds the speed sheet and resets its state to 100, which matches the normal rate of
        // the freshly built ExoPlayer.
        initializePlayBackSpeed();
        // setOnClickListener replaces the listener set by an earlier run, so repeated setup leaves
        // one handler.
        fullscreenButton.setOnClickListener(view -> fullScreen());
    }

    private void startPlayer() {
        // A Video_type of exactly "YouTube" picks the IFrame player; every other value plays
        // Video_url through ExoPlayer.
        if (MainConstant.Video_type.equals("YouTube")) {
            exoPlayerView.setVisibility(View.GONE);
            fullScreenYoutubeContainer.setVisibility(View.GONE);
            youTubeView.setVisibility(View.VISIBLE);
            // Lets the view follow this activity's lifecycle; the lifecycle registry ignores the
            // same observer added again on later videos.
            getLifecycle().addObserver(youTubeView);

            if (youTubePlayer == null) {
                // IFrame options: controls(1) shows the player controls, rel(0) limits related
                // videos, ivLoadPolicy(3) hides annotations, ccLoadPolicy(1) shows captions by
                // default, and fullscreen(1) shows the fullscreen button.
                IFramePlayerOptions iFramePlayerOptions = new IFramePlayerOptions.Builder().controls(1).rel(0).ivLoadPolicy(3).ccLoadPolicy(1).fullscreen(1).build();
                youTubeView.initialize(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(@NonNull YouTubePlayer player) {
                        youTubePlayer = player;
                        youTubePlayerTracker = new YouTubePlayerTracker();
                        youTubePlayer.addListener(youTubePlayerTracker);
                        // Plays the video if the lifecycle is resumed and only cues it otherwise,
                        // starting at Video_watchTime seconds.
                        YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, getLifecycle(), MainConstant.Video_url, MainConstant.Video_watchTime);
                    }
                }, true, iFramePlayerOptions);
            } else {
                // With the player already ready, switching videos reuses it and only loads the new
                // id.
                YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, getLifecycle(), MainConstant.Video_url, MainConstant.Video_watchTime);
            }

            // The library calls every listener added, so one listener serves every video of this
            // view: a second would add the same fullscreen view to the container again.
            if (!fullscreenListenerAdded) fullscreenListenerAdded = youTubeView.addFullscreenListener(new FullscreenListener() {
                @Override
                public void onEnterFullscreen(@NonNull View view, @NonNull Function0<Unit> function0) {
                    // Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show
                    // them briefly without leaving fullscreen.
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    youTubeView.setVisibility(View.GONE);
                    fullScreenYoutubeContainer.setVisibility(View.VISIBLE);
                    // The library hands over its fullscreen view, which is placed in the separate
                    // container while the embedded view is hidden.
                    fullScreenYoutubeContainer.addView(view);
                }

                @Override
                public void onExitFullscreen() {
                    // SYSTEM_UI_FLAG_VISIBLE clears the immersive flags set on enter, bringing back
                    // the status and navigation bars.
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    // UNSPECIFIED lets the system choose the orientation again, whereas the
                    // ExoPlayer path forces portrait when leaving fullscreen.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    fullScreenYoutubeContainer.setVisibility(View.GONE);
                    // The view handed over on enter leaves the container, so the next enter can
                    // add it again.
                    fullScreenYoutubeContainer.removeAllViews();
                    youTubeView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            TextView exo_title = exoPlayerView.findViewById(R.id.video_title);
            TextView player_menu = exoPlayerView.findViewById(R.id.player_menu);

            exo_title.setText(MainConstant.Video_title);
            // The speed sheet is built later in startActivity, but the lambda reads the field at
            // tap time, when the sheet already exists.
            player_menu.setOnClickListener(view -> sheetDialogPlaybackSpeed.show());

            // A YouTube video shown before is paused, as hiding its view does not stop it.
            if (youTubePlayer != null) youTubePlayer.pause();
            youTubeView.setVisibility(View.GONE);
            fullScreenYoutubeContainer.setVisibility(View.GONE);
            exoPlayerView.setVisibility(View.VISIBLE);

            // The URL is parsed twice: once for the MediaItem and once so buildMediaSource can
            // infer the stream type.
            MediaSource mediaSource = buildMediaSource(MediaItem.fromUri(Uri.parse(MainConstant.Video_url)), Uri.parse(MainConstant.Video_url));

            // A new player for every video; the previous one is released by whoever started the
            // switch.
            exoPlayer = new ExoPlayer.Builder(this).build();
            exoPlayer.setMediaSource(mediaSource);
            exoPlayer.prepare();
            // Video_watchTime is in whole seconds and seekTo takes milliseconds, so 90 becomes
            // 90000; a seek issued before the media is ready is applied once it is.
            exoPlayer.seekTo(MainConstant.Video_watchTime * 1000);
            // Playback starts on its own as soon as enough is buffered.
            exoPlayer.setPlayWhenReady(true);
            exoPlayerView.setPlayer(exoPlayer);
            // RESIZE_MODE_FIT keeps the aspect ratio, leaving bars where the view and the video
            // shapes differ.
            exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }
    }

    private MediaSource buildMediaSource(MediaItem mediaItem, Uri uri) {
        // With no extension override the type is guessed from the URI: a path ending in .m3u8
        // gives HLS, .mpd gives DASH, an rtsp scheme gives RTSP, and a plain .mp4 gives
        // TYPE_OTHER, which plays as progressive media.
        @C.ContentType int type = Util.inferContentType(uri, null);
        // Every type except RTSP reads through the app's data source factory; the RTSP factory
        // uses its own transport.
        DataSource.Factory mediaDataSourceFactory = CoursePlayerUtils.getDataSourceFactory(this);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            case C.TYPE_RTSP:
                return new RtspMediaSource.Factory().createMediaSource(mediaItem);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(mediaItem);
            default:
                // Nothing in this class catches this exception, so an unhandled type ends the
                // player setup with it.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void fullScreen() {
        // Both branches give the view the same MATCH_PARENT size; what changes is the icon, the
        // system bars and the orientation.
        if (fullscreen) {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_open));

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The cast requires the player view's parent to be a LinearLayout; any other parent
            // throws ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) exoPlayerView.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            exoPlayerView.setLayoutParams(params);

            fullscreen = false;
        } else {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_close));

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) exoPlayerView.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            exoPlayerView.setLayoutParams(params);

            fullscreen = true;
        }
    }

    private void videoInfo() {
        txt_videoTitle.setText(MainConstant.Video_title);
        // Shows the user's stored rating for this video.
        video_rating.setRating(MainConstant.Video_myRating);
        layout_rating.setOnClickListener(view -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View alertView = layoutInflater.inflate(R.layout.alert_box_video_rating, null);
            RatingBar ratingBar = alertView.findViewById(R.id.ratingBar);
            // The dialog opens at the rating currently shown, not at a saved server value.
            ratingBar.setRating(video_rating.getRating());
            dialog.setMessage("Rating this video will help us to provide you the best service .");
            dialog.setPositiveButton("Submit", (dialogInterface, pos) -> {
                // Only a changed rating is sent; Math.round turns a half star such as 3.5 into 4
                // before it goes to the server.
                if (video_rating.getRating() != ratingBar.getRating()) {
                    video_rating.setRating(ratingBar.getRating());
                    new rateVideo().execute(Math.round(ratingBar.getRating()));
                    // The toast appears at once; rateVideo's reply is not read.
                    Toast.makeText(this, "Submitted successfully", Toast.LENGTH_LONG).show();
                }
            });
            dialog.setNegativeButton("No,Thanks", (dialogInterface, i) -> dialogInterface.dismiss());
            // Not cancelable, so only Submit or No,Thanks close the dialog.
            dialog.setCancelable(false);
            dialog.setView(alertView);
            dialog.show();
        });
    }

    private void downloadPdf(String url, String title) {
        // Android 10 (Q) and later write through MediaStore Downloads, which needs no storage
        // permission; older versions hand the job to DownloadManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new DownloadPDFNew().execute(url, title);
        } else {
            DownloadPDFOld(url, title);
        }
    }

    /**
     * Downloads the PDF with OkHttp into the shared Downloads collection, shows the percentage in
     * the CustomAlert progress dialog and, on success, posts a notification that opens the file.
     */
    private class DownloadPDFNew extends AsyncTask<String, String, Boolean> {
        /**
         * Set in doInBackground and read in onPostExecute on the main thread; AsyncTask makes the
         * background writes visible there.
         */
        private Uri downloadedFileUri = null;
        private String downloadedFileTitle = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the dialog that onProgressUpdate and onPostExecute reach through
            // customAlert.dialog.
            customAlert.progress(CoursePlayerActivity.this, "", "Loading...");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String url = strings[0];
            // Spaces become underscores and .pdf is appended: "Unit 3 Notes" is stored as
            // "Unit_3_Notes.pdf", while the raw title is kept for the notification.
            String fileName = strings[1].replace(" ", "_") + ".pdf";
            downloadedFileTitle = strings[1];

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            try {
                Response response = client.newCall(request).execute();
                // Any non-2xx status reports failure, and the user is asked to try again.
                if (!response.isSuccessful()) return false;
                ResponseBody body = response.body();
                if (body == null) return false;
                InputStream inputStream = body.byteStream();

                // Store the file using MediaStore
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                // RELATIVE_PATH puts the file in the top-level Downloads folder of shared storage.
                contentValues.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

                // insert returns null when the entry cannot be created, which counts as failure.
                downloadedFileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                if (downloadedFileUri == null) return false;

                OutputStream outputStream = resolver.openOutputStream(downloadedFileUri);
                if (outputStream == null) return false;

                byte[] buffer = new byte[4096];
                int count;
                long totalBytes = 0;
                long fileSize = body.contentLength();
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                    totalBytes += count;
                    // Percent of bytes so far: 51200 of 204800 gives 25. The multiplication is
                    // done in long, so large files do not overflow int.
                    publishProgress(String.valueOf((int) ((totalBytes * 100) / fileSize)));
                }

                // The file is flushed and closed before success is reported, so the notification
                // never offers a partial file.
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            customAlert.dialog.setContentText("Downloading... " + values[0] + "%");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog is closed first in both outcomes.
            customAlert.dialog.dismiss();
            if (result) {
                Toast.makeText(CoursePlayerActivity.this, "Downloaded Successfully", Toast.LENGTH_SHORT).show();
                showNotification(downloadedFileUri, downloadedFileTitle); // Pass Uri for opening
            } else {
                Toast.makeText(CoursePlayerActivity.this, "Please Try Again...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Hands the download to the system DownloadManager, which fetches in the background and shows
     * its own completion notification; nothing here waits for the result.
     */
    private void DownloadPDFOld(String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The title gets underscores for spaces, and .pdf is added only to the destination name.
        String fileName = title.replace(" ", "_");
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName + ".pdf");
        request.setMimeType("application/pdf");

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }

    private void showNotification(Uri fileUri, String title) {
        // A VIEW intent with the PDF type lets any installed PDF viewer open the MediaStore uri,
        // and the read grant lets that app read it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Android 12 and later require the mutability of a PendingIntent to be stated; this one is
        // immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // On Android 8 and later the notification is shown only if a channel with the id
        // PDF_DOWNLOAD exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "PDF_DOWNLOAD")
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // Without the notification permission it returns quietly; the success toast has already
        // been shown.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The fixed id 1 makes each new download notification replace the previous one.
        notificationManagerCompat.notify(1, builder.build());
    }

    private void initializePlayBackSpeed() {
        // Inflated with no parent because the bottom sheet supplies one when setContentView
        // attaches the view.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.bottom_sheet_playback_speed, null);
        sheetDialogPlaybackSpeed = new BottomSheetDialog(this);
        sheetDialogPlaybackSpeed.setContentView(view);

        // Every rebuild, including the one on a video switch, starts the sheet at normal speed.
        currentPlayBackSpeed = 100;

        TextView speed_25 = view.findViewById(R.id.speed_25);
        TextView speed_50 = view.findViewById(R.id.speed_50);
        TextView speed_75 = view.findViewById(R.id.speed_75);
        TextView speed_100 = view.findViewById(R.id.speed_100);
        TextView speed_125 = view.findViewById(R.id.speed_125);
        TextView speed_150 = view.findViewById(R.id.speed_150);
        TextView speed_175 = view.findViewById(R.id.speed_175);
        TextView speed_200 = view.findViewById(R.id.speed_200);
        // Each option records its speed, then passes its own view as updated followed by all eight
        // options so every mark can be redrawn.
        speed_25.setOnClickListener(view1 -> {
            currentPlayBackSpeed = 25;
            updatePlayBackSpeedProcessed(speed_25, speed_25, speed_50, speed_75, speed_100, speed_125, speed_150, speed_175, speed_200);
        });
        speed_50.setOnClickListener(view1 -> {
            currentPlayBackSpeed = 50;
            updatePlayBackSpeedProcessed(speed_50, speed_25, speed_50, speed_75, speed_100, speed_125, speed_150, speed_175, speed_200);
        });
        speed_75.setOnClickListener(view1 -> {
            currentPlayBackSpeed = 75;
            updatePlayBackSpeedProcessed(speed_75, speed_25, speed_50, speed_75, speed_100, speed_125, speed_150, speed_175, speed_200);
        });
        speed_100.setOnClickListener(view1 -> {
            currentPlayBackSpeed = 100;
            updatePlayBackSpeedProcessed(speed_100, speed_25, speed_50, speed_75, speed_100, speed_125, speed_150, speed_175, speed_200);
        });
        speed_125.setOnClickListener(view1 -> {
            currentPlayBackSpeed = 125;
            updatePlayBackSpeedProcessed(speed_125, speed_25, speed_50, speed_75, speed_100, speed_125, speed_150, speed_175, speed_200);
        });
        speed_150.setOnClickListener(view1 -> {
            currentPlayBackSpeed = 150;
            updatePlayBackSpeedProcessed(speed_150, speed_25, speed_50, speed_75, speed_100, speed_125, speed_150, speed_175, speed_200);
        });
        speed_175.setOnClickListener(view1 -> {
            currentPlayBackSpeed = 175;
            updatePlayBackSpeedProcessed(speed_175, speed_25, speed_50, speed_75, speed_100, speed_125, speed_150, speed_175, speed_200);
        });
        speed_200.setOnClickListener(view1 -> {
            currentPlayBackSpeed = 200;
            updatePlayBackSpeedProcessed(speed_200, speed_25, speed_50, speed_75, speed_100, speed_125, speed_150, speed_175, speed_200);
        });
    }

    private void updatePlayBackSpeedProcessed(TextView updated, TextView speed_25, TextView speed_50, TextView speed_75, TextView speed_100, TextView speed_125, TextView speed_150, TextView speed_175, TextView speed_200) {
        // Every option's compound drawables are tinted white first, so the mark left by an earlier
        // choice disappears; sides without a drawable are null and skipped.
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
        // The chosen option is tinted black last, overriding the white it has just been given.
        for (Drawable drawable : updated.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(updated.getContext(), R.color.black), PorterDuff.Mode.SRC_IN));
            }
        }

        // Maps the percent to the player's speed factor; the one-argument PlaybackParameters keeps
        // the pitch at normal.
        switch (currentPlayBackSpeed) {
            case 25:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(0.25F));
                break;
            case 50:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));
                break;
            case 75:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(0.75f));
                break;
            case 100:
                exoPlayer.setPlaybackParameters(new PlaybackParameters(1.0f));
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
            default:
                break;
        }
        // The sheet closes once a speed is chosen.
        sheetDialogPlaybackSpeed.dismiss();
    }

    private void initializeComment() {
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.bottom_sheet_new_comment, null);

        sheetDialogComment = new BottomSheetDialog(this);
        sheetDialogComment.setContentView(view);
        // The comments block is shown only on this path, that is online with comments enabled.
        layout_comments.setVisibility(View.VISIBLE);

        ImageView image = view.findViewById(R.id.image);
        editComment = view.findViewById(R.id.edit_comment);
        ImageButton img_btn = view.findViewById(R.id.img_btn);

        // The user's own photo sits beside the entry box.
        Glide.with(this).load(MainConstant.User_Photo).placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(image);
        img_btn.setOnClickListener(view1 -> {
            // The text goes to addUpdateComment unchecked, empty included, and the box is cleared
            // afterwards.
            addUpdateComment(editComment.getText().toString());
            editComment.setText("");
        });

        btn_comment.setOnClickListener(view1 -> {
            editComment.requestFocus();
            // Clearing commentItem makes the next send post a new comment instead of editing the
            // last one chosen.
            commentItem = null;
            sheetDialogComment.show();
        });

        // Runs on the serial executor; its onPostExecute fills commentItems and calls
        // showComments.
        new getComments().execute();
    }

    /**
     * Builds the adapter over commentItems, adds the per-comment menu, and shows the count and,
     * when non-empty, the list.
     */
    private void showComments() {
        txt_count_comment.setText("Comments " + totalComments);
        // The adapter receives the same list object that add, edit and delete change, so a notify
        // call is enough to redraw.
        adapter = new CommentListAdapter(CoursePlayerActivity.this, commentItems);
        adapter.setOnOptionClickListener((view, item) -> {
            PopupMenu popup = new PopupMenu(CoursePlayerActivity.this, view);
            popup.getMenuInflater().inflate(R.menu.menu_comment, popup.getMenu());
            // Own comments offer edit and delete, other people's only report, based on the
            // MY_COMMENT flag.
            if (item.isMyComment()) {
                popup.getMenu().removeItem(R.id.report);
            } else {
                popup.getMenu().removeItem(R.id.edit);
                popup.getMenu().removeItem(R.id.delete);
            }
            popup.show();
            popup.setOnMenuItemClickListener(menuItem -> {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.edit) {
                    // Preloads the text and remembers the item, so the next send updates it
                    // instead of posting.
                    editComment.setText(item.getComment());
                    commentItem = item;
                    sheetDialogComment.show();
                } else if (itemId == R.id.delete) {
                    // The list and the count change at once; deleteComment's reply is not read.
                    commentItems.remove(commentItems.indexOf(item));
                    adapter.notifyDataSetChanged();
                    txt_count_comment.setText("Comments " + --totalComments);
                    Toast.makeText(getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                    new deleteComment().execute(item.getId());
                } else if (itemId == R.id.report) {
                    Toast.makeText(getApplicationContext(), "Reported Successfully", Toast.LENGTH_SHORT).show();
                    new reportComment().execute(item.getId());
                }
                return false;
            });
        });

        // With no comments, the list stays hidden until a comment is posted.
        rv_comments.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            rv_comments.setVisibility(View.VISIBLE);
        }
    }

    private void addUpdateComment(String txtComment) {
        // A null commentItem means a new comment, otherwise the remembered one is updated.
        if (commentItem == null) {
            new newComment().execute(txtComment);
            // The local item has no id, because newComment's reply is not read.
            CommentItem newItem = new CommentItem();
            newItem.setMyComment(true);
            newItem.setName(MainConstant.User_Name);
            newItem.setImage(MainConstant.User_Photo);
            newItem.setComment(txtComment);
            // Date.toString gives the local time in Java's default format.
            newItem.setDate(new Date().toString());
            txt_count_comment.setText("Comments " + ++totalComments);
            // Inserted at the top; notifyItemInserted(0) redraws only that new row.
            commentItems.add(0, newItem);
            adapter.notifyItemInserted(0);
            // Shown here too, as the list stays hidden while it has no comments.
            rv_comments.setVisibility(View.VISIBLE);
        } else {
            new updateComment().execute(commentItem.getId(), txtComment);
            // commentItem is the list's own object, so changing its text changes the entry, and
            // notifyDataSetChanged redraws it.
            int position = commentItems.indexOf(commentItem);
            commentItem.setComment(txtComment);
            commentItems.set(position, commentItem);
            adapter.notifyDataSetChanged();
        }
        // The sheet closes after either path.
        sheetDialogComment.dismiss();
    }

    private void updateWatchTime() {
        // A plain thread sleeps five seconds, then posts a save; since isActive is checked only
        // after each save, one more save can follow a pause.
        Thread thread = new Thread(() -> {
            try {
                while (isActive) {
                    Thread.sleep(5000);
                    // execute() runs on the main thread, where the task reads the position
                    // (ExoPlayer allows no other thread), and queues the save on AsyncTask's
                    // serial executor, so saves happen one at a time.
                    runOnUiThread(() -> new updateWatchedVideo().execute());
                }
            } catch (Exception e) {
                // Any exception, an interrupt included, ends the loop after logging.
                Log.e("TESTANGLE", Objects.requireNonNull(e.getMessage()));
            }
        });
        thread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only ExoPlayer is paused here; the YouTube view receives the lifecycle through the
        // observer added in startPlayer.
        if (!MainConstant.Video_type.equals("YouTube")) {
            exoPlayer.setPlayWhenReady(false);
        }
        // Makes the watch-time loop stop at its next check.
        isActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // Every resume, the first included, starts a new loop thread.
        updateWatchTime();
    }

    @Override
    public void onDestroy() {
        // Releases the player that the current video's type uses.
        if (MainConstant.Video_type.equals("YouTube")) {
            youTubeView.release();
        } else {
            exoPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Loads the current video's author from the local database off the main thread, then fills the
     * author card and wires both PDF buttons.
     */
    private class videoAuthorInfo extends AsyncTask<Void, Void, VideoAuthorTable> {
        @Override
        protected VideoAuthorTable doInBackground(Void... voids) {
            // Video_authorId is read when the task runs, so it belongs to the video current at
            // that moment.
            return database.getVideoAuthor(MainConstant.Video_authorId);
        }

        @Override
        protected void onPostExecute(VideoAuthorTable item) {
            super.onPostExecute(item);
            Glide.with(getApplicationContext())
                    .load(item.getImage())
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(author_image);
            author_name.setText(item.getName());
            // The about text is stored as HTML, and Html.fromHtml turns its tags into styled text.
            author_about.setText(Html.fromHtml(item.getAbout()));
            // Both PDF buttons do nothing until this task has finished and set their listeners.
            btn_pdf.setOnClickListener(view -> {
                // PdfActivity takes the file to show from the static PDF_URL.
                MainConstant.PDF_URL = MainConstant.Video_pdf;
                Intent intent = new Intent(CoursePlayerActivity.this, PdfActivity.class);
                startActivity(intent);
            });
            // Video_pdf and Video_title are read at tap time, so the download always matches the
            // video then playing.
            btn_pdf_download.setOnClickListener(view -> downloadPdf(MainConstant.Video_pdf, MainConstant.Video_title));
        }
    }

    /**
     * Builds the list of videos the player can move to, then wires the suggestion card and, when
     * comments are off, the playlist to switch to one of them.
     */
    private class suggestedVideo extends AsyncTask<Void, Void, List<PackageVideoTable>> {

        @Override
        protected List<PackageVideoTable> doInBackground(Void... voids) {
            // Offline playback offers all offline videos.
            if (MainConstant.PLAYING_OFFLINE) {
                return database.getOfflineVideos();
            } else {
                // A purchased package offers its videos for the current subject that have already
                // started; otherwise only the package's demo videos.
                if (MainConstant.Package_Purchase) {
                    List<PackageVideoTable> list = database.getVideoByPackageAndSubject(MainConstant.Package_Id, MainConstant.Subject_title);
                    List<PackageVideoTable> activeVideos = new ArrayList<>();

                    try {
                        for (PackageVideoTable item : list) {
                            // Parsed with the server's date format; compareTo above 0 means now is
                            // strictly after the start, so a video starting this very moment is
                            // left out.
                            Date startDate = MainConstant.serverDateTimeFormat.parse(item.getStartDate());
                            if (new Date().compareTo(startDate) > 0) activeVideos.add(item);
                        }
                        return activeVideos;
                    } catch (Exception ignored) {
                        return list;
                    }
                } else {
                    return database.getDemoVideos(MainConstant.Package_Id);
                }
            }
        }

        @Override
        protected void onPostExecute(List<PackageVideoTable> items) {
            super.onPostExecute(items);
            // With no video to suggest, the suggestion and the playlist stay as they are.
            if (items.isEmpty()) return;
            // Suggest the video after the current one, wrapping to the first
            int index = 0;
            // With three items and the current video at index 2, index becomes 3, equals size and
            // wraps to 0; if the current video is not in the list, index stays 0 and the first
            // item is suggested.
            for (int i = 0, size = items.size(); i < size; i++) {
                if (items.get(i).getVideoId().equals(MainConstant.Video_id)) {
                    index = i + 1;
                    if (index == size) {
                        index = 0;
                    }
                    break;
                }
            }
            suggested_video_title.setText(items.get(index).getTitle());
            Glide.with(getApplicationContext())
                    .load(items.get(index).getImage())
                    .placeholder(R.drawable.loading)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(suggested_video_img);

            // Copied into a final local so the click lambda can capture it.
            int finalIndex = index;
            suggested_video_layout.setOnClickListener(view -> {
                if (!MainConstant.Video_type.equals("YouTube")) {
                    // Releases the current ExoPlayer before startActivity builds a new one.
                    exoPlayer.release();
                }
                // Overwrites the static video state while keeping the offline flag; startActivity
                // then repeats the setup for the new video.
                MainConstant.setVideoData(items.get(finalIndex), MainConstant.PLAYING_OFFLINE);
                startActivity();
            });

            // The playlist is shown only when comments are off, which covers all offline playback.
            if (!MainConstant.Show_comments) {
                PlayerPlayListAdapter adapter = new PlayerPlayListAdapter(getApplicationContext(), items);
                if (adapter.getItemCount() > 0) {
                    rv_playList.setVisibility(View.VISIBLE);
                    rv_playList.setAdapter(adapter);
                    adapter.setOnItemClickListener(position -> {
                        if (!MainConstant.Video_type.equals("YouTube")) {
                            exoPlayer.release();
                        }
                        MainConstant.setVideoData(items.get(position), MainConstant.PLAYING_OFFLINE);
                        startActivity();
                    });
                }
            }
        }
    }

    /**
     * Static, so a running request keeps no reference to the activity. The reply is not read. The
     * id and the encoded text go into the URL path.
     */
    private static class updateComment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings[0] is the comment id and strings[1] the new text; Uri.encode
                // percent-encodes the text, slashes included, so it stays one path segment.
                return JsonUtils.getJSONString("https://restapi.course-portal.example/Comments/updateComment/" + strings[0] + "/" + Uri.encode(strings[1]));
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * Fetches this video's comments and total count, turns them into CommentItem objects, and
     * shows them through showComments.
     */
    private class getComments extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Video_id is read when the task runs in the background.
                return JsonUtils.getJSONString("https://restapi.course-portal.example/Comments/getComments/" + MainConstant.Video_id);
            } catch (Exception e) {
                // The error message is returned in place of JSON, so parsing fails in
                // onPostExecute and its catch branch runs.
                return e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // An AUTH other than SUCCESS opens the login screen, and parsing then goes on.
                if (!jsonObject.getString("AUTH").equals("SUCCESS")) {
                    Intent intent = new Intent(CoursePlayerActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                JSONArray commentArray = jsonObject.getJSONArray("COMMENTS");
                // The displayed count comes from the server's number, not from the array length.
                totalComments = jsonObject.getInt("TOTAL_COMMENT");
                // A new list replaces any earlier one, and showComments builds a new adapter over
                // it.
                commentItems = new ArrayList<>();
                for (int i = 0, l = commentArray.length(); i < l; i++) {
                    CommentItem commentItem = new CommentItem();
                    JSONObject object = commentArray.getJSONObject(i);
                    commentItem.setId(object.getString("ID"));
                    // MY_COMMENT decides whether the menu offers edit and delete or report.
                    commentItem.setMyComment(object.getBoolean("MY_COMMENT"));
                    commentItem.setName(object.getString("NAME"));
                    commentItem.setImage(object.getString("IMAGE"));
                    commentItem.setComment(object.getString("COMMENT"));
                    commentItem.setDate(object.getString("DATE"));
                    commentItems.add(commentItem);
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

    /**
     * Reports the comment whose id is strings[0]; the reply is ignored.
     */
    private static class reportComment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                return JsonUtils.getJSONString("https://restapi.course-portal.example/Comments/reportComment/" + strings[0]);
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * Posts the encoded text as one path segment for the Video_id current when the task runs; the
     * reply is ignored.
     */
    private static class newComment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                return JsonUtils.getJSONString("https://restapi.course-portal.example/Comments/newComment/" + MainConstant.Video_id + "/" + Uri.encode(strings[0]));
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * Deletes the comment whose id is strings[0] on the server; the list has already changed
     * locally.
     */
    private static class deleteComment extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                return JsonUtils.getJSONString("https://restapi.course-portal.example/Comments/deleteComment/" + strings[0]);
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * integers[0] is the rounded star count from the rating dialog.
     */
    private static class rateVideo extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                return JsonUtils.getJSONString("https://restapi.course-portal.example/VideoRatings/rate/" + MainConstant.Video_id + "/" + integers[0]);
            } catch (Exception e) {
                return e.getLocalizedMessage();
            }
        }
    }

    /**
     * Reads the position on the main thread in onPreExecute, then in the background saves it in
     * whole seconds, only when it has changed, to the database and, when the network is up, to the
     * server.
     */
    private class updateWatchedVideo extends AsyncTask<Void, Void, Void> {
        /**
         * Stays -1 when the position could not be read, and doInBackground then skips the save.
         */
        private long pos = -1;

        @Override
        protected void onPreExecute() {
            try {
                // The tracker gives seconds as a float and is scaled to milliseconds, while
                // ExoPlayer already gives milliseconds; a player not yet ready, such as a null
                // tracker before onReady, throws and leaves -1.
                pos = MainConstant.Video_type.equals("YouTube") ? (long) (youTubePlayerTracker.getCurrentSecond() * 1000) : exoPlayer.getCurrentPosition();
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (pos < 0) return null;
                // Integer division truncates: 12999 ms is saved as 12 seconds.
                int new_watchTime = (int) (pos / 1000L);
                // A paused video keeps the same second, so nothing is written.
                if (new_watchTime != MainConstant.Video_watchTime) {
                    // Video_watchTime is set before the writes, so a failed write is not retried
                    // for that same second.
                    MainConstant.Video_watchTime = new_watchTime;
                    database.updateWatchTime(MainConstant.Package_Id, MainConstant.Video_id, new_watchTime);
                    // The server call is made only when JsonUtils reports a network; the database
                    // write above happens either way.
                    if (JsonUtils.isNetworkAvailable(CoursePlayerActivity.this)) {
                        JsonUtils.getJSONString("https://restapi.course-portal.example/WatchTimes/update/" + MainConstant.Video_id + "/" + new_watchTime);
                    }
                }
            } catch (Exception ignored) {
            }
            return null;
        }
    }
}
