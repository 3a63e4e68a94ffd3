/*
 * Drives the Doubts screens of the app through their UI against a fake server, as one logged-in
 * student. Tests reach the screens through openMain and openDoubts, then find pages by their pager
 * tags, rows by their text, and menus by the latest popup. They check what is shown, the fake
 * server's store and the local database. Asynchronous work is waited out with settle, which moves
 * the main looper's clock 20 ms on each poll before it checks a condition. main is shared by every
 * helper and is reassigned whenever the activity is recreated.
 */
package com.prileto.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prileto.AppTestBase;
import com.prileto.R;
import com.prileto.home.HomeFragment;
import com.prileto.main.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Doubts (FeedFragment and its pages, the ask form and the comments sheet) as Riya (student 2). */
public class FeedTest extends AppTestBase {

    private static final String MINE = "uniform circular motion";      // feed 2, Riya's
    private static final String AMANS = "area of a triangle";          // feed 1, Aman's, with an image
    private static final String ADMINS = "Mock test for the state exam"; // feed 3, the admin's

    /**
     * Reassigned after recreate, so every helper reads the activity that is live at that moment.
     */
    private MainActivity main;

    @Test
    public void opensOnAllWithSubjectFilterMyDoubtAndFeed() throws Exception {
        openDoubts();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals("All Doubt", tabs.getTabAt(0).getText());
        assertEquals("Ask Doubt", tabs.getTabAt(2).getText());
        assertEquals("All Doubts", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // The All Doubt tab lists three doubts; a pending doubt by another student is left out.
        assertEquals(3, count(0));
        assertNull("another's pending doubt is not listed", row(0, "hybridisation"));

        // Tapping a subject chip filters the list down to that subject's doubts.
        subject(0, "Physics").performClick();
        settle("the Physics doubts", () -> count(0) == 1 && row(0, MINE) != null);

        tab(1);
        settle("My Doubt", () -> count(1) == 1 && row(1, MINE) != null);
        assertEquals("My Doubts", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        tab(3);
        settle("Feed", () -> count(3) == 1 && row(3, ADMINS) != null);
        // The Feed tab hides the subject chip row.
        assertEquals(View.GONE, page(3).findViewById(R.id.recyclerViewSubject).getVisibility());
    }

    @Test
    public void leavingDoubtsWhileTheyLoad() throws Exception {
        openMain();
        // the first open downloads the doubts, a later one looks up their sync time first
        leaveDoubtsMidLoad("the first download");
        drawer(R.id.nav_doubts);
        // This full visit completes the first download, so the next visit takes the sync-time path
        // instead.
        settle("the All Doubt list", () -> count(0) > 0);
        waitForLoads("the Doubts' loads");
        leaveDoubtsMidLoad("the sync-time lookup");
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void asksDoubtWithSubjectTextAndImage() throws Exception {
        openDoubts();
        tab(2);
        View form = page(2);
        chooseSubject(form, "Chemistry");
        ((EditText) form.findViewById(R.id.message)).setText("Why is benzene so stable?");
        // Opens the image picker dialog that pickImage answers.
        form.findViewById(R.id.attach).performClick();
        pickImage();
        settle("the picked image", () -> form.findViewById(R.id.postImage).getVisibility() == View.VISIBLE);
        // Once an image is attached, the same button becomes the way to remove it.
        assertEquals("Remove Image", ((TextView) form.findViewById(R.id.attach)).getText().toString());
        form.findViewById(R.id.submit).performClick();
        confirm("Submitted Successfully");

        // The fake server's store records the posted doubt; its fields show what the form sent.
        JSONObject posted = server.store.find("feeds", "TITLE", "Why is benzene so stable?");
        assertEquals("2", posted.getString("STUDENT_ID"));
        // In the server's data Chemistry is subject 4; the Physics edit later stores 3.
        assertEquals("4", posted.getString("SUBJECT_ID"));
        // The uploaded image is kept under "post/" plus the IMAGE name saved on the feed.
        assertNotNull(server.store.find("feed_files", "PATH", "post/" + posted.getString("IMAGE")));
        // After a successful post the pager moves to My Doubt.
        assertEquals(1, FeedFragment.viewPager.getCurrentItem());
        settle("the new doubt under My Doubt", () -> row(1, "benzene") != null);
        assertEquals(View.VISIBLE, row(1, "benzene").findViewById(R.id.postImage).getVisibility());
        assertTrue(shows(row(1, "benzene"), "Pending"));
    }

    @Test
    public void askFormNeedsSubjectAndTenCharacters() throws Exception {
        openDoubts();
        tab(2);
        View form = page(2);
        ((EditText) form.findViewById(R.id.message)).setText("What is the value of pi?");
        form.findViewById(R.id.submit).performClick();
        warned("Please Select Subject");

        chooseSubject(form, "Mathematics");
        ((EditText) form.findViewById(R.id.message)).setText("Pi value");
        form.findViewById(R.id.submit).performClick();
        warned("Explanation length should not be less than 10 character");
        // Neither rejected submit may reach the server.
        for (String request : server.requests) assertFalse(request, request.contains("newFeed"));
    }

    @Test
    public void editsAndDeletesOwnDoubtReportsAnothers() throws Exception {
        openDoubts();
        tab(1);
        settle("My Doubt", () -> row(1, MINE) != null);
        menu(row(1, MINE), "Edit");
        settle("the edit form", () -> main.findViewById(R.id.submit) != null);
        // Recreating the activity must bring the edit form back with the doubt's text still in it.
        main = recreate(main);
        settle("the edit form again", () -> main.findViewById(R.id.submit) != null);
        EditText message = main.findViewById(R.id.message);
        assertTrue(message.getText().toString().contains(MINE));
        assertEquals("Ask Doubt", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        message.setText("Why does a body moving in a circle at constant speed accelerate?");
        chooseSubject(main.getWindow().getDecorView(), "Physics");
        main.findViewById(R.id.submit).performClick();
        confirm("Updated Successfully");
        // The edit changes both the title and the subject of feed 2 on the server.
        JSONObject feed = server.store.find("feeds", "ID", "2");
        assertEquals("Why does a body moving in a circle at constant speed accelerate?", feed.getString("TITLE"));
        assertEquals("3", feed.getString("SUBJECT_ID"));
        settle("the edited doubt", () -> row(1, "at constant speed") != null);

        menu(row(1, "at constant speed"), "Delete");
        settle("the deleted doubt gone", () -> row(1, "at constant speed") == null);
        assertEquals("Doubt Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Deleting sets a DELETED flag on the server row; the row stays in place.
        assertTrue(server.store.find("feeds", "ID", "2").getBoolean("DELETED"));

        tab(0);
        settle("All Doubt", () -> row(0, AMANS) != null);
        assertNull(row(0, "at constant speed"));
        menu(row(0, AMANS), "Report");
        settle("the report", () -> "Reported Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The report names feed 1 as its target and has type FEED.
        assertEquals("1", server.store.find("feed_reports", "TYPE", "FEED").getString("TARGET_ID"));
    }

    @Test
    public void onlyTheAuthorGetsEditAndDelete() throws Exception {
        openDoubts();
        // The student's own doubt offers only Edit and Delete, and another's offers only Report,
        // in that order.
        assertEquals(List.of("Edit", "Delete"), menuTitles(row(0, MINE)));
        assertEquals(List.of("Report"), menuTitles(row(0, AMANS)));
    }

    @Test
    public void likesAndUnlikes() throws Exception {
        openDoubts();
        TextView likes = row(0, ADMINS).findViewById(R.id.likes);
        assertEquals("1 Likes", likes.getText().toString());
        likes.performClick();
        // The count on the row rises from 1 to 2 once the like is applied.
        settle("the like", () -> shows(row(0, ADMINS), "2 Likes"));
        likes = row(0, ADMINS).findViewById(R.id.likes);
        // A liked count is drawn bold and in this blue; unliking returns it to black.
        assertEquals(Typeface.DEFAULT_BOLD, likes.getTypeface());
        assertEquals(Color.parseColor("#1932BA"), likes.getCurrentTextColor());
        // The fake server then holds two likes for feed 3.
        settle("the server's like", () -> server.store.where("feed_likes", "FEED_ID", "3").size() == 2);

        likes.performClick();
        settle("the unlike", () -> shows(row(0, ADMINS), "1 Likes"));
        assertEquals(Color.BLACK, ((TextView) row(0, ADMINS).findViewById(R.id.likes)).getCurrentTextColor());
        settle("the server's unlike", () -> server.store.where("feed_likes", "FEED_ID", "3").size() == 1);
        // The local database also records that feed 3 is no longer liked.
        assertFalse(db(() -> database().getFeeds()).stream().filter(f -> f.getId().equals("3")).findFirst().get().isLiked());
    }

    @Test
    public void sharesTextAndImage() throws Exception {
        openDoubts();
        // the device's media store takes the shared picture
        Uri stored = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        shadowOf(main.getContentResolver()).registerOutputStream(stored, picture);
        // Sharing needs the image already decoded into the row, so the test waits for a
        // BitmapDrawable first.
        settle("the doubt's image", () -> ((ImageView) row(0, AMANS).findViewById(R.id.postImage)).getDrawable() instanceof BitmapDrawable);
        row(0, AMANS).findViewById(R.id.share).performClick();
        Intent chooser = waitForStart("the share chooser");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("How do I find the " + AMANS));
        assertTrue(text, text.contains(main.getString(R.string.feed_share_text)));
        assertTrue(text, text.endsWith(main.getString(R.string.feed_share_link)));
        assertEquals("image/png", send.getType());
        // The stream sent is the media store item, and the assertion below shows the picture was
        // actually written to it.
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(picture.size() > 0);
    }

    @Test
    public void commentsListPostEditDeleteAndReport() throws Exception {
        openDoubts();
        row(0, AMANS).findViewById(R.id.comments).performClick();
        Fragment sheetFragment = commentSheet();
        View sheet = sheetFragment.getView();
        // The doubt starts with two comments.
        settle("the comments", () -> count(comments(sheet)) == 2);
        assertTrue(shows(top(comments(sheet)), "See the worked example."));

        EditText edit = sheet.findViewById(R.id.edit_comment);
        edit.setText("Thanks, that helps.");
        sheet.findViewById(R.id.img_btn_send).performClick();
        settle("the new comment", () -> "Comment Posted Successfully".equals(ShadowToast.getTextOfLatestToast())
                && count(comments(sheet)) == 3);
        assertTrue(shows(top(comments(sheet)), "Thanks, that helps."));

        sheet.findViewById(R.id.img_btn_attach).performClick();
        pickImage();
        settle("the attached image", () -> sheet.findViewById(R.id.commentImage).getVisibility() == View.VISIBLE);
        sheet.findViewById(R.id.img_btn_send).performClick();
        // A comment with only an image attached also posts, bringing the count to 4.
        settle("the image comment", () -> count(comments(sheet)) == 4);
        assertEquals(View.VISIBLE, top(comments(sheet)).findViewById(R.id.image).getVisibility());

        menu(item(comments(sheet), "Heron's formula"), "Edit");
        // Edit fills the text box with the comment's text, so the next send updates comment 1
        // instead of posting a new one.
        assertTrue(edit.getText().toString().startsWith("Use Heron's formula"));
        edit.setText("Use Heron's formula with s the half perimeter.");
        sheet.findViewById(R.id.img_btn_send).performClick();
        settle("the edited comment", () -> "Your Comment Updated Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(top(comments(sheet)), "half perimeter"));
        assertEquals("Use Heron's formula with s the half perimeter.", server.store.find("feed_comments", "ID", "1").getString("TITLE"));

        menu(item(comments(sheet), "half perimeter"), "Delete");
        // 4 becomes 3, and the server flags comment 1 as deleted instead of removing it.
        settle("the deleted comment", () -> count(comments(sheet)) == 3 && item(comments(sheet), "half perimeter") == null);
        assertTrue(server.store.find("feed_comments", "ID", "1").getBoolean("DELETED"));

        // Comment 2 belongs to someone else, so its menu offers only Report.
        assertEquals(List.of("Report"), menuTitles(item(comments(sheet), "See the worked example.")));
        menu(item(comments(sheet), "See the worked example."), "Report");
        settle("the report", () -> "Reported Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", server.store.find("feed_reports", "TYPE", "COMMENT").getString("TARGET_ID"));

        ((DialogFragment) sheetFragment).getDialog().cancel();
        settle("the doubt's comment count", () -> shows(row(0, AMANS), "3 Comments"));
        assertEquals("3", db(() -> database().getFeeds()).stream().filter(f -> f.getId().equals("1")).findFirst().get().getComment());
    }

    @Test
    public void postsCommentAfterTheCommentsFailedToLoad() throws Exception {
        openDoubts();
        // The next request to this path fails, so the sheet shows the 500 error instead of the
        // comments.
        server.failNext = "Feeds/getComments";
        row(0, AMANS).findViewById(R.id.comments).performClick();
        View sheet = commentSheet().getView();
        settle("the load's error", () -> shows(sheet, "500"));
        ((EditText) sheet.findViewById(R.id.edit_comment)).setText("Thanks, that helps.");
        sheet.findViewById(R.id.img_btn_send).performClick();
        // After the failed load, posting reloads the list: the 2 existing comments plus the new
        // one.
        settle("the comments with the new one", () -> count(comments(sheet)) == 3);
        assertEquals("Comment Posted Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(top(comments(sheet)), "Thanks, that helps."));
    }

    @Test
    public void commentsSheetStaysWhenTheScreenIsRecreated() throws Exception {
        openDoubts();
        row(0, AMANS).findViewById(R.id.comments).performClick();
        settle("the comments", () -> count(comments(commentSheet().getView())) == 2);
        main = recreate(main);
        // After recreate the sheet fragment and its view come back asynchronously, so each may be
        // null for a while.
        settle("the comments again", () -> commentSheet() != null && commentSheet().getView() != null
                && count(comments(commentSheet().getView())) == 2);
    }

    // --- driving the app ---

    /** From the app's start as Riya: the main screen and its home page, then the drawer's Doubts. */
    private void openDoubts() throws Exception {
        openMain();
        drawer(R.id.nav_doubts);
        settle("the All Doubt list", () -> count(0) > 0);
    }

    /** From the app's start as Riya: the main screen and its home page. */
    private void openMain() throws Exception {
        // Logs in as the fixture student the whole class acts as, then launches the app and
        // follows it to the main screen.
        loginAs("9876543210");
        launchApp(null);
        main = (MainActivity) follow("the main screen");
        settle("the home page", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Lets about two seconds of real time pass while the looper keeps moving, then waits out
        // the home page's remaining loads.
        long looked = System.currentTimeMillis() + 2000;
        settle("a look at the home page", () -> System.currentTimeMillis() > looked);
        waitForLoads("the home page's lists");
    }

    /**
     * Runs the drawer item's action directly, as a tap on it would.
     */
    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Opens Doubts with its loads held, goes Back to Home, then lets the loads end. */
    private void leaveDoubtsMidLoad(String load) {
        // Loads are held only between here and releaseLoads, so Back is pressed while they are
        // still pending.
        holdLoads();
        drawer(R.id.nav_doubts);
        settle("the Doubts page", () -> shown() instanceof FeedFragment);
        main.onBackPressed();
        settle("Home", () -> shown() instanceof HomeFragment);
        releaseLoads();
        waitForLoads(load + ", left");
    }

    /** Idles the main looper, letting its clock run so that layout and delayed posts happen. */
    private void settle(String what, java.util.function.BooleanSupplier condition) {
        // Idling before each check lets layout and delayed posts run. The condition is then read
        // against the advanced clock.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private void tab(int index) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(index).select();
        // A selected tab is ready only once its view exists and its fragment is resumed.
        settle("tab " + index, () -> page(index) != null && pageFragment(index).isResumed());
    }

    /** The page that the main screen shows. */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The fragment of a Doubts tab, as the tab adapter added it to FeedFragment. */
    private Fragment pageFragment(int index) {
        Fragment shown = shown();
        // Returns null while Doubts is not the page shown, so callers can poll through screen
        // changes.
        if (!(shown instanceof FeedFragment) || !shown.isAdded()) return null;
        // This is the tag the pager's fragment adapter gives each page: the pager's view id plus
        // the position.
        return shown.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.myViewPager + ":" + index);
    }

    /** The comments sheet that the All Doubt page shows, or null. */
    private Fragment commentSheet() {
        Fragment page = pageFragment(0);
        // The sheet is a child of the All Doubt page under the tag "TESTANGLE"; null until it is
        // added.
        return page == null ? null : page.getChildFragmentManager().findFragmentByTag("TESTANGLE");
    }

    private View page(int index) {
        Fragment page = pageFragment(index);
        return page == null ? null : page.getView();
    }

    private RecyclerView list(int index) {
        View page = page(index);
        return page == null ? null : page.findViewById(R.id.recyclerView);
    }

    /** How many rows the list holds (some may be off screen). */
    private static int count(RecyclerView list) {
        // Counts adapter items, not laid-out views; a missing list or adapter counts as 0.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private int count(int index) {
        return count(list(index));
    }

    private View row(int index, String text) {
        return item(list(index), text);
    }

    /** The row showing this text, scrolled into view, or null. */
    private static View item(RecyclerView list, String text) {
        // Walks every adapter position. An unbound position is scrolled to and the looper idled 20
        // ms so it gets laid out, then looked up again. The first row showing the text wins.
        for (int p = 0; p < count(list); p++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder == null) {
                list.scrollToPosition(p);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                holder = list.findViewHolderForAdapterPosition(p);
            }
            if (holder != null && shows(holder.itemView, text)) return holder.itemView;
        }
        return null;
    }

    /** The first row, scrolled into view. */
    private static View top(RecyclerView list) {
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // Assumes the list has at least one item, since position 0 is read without a null check.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static RecyclerView comments(View sheet) {
        return sheet.findViewById(R.id.recyclerView);
    }

    private View subject(int index, String title) {
        View chip = item(page(index).findViewById(R.id.recyclerViewSubject), title);
        // Fails at once instead of returning null, so a missing chip is not mistaken for an empty
        // list.
        if (chip == null) throw new AssertionError("no subject " + title);
        return chip;
    }

    private void chooseSubject(View form, String title) {
        Spinner spinner = form.findViewById(R.id.spinner);
        // The test waits for more than one entry, so the subjects have loaded before it searches.
        // If several entries match, the last one is selected.
        settle("the subjects", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (title.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        }
        settle("the chosen subject", () -> title.equals(spinner.getSelectedItem()));
    }

    /** The picker's Gallery button, then the system picker answers with a small PNG. */
    private void pickImage() throws Exception {
        // The picker is a dialog fragment tagged "PickImageDialog" on the activity.
        settle("the picker", () -> main.getSupportFragmentManager().findFragmentByTag("PickImageDialog") != null);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        clickText(picker.getDialog().getWindow().getDecorView(), "Gallery");
        // Robolectric records the chooser the app started for a result instead of opening it. The
        // test answers that same request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, request.getAction());
        File file = new File(main.getCacheDir(), "picked.png");
        // A 40 × 30 solid red PNG in the cache stands in for the gallery's image, delivered as a
        // file Uri with RESULT_OK.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The dialog must be gone before the test goes on, so later lookups by this tag start
        // clean.
        settle("the picker closed", () -> main.getSupportFragmentManager().findFragmentByTag("PickImageDialog") == null);
    }

    private static boolean clickText(View view, String text) {
        // Searches depth-first. A match whose click is not handled lets the search go on to later
        // views.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens a row's options menu and returns the popup's list. */
    private ListView openMenu(View row) {
        // The previous popup is kept so the new menu is told apart from it by identity.
        PopupWindow before = shadowOf(app).getLatestPopupWindow();
        row.findViewById(R.id.options).performClick();
        settle("the options menu", () -> shadowOf(app).getLatestPopupWindow() != before
                && shadowOf(app).getLatestPopupWindow().isShowing());
        return findList(shadowOf(app).getLatestPopupWindow().getContentView());
    }

    private List<String> menuTitles(View row) {
        ListView list = openMenu(row);
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((MenuItem) adapter.getItem(i)).getTitle().toString());
        // Dismissed so the next openMenu compares against a closed popup.
        shadowOf(app).getLatestPopupWindow().dismiss();
        return titles;
    }

    private void menu(View row, String title) {
        ListView list = openMenu(row);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.contentEquals(((MenuItem) adapter.getItem(i)).getTitle())) {
                // Clicks the matching position with no view. One idle then lets the menu close and
                // its action start.
                list.performItemClick(null, i, adapter.getItemId(i));
                settle("the menu closed", () -> true);
                return;
            }
        }
        // A missing title fails the test instead of doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        // Searches depth-first and returns the first ListView in the popup's content.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the success dialog with this title and presses its confirm button. */
    private void confirm(String title) {
        settle(title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
        // Presses the confirm button of the SweetAlert dialog, then idles once so its dismissal
        // and any follow-up run.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        settle("the dialog closed", () -> true);
    }

    /** Waits for the warning dialog with this text and closes it. */
    private void warned(String text) {
        settle(text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        // The dialog is kept so the wait below checks this exact dialog, even if another one opens
        // later.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        settle("the warning closed", () -> !dialog.isShowing());
    }
}
