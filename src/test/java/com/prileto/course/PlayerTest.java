/*
 * Drives the course video player end to end under Robolectric: each test reaches
 * CoursePlayerActivity from the student's subject list or the Downloads page, then checks file and
 * YouTube playback, rating, watch time, the lesson PDF or offline playback against the test
 * server's requests and stored rows. player() keeps the built player in a field so the @After step
 * can pause, stop and destroy it and wait out its watch-time thread before the next test starts.
 * Idling the main looper, through playing() or idle(), advances the player's clock and runs posted
 * work between checks.
 */
package com.prileto.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.prileto.R;
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.course.activity.CoursePlayerActivity;
import com.prileto.course.activity.CourseSubjectVideosActivity;
import com.prileto.course.activity.CourseSubjectsActivity;
import com.prileto.main.activity.MainActivity;
import com.prileto.main.activity.PdfActivity;
import com.prileto.stub.Store;
import com.prileto.util.MainConstant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * The video player (CoursePlayerActivity), reached as the app does: the student who owns
 * "Reasoning Masterclass" opens a subject's video list and taps a video. The server keeps a watch
 * time of 2 s for "Coding and decoding" (a 4 s file) and 30 s for "Blood relations" (YouTube).
 */
public class PlayerTest extends CourseTestBase {

    /**
     * Set only by player(); it stays null when a test never opens the player, so leavePlayer
     * returns at once.
     */
    private ActivityController<CoursePlayerActivity> shown;

    /**
     * Chains openSubject, a tap on the title in the subject's video list, and player(); the
     * subject name must be one the subjects list shows.
     */
    private CoursePlayerActivity play(String subject, String title) throws Exception {
        CourseSubjectVideosActivity videos = openSubject(subject);
        tap(videos.findViewById(R.id.rv_subject_video), title);
        return player();
    }

    /** The player the app starts, kept to be left at the end of the test (its watch-time ticks stop). */
    private CoursePlayerActivity player() {
        // waitForStart yields the intent the app started, not a running screen; the class check
        // guards against a different screen being started.
        Intent intent = waitForStart("the player");
        assertEquals(CoursePlayerActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so the player is already
        // preparing its first video when it is returned.
        shown = Robolectric.buildActivity(CoursePlayerActivity.class, intent).setup();
        return shown.get();
    }

    /**
     * Leaves the player. Its watch-time thread ends after one more tick (up to 5 s later), which
     * is let run here, so that it writes nothing into the next test's video.
     */
    @After
    public void leavePlayer() throws Exception {
        if (shown == null) return;
        // Pause, stop and destroy run in the order the system would use when leaving the screen.
        shown.pause().stop().destroy();
        // 5200 ms covers the up to 5 s until the last tick plus a 200 ms margin; it is a real
        // sleep because that thread runs off the shadowed main looper.
        Thread.sleep(5200);
        // Runs whatever the ended thread posted to the main looper before the next test starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Lets the device's clock run 100 ms, which the player's position follows. */
    private static boolean playing() {
        // Always returns true so it can open a && chain inside a wait condition, advancing the
        // clock once per poll before the real check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private static ExoPlayer exo(CoursePlayerActivity player) {
        // File videos play through this ExoPlayer; YouTube videos use youtube_view instead and
        // leave this view hidden.
        return (ExoPlayer) ((StyledPlayerView) player.findViewById(R.id.player)).getPlayer();
    }

    /** The student's row of a server table for the video, or null. */
    private JSONObject stored(String table, String videoId) {
        // Rows for the same video can belong to other students; only the row whose STUDENT_ID
        // reads "2" is taken, compared as a string through optString.
        for (JSONObject row : server.store.where(table, "VIDEO_ID", videoId)) {
            if ("2".equals(row.optString("STUDENT_ID"))) return row;
        }
        return null;
    }

    @Test
    public void fileVideoPlaysFromItsSavedSecondWithItsTitleAndSpeeds() throws Exception {
        server.fileBytesPerSecond = 200;
        CoursePlayerActivity player = play("Verbal Reasoning", "Coding and decoding");
        ExoPlayer exo = exo(player);
        long start = exo.getCurrentPosition();
        // The saved watch time is 2 s, so the position starts at 2000 ms; the 500 ms of slack
        // allows for clock time that ran while the screen was set up.
        assertTrue("starts at the saved 2 s: " + start, start >= 2000 && start < 2500);
        // Tracks exist only once the source is prepared, so the manifest and format checks below
        // wait for them.
        waitUntil("the tracks", () -> !exo.getCurrentTracks().isEmpty());
        // A progressive source: the file itself is fetched and read, with no manifest.
        assertNull(exo.getCurrentManifest());
        assertTrue(server.requests.contains("GET /file/videos/reasoning-coding.wav"));
        // The first track group's first format reports raw audio, which is how a .wav file
        // decodes.
        assertEquals("audio/raw", exo.getCurrentTracks().getGroups().get(0).getTrackFormat(0).sampleMimeType);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player).getVisibility());
        // The same title appears twice: in the player view's controls and on the screen below the
        // player.
        assertEquals("Coding and decoding", text(player.findViewById(R.id.player), R.id.video_title));
        assertEquals("Coding and decoding", text(player.getWindow().getDecorView(), R.id.txt_videoTitle));

        player.findViewById(R.id.player_menu).performClick();
        // The latest dialog shown after the menu tap is taken as the speed sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.speed_150).performClick();
        // Picking speed_150 sets the speed to exactly 1.5 and also dismisses the sheet.
        assertEquals(1.5f, exo.getPlaybackParameters().speed, 0f);
        assertTrue(!sheet.isShowing());
    }

