/*
 * Robolectric tests that drive the main screen as the seeded student against a stub server whose
 * rows (`server.store`) and logged request lines (`server.requests`) the tests both edit and
 * inspect. Most tests call `openMain`, which logs in, launches, follows to `MainActivity` and
 * waits until every Home shelf has settled; any change to `server.store` must come before that
 * call so the first sync reads it. After the screen is up, the tests tap, swipe pages, recreate
 * the activity or hold and release background loads, then check titles, shown text, started
 * intents, local database rows and the static fields in `MainConstant` that a tap sets.
 */
package com.prileto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.prileto.AppTestBase;
import com.prileto.R;
import com.prileto.book.BookFragment;
import com.prileto.course.fragment.CourseFragment;
import com.prileto.download.fragment.DownloadFragment;
import com.prileto.feed.FeedFragment;
import com.prileto.main.TransactionHistoryFragment;
import com.prileto.main.activity.HelpActivity;
import com.prileto.main.activity.MainActivity;
import com.prileto.stub.Store;
import com.prileto.test.fragment.TestFragment;
import com.prileto.util.MainConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The main screen and Home (issue 4): the catalogue sync, the shelves, the tag lists and tabs, how a
 * package opens, the drawer, and Help & Support. Runs as the seeded student 9876543210, who owns
 * packages 7 (VIDEO) and 13 (EXAM).
 */
@Config(qualifiers = "w1100dp-h2000dp")
public class HomeTest extends AppTestBase {

    /**
     * The order matters: the login comes before the launch so the app opens straight to the main
     * screen, and the wait for the shelves comes before the wait for loads so later checks never
     * see a half-built Home.
     */
    private MainActivity openMain(Uri link) throws Exception {
        loginAs("9876543210");
        launchApp(link);
        MainActivity main = (MainActivity) follow("the main screen");
        waitUntil("the home page", () -> shelvesFilled(main));
        waitForLoads("the home page's lists");
        return main;
    }

    /** Whether each shelf of Home has its list or is hidden. */
    private static boolean shelvesFilled(Activity main) {
        // The five Home shelves; each must either have an adapter or be hidden before Home counts
        // as loaded.
        for (int id : new int[]{R.id.rv_bestSellingCourse, R.id.rv_jssc, R.id.rv_test_series, R.id.rv_just_launched, R.id.rv_free_classes}) {
            RecyclerView list = main.findViewById(id);
            // `&&` binds tighter than `||`, so this returns false when the list is missing, or
            // when it has no adapter while its parent container is not GONE. An empty shelf whose
            // container was hidden therefore counts as done.
            if (list == null || list.getAdapter() == null && ((View) list.getParent()).getVisibility() != View.GONE) return false;
        }
        return true;
    }

    /**
     * Taps the text `name` inside the fragment container, waits for the next activity start, and
     * checks both the started class and that the tap stored the package name in the static
     * `MainConstant.Package_Name`.
     */
    private void taps(MainActivity main, String name, Class<?> opens) {
        tap(main.findViewById(R.id.fragment_container), name);
        Intent started = waitForStart(opens.getSimpleName());
        assertEquals(opens.getName(), started.getComponent().getClassName());
        assertEquals(name, MainConstant.Package_Name);
    }

    /**
     * Looks a row up by its `ID` column in the stub server's table. Tests change the returned row
     * with `put` before the app loads it.
     */
    private JSONObject serverRow(String table, String id) {
        return server.store.find(table, "ID", id);
    }

    /**
     * Resolves the id on the activity, then counts through the overload that takes a view.
     */
    private static int items(Activity a, int list) {
        return items(a.findViewById(list));
    }

    @Test
    public void opensOnHomeWithBannersAndShelves() throws Exception {
        MainActivity main = openMain(null);
        assertEquals("Home", title(main));
        // The request log holds lines of the form "METHOD path", and `contains` needs an exact
        // match. On a first launch the package request therefore ends at the slash, with no
        // timestamp after it.
        assertTrue(server.requests.contains("GET /Packages/get/"));
        assertTrue(server.requests.contains("GET /Banners/get/"));
        waitUntil("the banners", () -> main.findViewById(R.id.imageSlider).getVisibility() == View.VISIBLE);
        // HBEST: packages 1, 2, 7, 8; HJSSC: 1, 5, 8, 13; the six EXAM packages; NEW: 1, 3, 9, 16; FREE: 5, 6, 12.
        assertEquals(4, items(main, R.id.rv_bestSellingCourse));
        assertEquals(4, items(main, R.id.rv_jssc));
        assertEquals(6, items(main, R.id.rv_test_series));
        assertEquals(4, items(main, R.id.rv_just_launched));
        assertEquals(3, items(main, R.id.rv_free_classes));
        // Shelves render the package names, so a test-series name from the EXAM shelf must appear
        // somewhere in Home.
        assertTrue(shows(main.findViewById(R.id.fragment_container), "JSSC CGL Mock Test Series"));
    }

