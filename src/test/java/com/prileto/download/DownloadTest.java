package com.prileto.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.prileto.R;
import com.prileto.course.CourseTestBase;
import com.prileto.course.activity.CoursePlayerActivity;
import com.prileto.course.activity.CourseSubjectVideosActivity;
import com.prileto.course.utils.CoursePlayerUtils;
import com.prileto.course.utils.DownloadTracker;
import com.prileto.database.tables.DownloadTable;
import com.prileto.download.fragment.DownloadInProgressFragment;
import com.prileto.util.MainConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * My Downloads (issue 7): the videos downloading and downloaded, from the app's start as the
 * student who owns "Reasoning Masterclass". Downloads are started on the course's subject videos.
 */
public class DownloadTest extends CourseTestBase {

    private static final String MIRROR = "https://portal.example/file/videos/reasoning-mirror.wav";

    /** Downloads these videos of the subject, waits until they are downloaded, and leaves. */
    private void download(String subject, String... titles) throws Exception {
        CourseSubjectVideosActivity videos = openSubject(subject);
        View list = videos.findViewById(R.id.rv_subject_video);
        for (String title : titles) row(list, title).findViewById(R.id.btn_download).performClick();
        for (String title : titles) {
            waitFor(title + " downloaded", () -> row(list, title).findViewById(R.id.btn_play).getVisibility() == View.VISIBLE);
        }
        videos.finish();
    }

    /** My Downloads, on the given tab (0 downloaded, 1 in progress). */
    private View downloads(int tab) throws Exception {
        openPage(R.id.nav_download);
        ((ViewPager) main.findViewById(R.id.myViewPager)).setCurrentItem(tab);
        waitUntil("the tab", () -> "My Downloads".equals(title(main)));
        return main.findViewById(tab == 0 ? R.id.rv_downloaded : R.id.rv_in_progress);
    }

    /** Keeps a download of course 7 with this title and status in the database, as the tracker does. */
    private void keep(String title, String status) throws Exception {
        DownloadTable row = new DownloadTable();
        row.setId(title);
        row.setTitle(title);
        row.setUrl("https://portal.example/file/videos/" + title.replace(' ', '-') + ".wav");
        row.setCourse_id("7");
        row.setDownload_status(status);
        db(() -> { database().addNewDownload(row); return null; });
    }

