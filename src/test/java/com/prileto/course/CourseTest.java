/*
 * Checks video courses against the stub server and the app's database: the Courses page and its
 * view-all pages, a course's details tabs and the later sync that fetches only changes, cart and
 * share, demo and locked videos, a bought course's subjects and video states, and file downloads
 * with pause and resume. Navigation and row lookups come from CourseTestBase helpers such as
 * openPage, openSubject, tap, row and status. What the player is given is checked through the
 * static values the app sets in MainConstant (video id, address, offline flag). Tests that leave a
 * page mid-load hold AsyncTasks with holdLoads, release them once the page is gone, and then wait
 * for them to end.
 */
package com.prileto.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.prileto.R;
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.course.activity.CoursePlayerActivity;
import com.prileto.course.activity.CourseSubjectVideosActivity;
import com.prileto.course.utils.CoursePlayerUtils;
import com.prileto.database.tables.DownloadTable;
import com.prileto.main.activity.CheckoutActivity;
import com.prileto.main.activity.MainActivity;
import com.prileto.stub.Store;
import com.prileto.util.MainConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** Video courses (issue 5): the Courses page, a course's details, a bought course's videos, downloads. */
public class CourseTest extends CourseTestBase {

    /**
     * Waits for the course to show on the Courses page, taps it and returns the details activity
     * the tap starts.
     */
    private CourseDetailsActivity openDetails(MainActivity main, String course) throws Exception {
        waitUntil("the popular courses", () -> shows(page(main), course));
        tap(page(main), course);
        return follow(CourseDetailsActivity.class);
    }

