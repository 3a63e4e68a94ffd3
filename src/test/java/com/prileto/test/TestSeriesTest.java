/*
 * Robolectric tests of the Test Series screens, driven through MainActivity, TestDetailsActivity
 * and TestExamsActivity against the fake server (whose requests and store the tests read) and the
 * app's local database. Each test opens a screen with helpers of ExamTestBase and waits for its
 * asynchronous loads with waitUntil or waitForLoads. It then checks the text of rows and pager
 * pages, the activity started next, toasts and dialogs. Some tests hold loads, leave the screen
 * and then release them, so that results arrive after their page is gone. The last test edits the
 * server store between two visits to check the delta request and the removal of a deleted exam.
 */
package com.prileto.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.prileto.R;
import com.prileto.main.activity.CheckoutActivity;
import com.prileto.main.activity.MainActivity;
import com.prileto.stub.Store;
import com.prileto.test.activity.TestDetailsActivity;
import com.prileto.test.activity.TestExamsActivity;
import com.prileto.test.activity.TestResultActivity;
import com.prileto.test.activity.TestStartActivity;
import com.prileto.test.fragment.TestFragment;
import com.prileto.util.MainConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** Test series (issue 8): the Test Series page, all and attempted series, details, a bought series' exams. */
public class TestSeriesTest extends ExamTestBase {

    /**
     * Opens a popular series that is not bought and follows the details activity it starts. It
     * returns only once pager page 1, the demo tab, lists a demo exam, so callers can assert on
     * loaded rows without waiting again.
     */
    private TestDetailsActivity openSeriesNotBought() throws Exception {
        MainActivity main = openTestSeries();
        tap(main.findViewById(R.id.rv_allTest), "JSSC CGL Mock Test Series");
        TestDetailsActivity details = (TestDetailsActivity) follow("the series' details");
        waitUntil("the demo exams", () -> shows(page(details, 1), "JSSC CGL Demo Test 1"));
        return details;
    }

    @Test
    public void testSeriesPageShowsMineAndPopular() throws Exception {
        MainActivity main = openTestSeries();
        assertEquals("Test Series", title(main));
        // The bought series sits in the my-tests list with its attempt count and expiry. The
        // popular list below is checked for the opposite case.
        View mine = row(main.findViewById(R.id.rv_myTest), "Jharkhand Police Test Series");
        assertTrue(shows(mine, "Attempt : 0/10"));
        assertTrue(shows(mine, "Expire On 31 Dec 2099"));
        View popular = main.findViewById(R.id.rv_allTest);
        assertTrue(shows(row(popular, "JSSC CGL Mock Test Series"), "20 Exams"));
        // find gives null when no row carries the text, so this proves the popular list leaves out
        // a series already bought.
        assertNull("a bought series is not offered", find(popular, "Jharkhand Police Test Series"));
    }