    @Test
    public void youTubeVideoLoadsInTheYouTubeViewAtItsSavedSecond() throws Exception {
        CoursePlayerActivity player = play("Verbal Reasoning", "Blood relations");
        assertEquals(View.VISIBLE, player.findViewById(R.id.youtube_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player).getVisibility());
        // The last call loaded into the page carries the video id and the saved 30 s watch time as
        // a float.
        assertEquals("javascript:loadVideo('blood-relations-01',30.0)", youTubePage(player).getLastLoadedUrl());
    }

    @Test
    public void youTubeVideoLeftForAFileIsPausedAndGoesFullscreenAgainWhenPickedAgain() throws Exception {
        CoursePlayerActivity player = play("Verbal Reasoning", "Blood relations");
        ShadowWebView web = youTubePage(player);
        View screen = player.getWindow().getDecorView();
        // The suggestion after "Blood relations" is "Analogy: the basics", a file video, so
        // picking it swaps to the ExoPlayer view.
        waitUntil("the next video", () -> text(screen, R.id.suggested_video_title).equals("Analogy: the basics"));
        player.findViewById(R.id.suggested_video_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.player).getVisibility());
        // Switching to a file leaves pauseVideo as the page's last call rather than another load.
        assertEquals("the hidden video is paused", "javascript:pauseVideo()", web.getLastLoadedUrl());