    /** Whether a thread polls a download for the In progress page. */
    private static boolean polling() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(DownloadInProgressFragment.class.getName()));
    }

    /** Scrolls the list to its last row and long-presses the row with this title. */
    private void scrollAndPress(View list, String title) {
        ((RecyclerView) list).scrollToPosition(items(list) - 1);
        waitUntil("the last rows", () -> row(list, title) != null);
        row(list, title).performLongClick();
    }

    /** Like waitFor, moving the clock by a millisecond each time the condition does not hold yet. */
    private void waitFrameByFrame(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            return false;
        });
    }

    /**
     * Resumes this paused download and lets it finish while the main thread waits: the main
     * thread hears of it at the next idle, and the page's polls find it finished. waitFor idles
     * the main looper once before it hands the resume to the download service; that idle is part
     * of the timing (handing it over directly caught the fault before its mend less often).
     */
    private void finishUnheard(String url) throws Exception {
        CoursePlayerUtils.getDownloadTracker(app).resumeVideo(Uri.parse(url));
        waitFor("the download service", () -> true);
        DownloadIndex index = CoursePlayerUtils.getDownloadManager(app).getDownloadIndex();
        long end = System.currentTimeMillis() + 20000;
        while (index.getDownload(url).state != Download.STATE_COMPLETED) {
            assertTrue("Timed out waiting for " + url, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private int requests(String path) {
        synchronized (server.requests) {
            return (int) server.requests.stream().filter(path::equals).count();
        }
    }

    @Test
    public void inProgressShowsPercentPauseResumeQueuedAndRetryAndLetsFinishedOnesGo() throws Exception {
        server.fileBytesPerSecond = 4000;
        CourseSubjectVideosActivity videos = openSubject("Non-Verbal Reasoning");
        View subject = videos.findViewById(R.id.rv_subject_video);
        row(subject, "Mirror images").findViewById(R.id.btn_download).performClick();
        waitFor("the download", () -> status(subject, "Mirror images", R.id.txt_status).startsWith("Downloading"));
        // The downloads are held (as the system may), and retried at most once.
        DownloadManager manager = CoursePlayerUtils.getDownloadManager(app);
        manager.pauseDownloads();
        manager.setMinRetryCount(0);
        row(subject, "Paper folding").findViewById(R.id.btn_download).performClick();
        waitFor("both queued", () -> "Download in Queue".equals(status(subject, "Mirror images", R.id.txt_status))
                && "Download in Queue".equals(status(subject, "Paper folding", R.id.txt_status)));
        videos.finish();

        View list = downloads(1);
        waitUntil("the queued rows", () -> "Download in Queue".equals(status(list, "Mirror images", R.id.download_status)));
        row(list, "Mirror images").findViewById(R.id.RL_queued).performClick();
        waitFor("a percent", () -> status(list, "Mirror images", R.id.download_status).matches("Downloading\\.\\.\\. [1-9]\\d?%"));
        // The other one's file is not on the server.
        waitFor("the failure", () -> "Download Failed".equals(status(list, "Paper folding", R.id.download_status)));

        row(list, "Mirror images").findViewById(R.id.RL_downloading).performClick();
        waitFor("the pause", () -> "Download Paused".equals(status(list, "Mirror images", R.id.download_status)));
        int tries = requests("GET /file/videos/reasoning-paper-folding.wav");
        row(list, "Paper folding").findViewById(R.id.RL_error).performClick();
        waitFor("the retry", () -> requests("GET /file/videos/reasoning-paper-folding.wav") > tries);

        server.fileBytesPerSecond = 0;
        row(list, "Mirror images").findViewById(R.id.RL_paused).performClick();
        waitFor("the finished one to leave", () -> row(list, "Mirror images") == null);
        // The retried one stays listed.
        assertEquals(View.VISIBLE, row(list, "Paper folding").getVisibility());
        assertEquals("DOWNLOADED", db(() -> database().getDownloadedVideos()).get(0).getDownload_status());
    }

    @Test
    public void inProgressRowsStayRightWhenScrolledOrWhenOneFinishesAndPollingEndsWithThePage() throws Exception {
        // More rows than fit: ten paused downloads before the one running, two after it.
        for (int i = 1; i <= 10; i++) keep("Paused " + i, "PAUSED");
        server.fileBytesPerSecond = 200;
        CourseSubjectVideosActivity videos = openSubject("Non-Verbal Reasoning");
        View subject = videos.findViewById(R.id.rv_subject_video);
        row(subject, "Mirror images").findViewById(R.id.btn_download).performClick();
        waitFor("the download", () -> status(subject, "Mirror images", R.id.txt_status).startsWith("Downloading"));
        videos.finish();
        keep("Paused 11", "PAUSED");
        keep("Paused 12", "PAUSED");

        // The download changes (paused and resumed) before the page's list has loaded.
        DownloadTracker tracker = CoursePlayerUtils.getDownloadTracker(app);
        Uri mirror = Uri.parse(MIRROR);
        holdLoads();
        downloads(1);
        tracker.pauseVideo(mirror);
        waitFor("the pause", () -> "PAUSED".equals(tracker.downloadStatus(mirror)));
        tracker.resumeVideo(mirror);
        waitFor("the resume", () -> "DOWNLOADING".equals(tracker.downloadStatus(mirror)));
        releaseLoads();
        waitForLoads("the lists");
        assertTrue(polling());

        // Leaving the page ends its polling; coming back starts it again.
        openPage(R.id.nav_course);
        waitForLoads("the courses");
        waitUntil("the polling to end", () -> !polling());
        View list = downloads(1);
        waitForLoads("the lists");
        assertTrue(polling());

        // The download finishes while the dialog of a row after it is open, the list scrolled.
        scrollAndPress(list, "Paused 11");
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.delete).getRootView();
        server.fileBytesPerSecond = 0;
        waitFor("the finished one to leave", () -> items(list) == 12);
        sheet.findViewById(R.id.delete).performClick();
        waitUntil("the row to go", () -> row(list, "Paused 11") == null);
        assertNotNull(row(list, "Paused 12"));
    }

    @Test
    public void twoDownloadsFinishingTogetherBothLeaveTheInProgressPage() throws Exception {
        server.fileBytesPerSecond = 200;
        String[] titles = {"Coding and decoding", "Analogy: the basics"};
        CourseSubjectVideosActivity videos = openSubject("Verbal Reasoning");
        View subject = videos.findViewById(R.id.rv_subject_video);
        for (String title : titles) row(subject, title).findViewById(R.id.btn_download).performClick();
        videos.finish();
        View list = downloads(1);
        for (String title : titles) {
            waitFor(title + " downloading", () -> status(list, title, R.id.download_status).startsWith("Downloading"));
            row(list, title).findViewById(R.id.RL_downloading).performClick();
            waitFor(title + " paused", () -> "Download Paused".equals(status(list, title, R.id.download_status)));
        }

        // Frames run only when the test moves the clock, a millisecond at a time. The first one
        // finishes, and the list lays out once, its rows starting to move; then the second one
        // finishes.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        server.fileBytesPerSecond = 0;
        finishUnheard("https://portal.example/file/videos/reasoning-coding.wav");
        waitFrameByFrame("the first to leave", () -> items(list) == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        finishUnheard("https://portal.example/file/videos/reasoning-analogy.wav");
        waitFrameByFrame("the second to leave", () -> items(list) == 0);
        // The rows' animations end.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("rows left on the page", 0, ((RecyclerView) list).getChildCount());
    }

    @Test
    public void downloadedVideosPlayOfflineWhileTheirCourseIsOwned() throws Exception {
        download("Non-Verbal Reasoning", "Mirror images");
        // A video kept from a course the student does not own (any more).
        DownloadTable old = new DownloadTable();
        old.setId("13");
        old.setTitle("Economy basics");
        old.setUrl("https://portal.example/file/videos/jssc-economy.wav");
        old.setCourse_id("1");
        old.setCourse_name("JSSC CGL Complete Video Course");
        old.setExpiry_date("2024-12-31");
        old.setDownload_progress(100);
        old.setDownload_status("DOWNLOADED");
        db(() -> { database().addNewDownload(old); return null; });

        View list = downloads(0);
        waitUntil("both rows", () -> row(list, "Mirror images") != null && row(list, "Economy basics") != null);
        assertTrue(shows(row(list, "Mirror images"), "Reasoning Masterclass"));

        row(list, "Mirror images").performClick();
        assertEquals(CoursePlayerActivity.class.getName(), waitForStart("the player").getComponent().getClassName());
        assertTrue(MainConstant.PLAYING_OFFLINE);
        assertEquals("74", MainConstant.Video_id);

        row(list, "Economy basics").performClick();
        waitUntil("the warning", () -> ShadowDialog.getLatestDialog() != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(shows(warning.getWindow().getDecorView(), "Course has been expired or not purchased by this Account"));

        // A video tapped as the page is left opens nothing.
        holdLoads();
        row(list, "Mirror images").performClick();
        openPage(R.id.nav_course);
        releaseLoads();
        waitForLoads("the check");
        assertNull(nextStarted());
    }

    @Test
    public void longPressShowsSizeAndExpiryAndPlaysOrDeletes() throws Exception {
        download("Non-Verbal Reasoning", "Mirror images");
        View list = downloads(0);
        waitUntil("the row", () -> row(list, "Mirror images") != null);

        row(list, "Mirror images").performLongClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.download_data).getRootView();
        assertTrue(shows(sheet, "Expire On : 2099-12-31"));
        assertTrue(shows(sheet, "Size 32 kB"));
        sheet.findViewById(R.id.play).performClick();
        assertEquals(CoursePlayerActivity.class.getName(), waitForStart("the player").getComponent().getClassName());

        row(list, "Mirror images").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitFor("the file to go", () -> "NOT_DOWNLOADED".equals(CoursePlayerUtils.getDownloadTracker(app).downloadStatus(Uri.parse(MIRROR))));
        waitUntil("the row to go", () -> row(list, "Mirror images") == null);
        assertTrue(db(() -> database().getDownloadedVideos()).isEmpty());
    }

    @Test
    public void aScrolledListDeletesThePressedRowAndShowsNoneOnceAllAreGone() throws Exception {
        for (int i = 1; i <= 12; i++) keep("Kept " + i, "DOWNLOADED");
        View list = downloads(0);
        waitUntil("the rows", () -> row(list, "Kept 1") != null);
        // The page loads its list twice (on create and on resume); a later adapter starts at the top.
        waitForLoads("both loads");
        scrollAndPress(list, "Kept 12");
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        waitUntil("the row to go", () -> row(list, "Kept 12") == null);
        assertNotNull(row(list, "Kept 11"));

        // The others are deleted elsewhere; the tab shows none when it shows again.
        db(() -> { for (DownloadTable row : database().getDownloadedVideos()) database().deleteDownload(row.getUrl()); return null; });
        ViewPager tabs = main.findViewById(R.id.myViewPager);
        tabs.setCurrentItem(1);
        waitForLoads("the other tab");
        tabs.setCurrentItem(0);
        waitForLoads("the reload");
        assertTrue(shows(page(main), app.getString(R.string.download_none_downloaded)));
        assertFalse(shows(page(main), "Kept"));
    }
}