    /**
     * The window's whole view tree, so checks see the pager's tabs as well as the header above
     * them.
     */
    private static View screen(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void coursesPageListsMyAndPopularCoursesWithViewAll() throws Exception {
        MainActivity main = openPage(R.id.nav_course);
        waitUntil("both lists", () -> shows(page(main), "Reasoning Masterclass") && shows(page(main), "Jharkhand GK Free Video Series"));
        assertEquals("Courses", title(main));
        // The seed has one bought course and six in the popular list.
        assertEquals(1, items(main.findViewById(R.id.rv_myCourse)));
        assertEquals(6, items(main.findViewById(R.id.rv_allCourse)));
        assertTrue(shows(page(main), "45 Videos"));

        main.findViewById(R.id.view_all_myCourse).performClick();
        waitUntil("My Courses", () -> "My Courses".equals(title(main)) && items(main.findViewById(R.id.rv_myCourse)) == 1);
        main.onBackPressed();
        waitUntil("Courses again", () -> "Courses".equals(title(main)));
        // The Courses page reloads after Back; those loads must end before the next view-all
        // click, so the click does not overlap them.
        waitForLoads("the courses' lists");
        main.findViewById(R.id.view_all_allCourse).performClick();
        waitUntil("All Courses", () -> "All Courses".equals(title(main)) && items(main.findViewById(R.id.rv_myAllCourse)) == 6);
    }

    @Test
    public void theCoursesPagesCanBeLeftWhileTheyLoad() throws Exception {
        MainActivity main = openPage(R.id.nav_course);
        waitUntil("both lists", () -> shows(page(main), "Reasoning Masterclass") && shows(page(main), "Jharkhand GK Free Video Series"));
        waitForLoads("the courses' lists");
        // Each page's load is held until the page is gone.
        holdLoads();
        main.findViewById(R.id.view_all_allCourse).performClick();
        waitUntil("All Courses", () -> "All Courses".equals(title(main)));
        main.onBackPressed();
        waitUntil("Courses again", () -> "Courses".equals(title(main)));
        main.findViewById(R.id.view_all_myCourse).performClick();
        waitUntil("My Courses", () -> "My Courses".equals(title(main)));
        main.onBackPressed();
        waitUntil("Courses again", () -> "Courses".equals(title(main)));
        // Back from Courses reaches Home, and only then are the held loads of the pages left
        // behind released.
        main.onBackPressed();
        waitUntil("Home", () -> "Home".equals(title(main)));
        releaseLoads();
        waitForLoads("the pages' loads");
    }

    @Test
    public void detailsOfACourseNotBoughtFillTheirTabsThenSyncOnlyChanges() throws Exception {
        MainActivity main = openPage(R.id.nav_course);
        CourseDetailsActivity details = openDetails(main, "JSSC CGL Complete Video Course");
        assertTrue(shows(screen(details), "INR 999/-"));
        // The tabs fill only after the details sync with the server, so the validity and a video's
        // title are awaited together.
        waitUntil("the tabs after the sync", () -> shows(screen(details), "Validity: 365 Days")
                && shows(screen(details), "Rivers of Jharkhand"));
        assertTrue(shows(screen(details), "120 Videos"));
        assertTrue(shows(screen(details), "Every subject of the JSSC CGL syllabus in recorded and live classes."));
        assertTrue(server.requests.contains("GET /Packages/videos/1"));
        ((ViewPager) details.findViewById(R.id.myViewPager)).setCurrentItem(2);
        waitUntil("the schedule", () -> shows(screen(details), "General Studies") && shows(screen(details), "Mathematics"));

        // A video withdrawn on the server after this visit is gone after the next one.
        Thread.sleep(1100);
        // The pause before this puts the withdrawal's modification time after the first sync's
        // time. Withdrawing video 104 must leave package 1 with no Mathematics videos once the
        // next sync has run.
        server.store.find("package_videos", "ID", "104").put("DELETED", true).put("MODIFIED", Store.now());
        details.finish();
        openDetails(main, "JSSC CGL Complete Video Course");
        // The key stored by the first visit must exist; the second visit asks only for changes, a
        // request with a number after the package id, e.g. GET /Packages/videos/1/ followed by
        // digits.
        String since = db(() -> database().getKeyValue("PACKAGE_VIDEO_1"));
        waitUntil("the delta sync", () -> server.requests.stream().anyMatch(r -> r.matches("GET /Packages/videos/1/\\d+")));
        waitUntil("the withdrawn video to go", () -> {
            try {
                return db(() -> database().getVideoByPackageAndSubject("1", "Mathematics")).isEmpty();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The full list was requested once in all, so the second visit used the changes request
        // alone.
        assertEquals(1, server.requests.stream().filter(r -> r.equals("GET /Packages/videos/1")).count());
        assertNotNull(since);
    }

    @Test
    public void detailsCanBeClosedWhileTheirTabsLoad() throws Exception {
        MainActivity main = openPage(R.id.nav_course);
        CourseDetailsActivity details = openDetails(main, "JSSC CGL Complete Video Course");
        waitUntil("the tabs after the sync", () -> shows(screen(details), "Indian Constitution: an overview"));
        waitForLoads("the sync");
        details.finish();
        // Again, with the videos stored: the tabs' loads (Schedule's too) are held until it closes.
        holdLoads();
        tap(page(main), "JSSC CGL Complete Video Course");
        CourseDetailsActivity again = follow(CourseDetailsActivity.class);
        ((ViewPager) again.findViewById(R.id.myViewPager)).setCurrentItem(2);
        // Idling the main looper lets the pager build the schedule tab and start its load before
        // the activity is destroyed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        destroy(again);
        releaseLoads();
        waitForLoads("the closed page's loads");
    }

    @Test
    public void addToCartThenGoToCart() throws Exception {
        CourseDetailsActivity details = openDetails(openPage(R.id.nav_course), "BPSC Prelims Video Course");
        Button buy = details.findViewById(R.id.buyNow);
        waitUntil("the button", () -> "Add to Cart".contentEquals(buy.getText()));
        buy.performClick();
        // The label changes at once on the click, while the cart row is inserted in the
        // background, so the row and then the toast are awaited.
        assertEquals("Go to Cart", buy.getText().toString());
        waitUntil("the cart row", () -> {
            try {
                return db(() -> database().checkCart("3")) == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitUntil("the toast", () -> "Package added to cart : GO TO CART".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap on the same button now opens the cart instead of adding again.
        buy.performClick();
        assertEquals(CheckoutActivity.class.getName(), waitForStart("the cart").getComponent().getClassName());
    }

    @Test
    public void shareSendsTheTextAndTheImage() throws Exception {
        CourseDetailsActivity details = openDetails(openPage(R.id.nav_course), "JSSC CGL Complete Video Course");
        ImageView image = details.findViewById(R.id.courseImage);
        waitUntil("the course image", () -> image.getDrawable() instanceof BitmapDrawable);
        // The media store keeps the image as its row 1.
        ContentResolver media = details.getContentResolver();
        // The share inserts the image into the media store; setting the next id to 1 and
        // registering row 1 captures the bytes written there.
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shadowOf(media).setNextDatabaseIdForInserts(1);
        shadowOf(media).registerOutputStream(row, jpeg);
        details.findViewById(R.id.share).performClick();
        Intent chooser = waitForStart("the chooser");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("JSSC CGL Complete Video Course"));
        assertTrue(text, text.contains("Every subject of the JSSC CGL syllabus"));
        assertTrue(text, text.matches("(?s).*https://portal\\.example/app/Packages/View/1/\\d+"));
        // The intent carries the stored row as its stream, and some bytes were written into it.
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(jpeg.size() > 0);
    }

    @Test
    public void shareOfABoughtCourseSendsTheTextAloneWhenTheImageCannotBeStored() throws Exception {
        // Finishing the subject's video list leaves the bought course's screen, subjects, on top.
        openSubject("Verbal Reasoning").finish();
        ImageView image = subjects.findViewById(R.id.courseImage);
        waitUntil("the course image", () -> image.getDrawable() instanceof BitmapDrawable);
        // With the image's insert refused, the share falls back to plain text with no stream.
        mediaStoreRefusesNextImage(subjects);
        subjects.findViewById(R.id.share).performClick();
        Intent send = waitForStart("the chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Reasoning Masterclass"));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aDemoVideoOpensThePlayerAndASubjectItsVideosLockedUntilBought() throws Exception {
        CourseDetailsActivity details = openDetails(openPage(R.id.nav_course), "JSSC CGL Complete Video Course");
        waitUntil("the free demos", () -> shows(screen(details), "Indian Constitution: an overview"));
        tap(details.findViewById(R.id.myViewPager), "Indian Constitution: an overview");
        assertEquals(CoursePlayerActivity.class.getName(), waitForStart("the player").getComponent().getClassName());
        // The tap sets MainConstant's video id and address for the demo, and the offline flag
        // stays off for a streamed video.
        assertEquals("11", MainConstant.Video_id);
        assertEquals("https://portal.example/file/videos/jssc-constitution.wav", MainConstant.Video_url);
        assertFalse(MainConstant.PLAYING_OFFLINE);

        ((ViewPager) details.findViewById(R.id.myViewPager)).setCurrentItem(2);
        waitUntil("the schedule", () -> shows(screen(details), "Mathematics"));
        tap(details.findViewById(R.id.myViewPager), "Mathematics");
        CourseSubjectVideosActivity videos = follow(CourseSubjectVideosActivity.class);
        assertEquals("Mathematics", videos.getTitle().toString());
        View list = videos.findViewById(R.id.rv_subject_video);
        // The status text appears once the subject's videos have loaded; the course is not bought,
        // so the row is locked and a tap only shows a toast.
        waitUntil("its videos", () -> "Video is live now".equals(status(list, "Percentages", R.id.txt_status)));
        assertEquals(View.VISIBLE, row(list, "Percentages").findViewById(R.id.btn_lock).getVisibility());
        row(list, "Percentages").performClick();
        assertEquals("Purchase to View", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBoughtCourseShowsItsSubjectsAndVideoStates() throws Exception {
        CourseSubjectVideosActivity videos = openSubject("Verbal Reasoning");
        View list = videos.findViewById(R.id.rv_subject_video);
        // Each status follows the video's dates: one that starts in the future is locked, one
        // already open shows its expiry and offers a download.
        assertEquals("Available From 04 Jan 2099", status(list, "Cubes and dice", R.id.txt_status));
        assertEquals(View.VISIBLE, row(list, "Cubes and dice").findViewById(R.id.btn_lock).getVisibility());
        assertEquals("Expire on 31 Dec 2099", status(list, "Coding and decoding", R.id.txt_status));
        assertEquals(View.VISIBLE, row(list, "Coding and decoding").findViewById(R.id.btn_download).getVisibility());
        // A YouTube video streams only: a play button, no download.
        assertEquals(View.VISIBLE, row(list, "Blood relations").findViewById(R.id.btn_play).getVisibility());
        assertEquals(View.GONE, row(list, "Blood relations").findViewById(R.id.btn_download).getVisibility());

        // The sync brought the student's own rating and watch time.
        assertEquals(5, db(() -> database().getVideoById("71")).getMyRating());
        assertEquals(2, db(() -> database().getVideoById("72")).getWatch_time());

        // The locked future video refuses to play, while the open one starts the player with its
        // id, 72.
        row(list, "Cubes and dice").performClick();
        assertEquals("Video is not Active", ShadowToast.getTextOfLatestToast());
        row(list, "Coding and decoding").performClick();
        assertEquals(CoursePlayerActivity.class.getName(), waitForStart("the player").getComponent().getClassName());
        assertEquals("72", MainConstant.Video_id);
    }

    @Test
    public void aFileVideoDownloadsWithPauseAndResume() throws Exception {
        CourseSubjectVideosActivity videos = openSubject("Non-Verbal Reasoning");
        View list = videos.findViewById(R.id.rv_subject_video);
        // Throttling the stub's file to 8000 bytes a second keeps the download slow enough to
        // catch a percentage and pause it.
        server.fileBytesPerSecond = 8000;
        row(list, "Mirror images").findViewById(R.id.btn_download).performClick();
        // Matches a progress from 1% to 99%, e.g. "Downloading... 37%".
        waitFor("a percent", () -> status(list, "Mirror images", R.id.txt_status).matches("Downloading\\.\\.\\. [1-9]\\d?%"));
        // Tapping the downloading area pauses; tapping the paused area resumes.
        row(list, "Mirror images").findViewById(R.id.RL_downloading).performClick();
        waitFor("the pause", () -> "Download Paused".equals(status(list, "Mirror images", R.id.txt_status)));
        // Zero lifts the throttle, so the resumed download can finish.
        server.fileBytesPerSecond = 0;
        row(list, "Mirror images").findViewById(R.id.RL_paused).performClick();
        waitFor("the download", () -> row(list, "Mirror images").findViewById(R.id.btn_play).getVisibility() == View.VISIBLE);
        assertTrue(server.requests.contains("GET /file/videos/reasoning-mirror.wav"));

        // The finished download leaves one row with the course, expiry and 100 percent progress,
        // and the download tracker reports its address as downloaded.
        List<DownloadTable> downloaded = db(() -> database().getDownloadedVideos());
        assertEquals(1, downloaded.size());
        DownloadTable row = downloaded.get(0);
        assertEquals("74", row.getId());
        assertEquals("Mirror images", row.getTitle());
        assertEquals("7", row.getCourse_id());
        assertEquals("Reasoning Masterclass", row.getCourse_name());
        assertEquals("2099-12-31", row.getExpiry_date());
        assertEquals(100, row.getDownload_progress());
        assertEquals("DOWNLOADED", CoursePlayerUtils.getDownloadTracker(app).downloadStatus(Uri.parse(row.getUrl())));
    }

    @Test
    public void aDownloadEndingWhileItsListLoadsShowsThere() throws Exception {
        CourseSubjectVideosActivity videos = openSubject("Non-Verbal Reasoning");
        server.fileBytesPerSecond = 8000;
        row(videos.findViewById(R.id.rv_subject_video), "Mirror images").findViewById(R.id.btn_download).performClick();
        waitFor("the download", () -> status(videos.findViewById(R.id.rv_subject_video), "Mirror images", R.id.txt_status).startsWith("Downloading"));
        // Back, and the subject again: the download ends while its list loads.
        videos.finish();
        // With loads held, the subject's list opens again but cannot load.
        holdLoads();
        tap(subjects.findViewById(R.id.recyclerView), "Non-Verbal Reasoning");
        View list = follow(CourseSubjectVideosActivity.class).findViewById(R.id.rv_subject_video);
        // The throttle is lifted so the download ends while the list's load still waits; the
        // tracker is asked about the address in MainConstant.Video_url.
        server.fileBytesPerSecond = 0;
        Uri file = Uri.parse(MainConstant.Video_url);
        waitFor("the end of the download", () -> "DOWNLOADED".equals(CoursePlayerUtils.getDownloadTracker(app).downloadStatus(file)));
        releaseLoads();
        // Once released, the list must show the finished download's play button, not the state
        // from when the load was started.
        waitFor("the list", () -> row(list, "Mirror images") != null && row(list, "Mirror images").findViewById(R.id.btn_play).getVisibility() == View.VISIBLE);
    }
}