    @Test
    public void anEmptyShelfIsHidden() throws Exception {
        // Every package row loses the substring "FREE" from its tags, which empties the free shelf
        // only. Other tags are kept, so the remaining shelves still fill.
        JSONArray packages = server.store.table("packages");
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            p.put("TAGS", p.getString("TAGS").replace("FREE", ""));
        }
        MainActivity main = openMain(null);
        // The shelf's container, not its list, is what goes GONE, which is the state
        // `shelvesFilled` accepts.
        waitUntil("the free shelf to hide", () -> main.findViewById(R.id.free_classes).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bestSellingCourse).getVisibility());
    }

    @Test
    public void viewAllOpensTheTagListAndBackReturns() throws Exception {
        MainActivity main = openMain(null);
        main.findViewById(R.id.view_all_bestSellingCourse).performClick();
        waitUntil("the tag list", () -> "Best Selling Course".equals(title(main)));
        View list = main.findViewById(R.id.recyclerView);
        // The rows show counts of contents ("45 Videos", "20 Exams"), so the wait passes only once
        // the list has bound real data.
        waitUntil("its rows", () -> shows(list, "45 Videos") && shows(list, "20 Exams"));
        // Four rows, matching the four HBEST packages that the best-selling shelf also shows.
        assertEquals(4, ((RecyclerView) list).getAdapter().getItemCount());
        // Turned: the activity is made again and the list shows again, from its saved state.
        MainActivity turned = recreate(main);
        waitUntil("the tag list again", () -> "Best Selling Course".equals(title(turned)) && items(turned, R.id.recyclerView) == 4);
        // Back from the tag list must return to Home inside the same activity; the slider check
        // confirms the Home layout is back.
        turned.onBackPressed();
        waitUntil("home again", () -> "Home".equals(title(turned)) && turned.findViewById(R.id.imageSlider) != null);
        assertFalse(turned.isFinishing());
    }

    @Test
    public void leavingTheTagListWhileItLoadsStopsNothing() throws Exception {
        MainActivity main = openMain(null);
        // Holding loads keeps the tag list's request pending, so back is pressed while it is still
        // loading. The late result, delivered after release, must leave Home intact with its
        // shelves filled.
        holdLoads();
        main.findViewById(R.id.view_all_bestSellingCourse).performClick();
        waitUntil("the tag list", () -> "Best Selling Course".equals(title(main)));
        main.onBackPressed();
        releaseLoads();
        waitForLoads("the tag list's load");
        waitUntil("home again", () -> "Home".equals(title(main)) && shelvesFilled(main));
    }

    @Test
    public void aTabWithNoPackageShowsTheMessage() throws Exception {
        // Clearing the tags of packages 4 and 11 leaves the BSSC tab with no package, so it should
        // show the empty message.
        serverRow("packages", "4").put("TAGS", "");
        serverRow("packages", "11").put("TAGS", "");
        MainActivity main = openMain(null);
        ((ViewPager) main.findViewById(R.id.myViewPager)).setCurrentItem(4);
        waitUntil("the BSSC tab", () -> "BSSC".equals(title(main)));
        waitUntil("the message", () -> shows(main.findViewById(R.id.myViewPager), "No package found"));
    }

    @Test
    public void theTabsListTheirPackages() throws Exception {
        MainActivity main = openMain(null);
        ViewPager pager = main.findViewById(R.id.myViewPager);
        // In each row the first entry is the tab's expected title, and the rest are package names
        // that must appear on that tab.
        String[][] tabs = {
                {"JSSC", "JSSC CGL Complete Video Course", "General Studies Free Classes", "Jharkhand Police Test Series"},
                {"JPSC", "JPSC Prelims Foundation Course", "Jharkhand GK Free Video Series", "JPSC Prelims Test Series"},
                {"BPSC", "BPSC Prelims Video Course", "BPSC Prelims Mock Tests"},
                {"BSSC", "BSSC Inter Level Crash Course", "BSSC Inter Level Test Series"}};
        for (int t = 0; t < tabs.length; t++) {
            // The offset of one skips the Home page at index 0.
            pager.setCurrentItem(t + 1);
            String[] tab = tabs[t];
            waitUntil(tab[0] + " tab", () -> tab[0].equals(title(main)));
            // The pager can keep neighbouring pages attached, so the filter takes the resumed
            // `HomeCustomFragment` as the page on screen.
            View page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                    .getChildFragmentManager().getFragments().stream()
                    .filter(f -> f.isResumed() && f instanceof HomeCustomFragment).findFirst().get().getView();
            for (int i = 1; i < tab.length; i++) {
                String name = tab[i];
                waitUntil(name, () -> shows(page, name));
            }
            // No tab may list this hard-copy notes package.
            assertFalse(shows(page, "JSSC CGL Complete Notes (Hard Copy)"));
        }
    }

    @Test
    public void aPackageOpensByTypeAndPurchase() throws Exception {
        MainActivity main = openMain(null);
        // Each pair links a shelf name to the screen it must open: a course and a test series each
        // go to a details screen or a contents screen, and a book goes to its details.
        taps(main, "JSSC CGL Complete Video Course", com.prileto.course.activity.CourseDetailsActivity.class);
        taps(main, "Reasoning Masterclass", com.prileto.course.activity.CourseSubjectsActivity.class);
        taps(main, "JSSC CGL Mock Test Series", com.prileto.test.activity.TestDetailsActivity.class);
        taps(main, "Jharkhand Police Test Series", com.prileto.test.activity.TestExamsActivity.class);
        taps(main, "Jharkhand GK Book", com.prileto.book.BookDetailsActivity.class);
    }

    @Test
    public void theBannersCycleAndOpenTheirPackage() throws Exception {
        MainActivity main = openMain(null);
        waitUntil("the banners", () -> ((ViewGroup) main.findViewById(R.id.imageSlider)).getChildCount() > 0);
        // The banner sync has stored the HOME banners locally, first image included.
        assertEquals("https://portal.example/img/slider/app/home/1.png", db(() -> database().getBanner("HOME")).get(0).getImage());
        ViewGroup slider = main.findViewById(R.id.imageSlider);
        assertEquals(3, slider.getChildCount());
        assertEquals(View.VISIBLE, slider.getChildAt(0).getVisibility());
        // Advancing the main looper's clock by three seconds lets the slider move on to the next
        // banner without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, slider.getChildAt(1).getVisibility());
        slider.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Banner 2 has no package, so tapping it starts nothing.
        assertNull("banner 2 names no package", nextStarted());
        assertEquals(View.VISIBLE, slider.getChildAt(2).getVisibility());
        slider.getChildAt(2).performClick();
        assertEquals(com.prileto.test.activity.TestDetailsActivity.class.getName(), waitForStart("banner 3's package").getComponent().getClassName());
        // The banner's tap both starts the test details screen and records package 9 in the static
        // `MainConstant.Package_Id`.
        assertEquals("9", MainConstant.Package_Id);
    }

    @Test
    public void aLinkOpensItsPackage() throws Exception {
        // The link's path carries the package id 9 after "View", followed by a further number;
        // opening the app with it must go on to that package's screen.
        openMain(Uri.parse("https://portal.example/app/Packages/View/9/1700000000000"));
        Intent started = waitForStart("the linked package");
        assertEquals(com.prileto.test.activity.TestDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("9", MainConstant.Package_Id);
    }

    /** Waits until the app has made no request for a second and its AsyncTasks are done (a page's loading is over). */
    private void settle() {
        // One-element arrays let the lambda update values that Java requires to be effectively
        // final.
        int[] seen = {-1};
        long[] since = {0};
        waitUntil("the page to load", () -> {
            int n = server.requests.size();
            // `seen` starts at -1, so the first poll always records the count and starts the
            // clock. Each later change to the count restarts it.
            if (n != seen[0]) {
                seen[0] = n;
                since[0] = System.currentTimeMillis();
            }
            // Wall-clock time is used, so the page counts as loaded only after a full real second
            // with no new request.
            return System.currentTimeMillis() - since[0] > 1000;
        });
        waitForLoads("the page's loads");
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void theMenuOpensEachPageAndBackReturnsHome() throws Exception {
        MainActivity main = openMain(null);
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Each pair holds a drawer item id and the fragment class that item must put in the
        // container.
        Object[][] pages = {{R.id.nav_course, CourseFragment.class}, {R.id.nav_test, TestFragment.class},
                {R.id.nav_doubts, FeedFragment.class}, {R.id.nav_download, DownloadFragment.class},
                {R.id.nav_book_store, BookFragment.class}, {R.id.nav_transactions, TransactionHistoryFragment.class}};
        for (Object[] p : pages) {
            // `performIdentifierAction` runs the item's handler as a tap in the drawer would.
            menu.performIdentifierAction((Integer) p[0], 0);
            waitUntil(((Class<?>) p[1]).getSimpleName(), () -> ((Class<?>) p[1]).isInstance(page(main)) && page(main).isResumed());
            // The page's own requests finish before leaving it, so a late response cannot land
            // after Home is back.
            settle();
            main.onBackPressed();
            waitUntil("Home again", () -> page(main) instanceof HomeFragment && "Home".equals(title(main)) && shelvesFilled(main));
            waitForLoads("Home's shelves");
        }
        menu.performIdentifierAction(R.id.nav_help, 0);
        assertEquals(HelpActivity.class.getName(), waitForStart("help").getComponent().getClassName());
        main.onBackPressed();
        // Back on Home ends the activity instead of going to another page.
        assertTrue("Back on Home leaves", main.isFinishing());
    }

    @Test
    public void menuTransactionOpensTheTransactions() throws Exception {
        openMain(null);
        // The intent a checkout sends to show the transactions: the MENU extra picks the page, and
        // the flags start a fresh task in place of the current one.
        Intent fromCheckout = new Intent(app, MainActivity.class).putExtra("MENU", "TRANSACTION")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Loads are held so the recreate below happens while the transaction list is still
        // loading.
        holdLoads();
        MainActivity shown = launch(fromCheckout);
        waitUntil("My Transactions", () -> page(shown) instanceof TransactionHistoryFragment && "My Transactions".equals(title(shown)));
        // Turned while the list loads: the page is made again and loads the list again.
        MainActivity main = recreate(shown);
        releaseLoads();
        waitUntil("the list", () -> shows(main.findViewById(R.id.fragment_container), "JPSC Prelims Test Series"));
        settle();
        main.onBackPressed();
        waitUntil("Home", () -> page(main) instanceof HomeFragment);
    }

    @Test
    public void aSecondLaunchSyncsOnlyWhatChanged() throws Exception {
        openMain(null);
        // The timestamp stored by the first sync; the next package request must send it.
        String since = db(() -> database().getKeyValue("PACKAGE_LAST_UPDATE"));
        // One past the server's clock, so each edited row counts as changed since the last sync.
        long now = Store.now() + 1;
        serverRow("packages", "3").put("NAME", "BPSC 71st Prelims Video Course").put("MODIFIED", now);
        serverRow("packages", "4").put("DELETED", true).put("MODIFIED", now);
        serverRow("banners", "2").put("DELETED", true).put("MODIFIED", now);
        // This row's MODIFIED is left as it was, so the sync must not send it and the old name
        // must stay in the database.
        serverRow("packages", "2").put("NAME", "not sent: MODIFIED unchanged");
        server.store.insert("purchases", new JSONObject().put("STUDENT_ID", "2").put("PACKAGE_ID", "1")
                .put("END_DATE", "2099-01-31").put("MODIFIED", now));
        // Clearing the log limits the count below to requests from the second launch.
        server.requests.clear();
        launchApp(null);
        MainActivity main = (MainActivity) follow("the main screen again");
        waitUntil("the home page", () -> shelvesFilled(main));
        assertTrue(shows(main.findViewById(R.id.fragment_container), "BPSC 71st Prelims Video Course"));
        // Exactly one package request carries the stored timestamp.
        assertEquals(1, server.requests.stream().filter(r -> r.equals("GET /Packages/get/" + since)).count());
        assertNull(db(() -> database().getPackage("4")));
        // Three HOME banners less the deleted one leaves two.
        assertEquals(2, db(() -> database().getBanner("HOME")).size());
        // The new purchase row reaches the local package as purchased, with its end date as the
        // validity.
        assertTrue(db(() -> database().getPackage("1")).isPurchased());
        assertEquals("2099-01-31", db(() -> database().getPackage("1")).getValidity());
        assertEquals("JPSC Prelims Foundation Course", db(() -> database().getPackage("2")).getName());
    }

    @Test
    public void helpSendsTheWhatsAppAndMailIntents() throws Exception {
        MainActivity main = openMain(null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        Activity help = follow("help");
        assertEquals("Help & Support", help.getTitle().toString());
        // The WhatsApp button must start a VIEW intent aimed at the wa.me host.
        help.findViewById(R.id.whatsApp).performClick();
        Intent whatsApp = waitForStart("WhatsApp");
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertEquals("wa.me", whatsApp.getData().getHost());
        TextView mail = help.findViewById(R.id.general_help);
        // The mail address is a link span inside the help text; clicking its first span must start
        // a VIEW intent with a mailto URI.
        URLSpan[] links = ((Spanned) mail.getText()).getSpans(0, mail.getText().length(), URLSpan.class);
        links[0].onClick(mail);
        Intent sent = waitForStart("mail");
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("mailto", sent.getData().getScheme());
    }
}