    @Test
    public void allTestSeriesOpenTheirDetails() throws Exception {
        MainActivity main = openTestSeries();
        tap(main.findViewById(R.id.fragment_container), "View All");
        // The title changes only once the View All page has replaced the Test Series page in the
        // same activity.
        waitUntil("all test series", () -> "All Test Series".equals(title(main)));
        View list = main.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the test waits for all five rows before it taps one.
        waitUntil("the list", () -> items(list) == 5);
        tap(list, "BPSC Prelims Mock Tests");
        assertStarted(TestDetailsActivity.class);
        // A menu item chosen on the View All page: the page under it is not shown again on the way.
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_test, 0);
        // Waiting for a resumed TestFragment, not just a title, makes sure the loads started below
        // belong to the fresh page.
        waitUntil("a new Test Series page", () -> {
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return page instanceof TestFragment && page.isResumed();
        });
        waitForLoads("its loads");
        assertTrue(shows(main.findViewById(R.id.fragment_container), "Jharkhand Police Test Series"));
        main.onBackPressed();
        waitUntil("Home", () -> "Home".equals(title(main)));
    }

    @Test
    public void attemptedTestsAcrossSeries() throws Exception {
        MainActivity main = openTestSeries();
        // The exams screen is opened only to be closed. What counts is what its loads leave behind
        // for the Attempted Tests page.
        openBoughtSeries(main).finish();
        tap(main.findViewById(R.id.fragment_container), "Attempted Tests");
        waitUntil("the attempted tests", () -> shows(main.findViewById(R.id.fragment_container), "Police Constable Mock Test 3"));
        assertEquals("Attempted Test", title(main));
        View row = row(main.findViewById(R.id.recyclerView), "Police Constable Mock Test 3");
        // Rank, marks (fractional here, 3.5 of 8) and attempt date all come from the one stored
        // attempt of this exam.
        assertTrue(shows(row, "Rank 2/3"));
        assertTrue(shows(row, "Marks 3.5/8"));
        assertTrue(shows(row, "Attempted On 16 Jan 2025"));
        tapExam(main.findViewById(R.id.recyclerView), "Police Constable Mock Test 3");
        assertStarted(TestResultActivity.class);
    }

    @Test
    public void leavingTheTestPagesWhileTheyLoad() throws Exception {
        MainActivity main = openTestSeries();
        openBoughtSeries(main).finish(); // its exams stored, so the attempted page has a row to show
        // The series' own loads finish first, so only the loads started by the page switches below
        // are held.
        waitForLoads("the series' loads");
        holdLoads();
        tap(main.findViewById(R.id.fragment_container), "Attempted Tests");
        waitUntil("the attempted page", () -> "Attempted Test".equals(title(main)));
        main.onBackPressed();
        waitUntil("the test series page again", () -> "Test Series".equals(title(main)));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
        waitUntil("Home", () -> "Home".equals(title(main)));
        releaseLoads();
        waitForLoads("the loads of the pages left");
        // Home still shows its content after the late results arrive, so they did not disturb the
        // page now shown.
        assertTrue(shows(main.findViewById(R.id.fragment_container), "Reasoning Masterclass"));
    }

    @Test
    public void seriesNotBoughtShowsOverviewDemoAndSchedule() throws Exception {
        TestDetailsActivity details = openSeriesNotBought();
        // The price sits outside the pager, so it is looked up in the whole window.
        assertTrue(shows(details.getWindow().getDecorView(), "INR 399/-"));
        assertTrue(shows(page(details, 0), "20 Exams"));
        assertTrue(shows(page(details, 0), "Full-length JSSC CGL mock tests with all-India ranks."));
        View demo = page(details, 1);
        assertTrue(shows(row(demo, "JSSC CGL Demo Test 1"), "Test is Live Now"));
        assertTrue(shows(row(demo, "JSSC CGL Demo Test 2"), "Available From 01 Jun 2099"));
        // The demo tab holds demo exams only; the full tests appear on the schedule tab.
        assertNull("only demo exams", find(demo, "JSSC CGL Full Test 1"));
        ((ViewPager) details.findViewById(R.id.myViewPager)).setCurrentItem(2);
        waitUntil("the schedule", () -> shows(page(details, 2), "JSSC CGL Full Test 1"));
        assertTrue(shows(row(page(details, 2), "JSSC CGL Full Test 1"), "01 Mar 2025"));
        // Three schedule rows, of which the first full test is one.
        assertEquals(3, items(page(details, 2).findViewById(R.id.rv_schedule)));
    }

    @Test
    public void addToCartThenGoToCart() throws Exception {
        TestDetailsActivity details = openSeriesNotBought();
        Button buy = details.findViewById(R.id.buyNow);
        // The button first reads Add to Cart only after the cart state is loaded, so the test
        // waits before clicking.
        waitUntil("the cart button", () -> "Add to Cart".contentEquals(buy.getText()));
        buy.performClick();
        waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Package added to cart : GO TO CART", ShadowToast.getTextOfLatestToast());
        assertEquals("Go to Cart", buy.getText().toString());
        // db runs the query for the test; 1 means package 8, this series, is now in the cart.
        assertEquals(1, (int) db(() -> database().checkCart("8")));
        // The same button now leads to checkout instead of adding again.
        buy.performClick();
        assertStarted(CheckoutActivity.class);
    }

    @Test
    public void aLiveDemoExamOpensTheExamAndOneNotLiveWarns() throws Exception {
        TestDetailsActivity details = openSeriesNotBought();
        tapExam(page(details, 1), "JSSC CGL Demo Test 2");
        // A demo exam that is not live yet only opens a dialog with its availability date; nothing
        // is started.
        assertTrue(dialogShows("Available From 01 Jun 2099"));
        assertNull(nextStarted());
        // The dialog is dismissed before the next tap.
        confirm(true);
        tapExam(page(details, 1), "JSSC CGL Demo Test 1");
        assertStarted(TestStartActivity.class);
        // The tap also leaves the static MainConstant.Exam_Id at 201, the id of the live demo
        // exam.
        assertEquals("201", MainConstant.Exam_Id);
    }

    @Test
    public void boughtSeriesShowsNewInProgressAndCompletedExams() throws Exception {
        TestExamsActivity exams = openBoughtSeries();
        // Series 13 is the bought one; its exams are fetched by id on the first visit.
        assertTrue(server.requests.contains("GET /Packages/exams/13"));
        View fresh = page(exams, 0);
        assertTrue(shows(row(fresh, "Police Constable Mock Test 1"), "Test is Live Now"));
        assertTrue(shows(row(fresh, "Police Constable Mock Test 1"), "Expire On 31 Dec 2099"));
        assertTrue(shows(row(fresh, "Police Constable Mock Test 4"), "Available From 31 Dec 2099"));
        View progress = page(exams, 1);
        waitUntil("in progress", () -> shows(progress, "Police Constable Mock Test 2"));
        // Exam 102: 4 questions, 2 opened, 1 answered, 1 marked for review.
        View started = row(progress, "Police Constable Mock Test 2");
        // From the counts below: two of the four questions were opened, so two are unseen. Of
        // those two, one was answered (attempted) and one was not (unattempted), and one question
        // is marked for review.
        assertEquals("1", text(started, R.id.attempted));
        assertEquals("1", text(started, R.id.unattempted));
        assertEquals("2", text(started, R.id.unseen));
        assertEquals("1", text(started, R.id.review));
        tapExam(progress, "Police Constable Mock Test 2");
        assertStarted(TestStartActivity.class);
        // A fresh exam and one in progress both lead to the start screen.
        tapExam(fresh, "Police Constable Mock Test 1");
        assertStarted(TestStartActivity.class);
        ((ViewPager) exams.findViewById(R.id.myViewPager)).setCurrentItem(2);
        waitUntil("completed", () -> shows(page(exams, 2), "Police Constable Mock Test 3"));
        assertTrue(shows(row(page(exams, 2), "Police Constable Mock Test 3"), "Rank 2/3"));
        tapExam(page(exams, 2), "Police Constable Mock Test 3");
        assertStarted(TestResultActivity.class);
    }

    @Test
    public void leavingASeriesWhileItsExamsLoad() throws Exception {
        // The first visit runs to the end so the relaunch below has stored exams to show.
        openBoughtSeries().finish();
        waitForLoads("the series' loads");
        // A load that fails on its own thread (its page has no activity left) fails the test too.
        holdLoads();
        TestExamsActivity again = launch(new Intent(app, TestExamsActivity.class));
        ((ViewPager) again.findViewById(R.id.myViewPager)).setCurrentItem(2);
        waitUntil("the completed tab", () -> page(again, 2).findViewById(R.id.recyclerView) != null);
        // The activity is destroyed while its tabs' loads are held, so they finish with no
        // activity left.
        destroy(again);
        releaseLoads();
        waitForLoads("the loads of the tabs left");
    }

    @Test
    public void shareWithoutStorageSendsTheTextAlone() throws Exception {
        TestExamsActivity exams = openBoughtSeries();
        ImageView image = exams.findViewById(R.id.packageImage);
        // The share action needs the series image as a bitmap, so the test waits until it is
        // loaded.
        waitUntil("the series' image", () -> image.getDrawable() instanceof BitmapDrawable);
        // With the media store refusing the image, the shared intent must fall back to text only.
        mediaStoreRefusesNextImage(exams);
        exams.findViewById(R.id.share).performClick();
        // The started intent is the chooser; the actual send intent is wrapped in its
        // EXTRA_INTENT.
        Intent send = waitForStart("the chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text opens with the series name and carries the package 13 view link.
        assertTrue(text, text.startsWith("Jharkhand Police Test Series") && text.contains("/Packages/View/13/"));
    }

    @Test
    public void anExamNotLiveYetOnlyWarns() throws Exception {
        TestExamsActivity exams = openBoughtSeries();
        // Mock Test 4 on the new-exams page is not live yet, so it only warns.
        tapExam(page(exams, 0), "Police Constable Mock Test 4");
        assertTrue(dialogShows("Available From 31 Dec 2099"));
        assertNull(nextStarted());
    }

    @Test
    public void laterVisitsSyncOnlyChangesAndDropDeletedExams() throws Exception {
        TestExamsActivity exams = openBoughtSeries();
        // The first visit stored the time of its sync under PACKAGE_EXAM_13, and the later visit
        // sends it back.
        long since = Long.parseLong(db(() -> database().getKeyValue("PACKAGE_EXAM_13")));
        JSONObject deleted = server.store.find("package_exams", "ID", "4");
        // A MODIFIED time later than now puts the deletion inside the next delta.
        deleted.put("DELETED", true).put("MODIFIED", Store.now() + 1);
        exams.finish();
        ActivityController<TestExamsActivity> again = Robolectric.buildActivity(TestExamsActivity.class).setup();
        // The second visit asks only for changes since the stored time.
        waitUntil("the delta sync", () -> server.requests.contains("GET /Packages/exams/13/" + since));
        // Applying the delta removes the deleted exam, so series 13 goes from four stored exams to
        // three.
        waitUntil("the deleted exam gone", () -> has(() -> database().getExams("13").size() == 3));
        // A pause and resume of the new activity comes before its first page is checked against
        // the synced store.
        again.pause().resume();
        waitUntil("the new exams", () -> shows(page(again.get(), 0), "Police Constable Mock Test 1"));
        // The exam deleted on the server no longer appears on the new-exams page.
        assertFalse(shows(page(again.get(), 0), "Police Constable Mock Test 4"));
    }
}