        tap(player.findViewById(R.id.rv_playList), "Blood relations");
        // The page enters fullscreen, leaves it and enters it again, each time with a new view.
        WebChromeClient page = web.getWebChromeClient();
        ViewGroup container = player.findViewById(R.id.full_screen_youtube_container);
        // The views and no-op callbacks stand in for the page's fullscreen requests; the show,
        // hide, show sequence checks that the first view was removed, leaving only the second in
        // the container.
        page.onShowCustomView(new View(player), () -> { });
        page.onHideCustomView();
        View again = new View(player);
        page.onShowCustomView(again, () -> { });
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertSame(again, container.getChildAt(0));
    }

    /**
     * The YouTube view's page, which it loads once the network is reported available, with its
     * first video loaded. The iframe page cannot run here: its bridge reports ready as the page
     * would.
     */
    private ShadowWebView youTubePage(CoursePlayerActivity player) {
        // Calling each registered network callback with the active network mimics the network
        // coming up, which makes the YouTube view load its page.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onAvailable(network.getActiveNetwork());
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The WebView sits somewhere inside youtube_view, so webView searches its view tree.
        ShadowWebView web = shadowOf(webView(player.findViewById(R.id.youtube_view)));
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) web.getJavascriptInterface("YouTubePlayerBridge");
        // After both bridge events the view issues its first loadVideo call, which the wait below
        // looks for.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // String.valueOf turns a still-null last URL into "null", so contains never throws before
        // the first load.
        waitUntil("the video", () -> String.valueOf(web.getLastLoadedUrl()).contains("loadVideo("));
        return web;
    }

    private static WebView webView(View view) {
        // Depth-first: the view itself, then each child in order; the first WebView met is
        // returned, or null when the tree has none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void ratingIsStoredAndTheCoursesNextSyncBringsItBack() throws Exception {
        CoursePlayerActivity player = play("Verbal Reasoning", "Coding and decoding");
        // The value under PACKAGE_VIDEO_7 is the course's last sync time; waiting until
        // Store.now() passes it places the rating's change after that sync.
        long synced = Long.parseLong(db(() -> database().getKeyValue("PACKAGE_VIDEO_7")));
        waitUntil("a later second than the sync", () -> Store.now() > synced);
        player.findViewById(R.id.layout_rating).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        // The positive button sends the rating for video 72, the played "Coding and decoding", to
        // the server.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the stored rating", () -> stored("video_ratings", "72") != null);
        assertEquals(4, stored("video_ratings", "72").optInt("RATING"));
        assertTrue(server.requests.contains("GET /VideoRatings/rate/72/4"));

        // The next visit of the course (as its My Courses row starts it) syncs what changed since.
        launch(new Intent(app, CourseSubjectsActivity.class));
        // db throws a checked Exception, so the lambda wraps it in a RuntimeException to fit the
        // condition's functional type.
        waitUntil("the synced rating", () -> {
            try {
                return db(() -> database().getVideoById("72")).getMyRating() == 4;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The sync request ends with the earlier sync time read above.
        assertTrue(server.requests.contains("GET /Packages/videos/7/" + synced));
    }

    @Test
    public void watchTimeIsSavedAndSentEveryFiveSeconds() throws Exception {
        play("Verbal Reasoning", "Coding and decoding");
        // The tick saves the position (in seconds) past the saved 2 s, locally and on the server.
        waitUntil("the sent watch time", () -> playing() && stored("watch_times", "72").optInt("WATCH_TIME") > 2);
        // The value is whole seconds; the local record may be ahead of it because ticks keep
        // saving after the server row is read.
        int sent = stored("watch_times", "72").optInt("WATCH_TIME");
        assertTrue(server.requests.contains("GET /WatchTimes/update/72/" + sent));
        assertTrue(db(() -> database().getVideoById("72")).getWatch_time() >= sent);
    }

    @Test
    public void lessonPdfOpensInTheViewerAndDownloadsWithANotification() throws Exception {
        CoursePlayerActivity player = play("Verbal Reasoning", "Coding and decoding");
        // Waits for the screen's details to load before using its PDF buttons.
        waitUntil("the author", () -> text(player.getWindow().getDecorView(), R.id.author_name).length() > 0);
        player.findViewById(R.id.btn_pdf).performClick();
        assertEquals(PdfActivity.class.getName(), waitForStart("the PDF viewer").getComponent().getClassName());
        // The player leaves the lesson PDF's address in this static field, which the viewer reads.
        assertEquals("https://portal.example/file/pdf/reasoning-coding.pdf", MainConstant.PDF_URL);

        // Granted before the click so that the download may post its notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowContentResolver resolver = shadowOf(player.getContentResolver());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The first row of the Downloads collection: the file's bytes land here.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), file);
        player.findViewById(R.id.btn_pdf_download).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, the PDF download's.
        waitUntil("the notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("PDF_DOWNLOAD", notification.getChannelId());
        assertEquals("Coding and decoding", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(server.requests.contains("GET /file/pdf/reasoning-coding.pdf"));
        // The bytes written to the registered stream must equal the file the server serves from
        // its data folder.
        assertArrayEquals(Files.readAllBytes(new File(Store.DATA, "files/file/pdf/reasoning-coding.pdf").toPath()), file.toByteArray());
        // The first insert is the Downloads row; the title "Coding and decoding" becomes the name
        // "Coding_and_decoding.pdf", with spaces turned into underscores.
        ContentValues saved = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        assertEquals("Coding_and_decoding.pdf", saved.getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertEquals("Download", saved.getAsString(MediaStore.Downloads.RELATIVE_PATH));
    }

    @Test
    public void nextVideoAndPlaylistPlayInTheSameScreen() throws Exception {
        CoursePlayerActivity player = play("Verbal Reasoning", "Coding and decoding");
        View screen = player.getWindow().getDecorView();
        waitUntil("the next video", () -> text(screen, R.id.suggested_video_title).equals("Blood relations"));
        // The suggestion swaps the content in the same screen: title, and YouTube view in place of
        // the file player.
        player.findViewById(R.id.suggested_video_layout).performClick();
        assertEquals("Blood relations", text(screen, R.id.txt_videoTitle));
        assertEquals(View.VISIBLE, player.findViewById(R.id.youtube_view).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player).getVisibility());

        // The playlist fills in asynchronously, so the row is waited for before the tap.
        waitUntil("the playlist", () -> find(player.findViewById(R.id.rv_playList), "Analogy: the basics") != null);
        tap(player.findViewById(R.id.rv_playList), "Analogy: the basics");
        assertEquals("Analogy: the basics", text(screen, R.id.txt_videoTitle));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player).getVisibility());
        // The media item's URI shows ExoPlayer got the tapped file video.
        assertEquals("https://portal.example/file/videos/reasoning-analogy.wav",
                exo(player).getCurrentMediaItem().localConfiguration.uri.toString());
        // nextStarted returning null shows no screen start was requested for any of these
        // switches.
        assertNull("no new screen", nextStarted());
    }

    @Test
    public void downloadedVideoPlaysOfflineFromTheDownloadCache() throws Exception {
        CourseSubjectVideosActivity videos = openSubject("Verbal Reasoning");
        View list = videos.findViewById(R.id.rv_subject_video);
        // btn_download starts the download, and btn_play showing marks it done; waitFor is used so
        // the download service's commands get delivered meanwhile.
        row(list, "Analogy: the basics").findViewById(R.id.btn_download).performClick();
        waitFor("the download", () -> row(list, "Analogy: the basics").findViewById(R.id.btn_play).getVisibility() == View.VISIBLE);
        // Counts the file's GET requests so far, the baseline for the final check.
        long fetched = server.requests.stream().filter(r -> r.equals("GET /file/videos/reasoning-analogy.wav")).count();
        videos.finish();
        // The video is edited on the server, and the course's details screen syncs it, as the Courses page opens it.
        Thread.sleep(1000);
        // Marking video 71 modified gives the details screen's sync a change to apply to the
        // downloaded video.
        server.store.find("package_videos", "VIDEO_ID", "71").put("MODIFIED", Store.now());
        // Sets course 7 as the one the details screen opens and syncs.
        MainConstant.setPackageData(db(() -> database().getPackage("7")));
        launch(new Intent(app, CourseDetailsActivity.class));
        waitForLoads("the details' sync");
        View again = openSubject("Verbal Reasoning").findViewById(R.id.rv_subject_video);
        // The play button still shows after the sync, so the edit kept the video's downloaded
        // state.
        assertEquals(View.VISIBLE, row(again, "Analogy: the basics").findViewById(R.id.btn_play).getVisibility());

        MainActivity main = openPage(R.id.nav_download);
        waitUntil("the downloaded video", () -> find(page(main), "Analogy: the basics") != null);
        tap(page(main), "Analogy: the basics");
        CoursePlayerActivity player = player();
        // The player took the offline path for a video opened from the Downloads page.
        assertTrue(MainConstant.PLAYING_OFFLINE);
        ExoPlayer exo = exo(player);
        // && binds tighter than ||, so the wait ends once the clock has run and the position
        // moved, or at once on a player error.
        waitUntil("the video playing", () -> playing() && exo.getCurrentPosition() > 0 || exo.getPlayerError() != null);
        assertNull(exo.getPlayerError());
        // The 4000 ms duration is the full 4 s file, read from the downloaded copy.
        assertEquals(4000, exo.getDuration());
        // An unchanged request count shows playback read the download cache, not the server.
        assertEquals("nothing fetched again", fetched,
                server.requests.stream().filter(r -> r.equals("GET /file/videos/reasoning-analogy.wav")).count());
    }
}
