/*
 * Checks the Book Store against the stub server and the app's database: the shelves and a view-all
 * list, a book's details with cart and share, demo books in the PDF viewer and downloaded, free
 * PDF notes by subject, a server-side deletion picked up by a later sync, and rotations or Back
 * presses while pages still load. Each test starts from openApp and moves through the screens with
 * the BookStoreTestBase steps. Downloads are compared byte for byte with the files the stub serves
 * from Store.DATA. Lists load in AsyncTasks, so tests that leave a page mid-load call holdLoads
 * first, act, then releaseLoads and wait for the held tasks to end against the page that is gone.
 */
package com.prileto.book;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.prileto.R;
import com.prileto.main.activity.CheckoutActivity;
import com.prileto.main.activity.MainActivity;
import com.prileto.main.activity.PdfActivity;
import com.prileto.stub.Store;
import com.prileto.util.MainConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** The Book Store, book details with demo books, free PDF notes, downloads and the PDF viewer. */
public class BookTest extends BookStoreTestBase {

    /**
     * A seeded book that is on the shelves and has a demo book, looked up by the name shown on
     * screen.
     */
    private static final String JPSC = "JPSC Mains Notes (Hard Copy)";

    /**
     * Reads the file the stub server serves for a path under files/file, so a download can be
     * compared with it whole; for example "book/jpsc-mains-demo.pdf" reads
     * Store.DATA/files/file/book/jpsc-mains-demo.pdf.
     */
    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(new File(Store.DATA, "files/file/" + path).toPath());
    }

    /** Waits for the viewer to load its PDF and returns the page count it reports. */
    private int pagesShown(PdfActivity viewer) {
        PDFView pdf = viewer.findViewById(R.id.pdfView);
        // A page count of zero means the document has not loaded yet, so the wait polls until the
        // viewer reports pages.
        waitUntil("the pages", () -> pdf.getPageCount() > 0);
        return pdf.getPageCount();
    }

    /**
     * The device's media store: Robolectric's FakeMediaProvider numbers the test's first item 1; its
     * file is written here (the provider's own file descriptors need java.io opened to Robolectric).
     */
    private static ShadowContentResolver mediaStoreKeeps(android.app.Activity activity, Uri collection, ByteArrayOutputStream file) {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Whatever the app writes into the collection's row 1 lands in the given stream; a second
        // insert in the same test would get another row and would not be captured here.
        resolver.registerOutputStream(Uri.withAppendedPath(collection, "1"), file);
        return resolver;
    }

    /**
     * Opens the Book Store's second tab (pager item 1), which lists free notes by subject, and
     * waits both for History to show and for the list's loads to end, so a following holdLoads or
     * tap does not overlap them; calling it again reloads the page.
     */
    private void openFreeNotes(MainActivity main) {
        openMenu(main, R.id.nav_book_store);
        ViewPager pager = main.findViewById(R.id.myViewPager);
        pager.setCurrentItem(1);
        waitUntil("the subjects", () -> shows(page(main), "History"));
        waitForLoads("the subjects' list");
    }

    /**
     * Taps a subject and waits until one of its PDFs, named by pdf, shows on the page.
     */
    private void openSubject(MainActivity main, String subject, String pdf) {
        clickText(page(main), subject);
        waitUntil("the subject's PDFs", () -> shows(page(main), pdf));
    }

    @Test
    public void bookStoreShowsShelvesAndViewAll() throws Exception {
        MainActivity main = openApp();
        openMenu(main, R.id.nav_book_store);
        waitUntil("the shelves", () -> shows(page(main), JPSC));
        // The shelves fill in separate loads, so all of them must end before the sections below
        // are checked, or a list could still be empty.
        waitForLoads("all shelves");
        assertEquals("Book Store", title(main));
        View store = page(main);
        assertTrue(shows(store, "Buy Hard Copy") && shows(store, "Free Notes"));
        assertEquals(View.VISIBLE, store.findViewById(R.id.imageSlider).getVisibility());
        assertTrue(shows(store.findViewById(R.id.bestSellingBook), "BPSC History Notes"));
        assertTrue(shows(store.findViewById(R.id.jpsc), "Jharkhand GK Book"));
        assertTrue(shows(store.findViewById(R.id.jssc), "JSSC CGL Complete Notes (Hard Copy)"));

        // View all for best sellers replaces the page with that shelf alone, so a book from
        // another shelf must no longer show.
        store.findViewById(R.id.view_all_bestSellingBook).performClick();
        waitUntil("view all", () -> title(main).equals("Best Selling Notes") && shows(page(main), "BPSC History Notes"));
        assertFalse(shows(page(main), "Jharkhand GK Book"));
    }

    @Test
    public void bookDetailsShowsTabsAddsToCartAndShares() throws Exception {
        MainActivity main = openApp();
        BookDetailsActivity book = openBook(main, JPSC);
        View screen = book.findViewById(android.R.id.content);
        assertTrue(shows(screen, JPSC) && shows(screen, "INR 899/-"));
        waitUntil("the demo books", () -> shows(screen, "JPSC Mains Notes: Sample"));
        assertTrue(shows(screen, "Overview") && shows(screen, "Free Demo") && shows(screen, "1."));
        assertTrue(shows(screen, "Printed notes for the JPSC mains papers."));
        // The details come from the server and are kept: the request for package 15 was made and
        // the database holds a key for it.
        assertTrue(server.requests.contains("GET /Packages/books/15"));
        assertNotNull(db(() -> database().getKeyValue("PACKAGE_BOOK_15")));

        addToCart(book);
        assertEquals("Go to Cart", ((TextView) book.findViewById(R.id.buyNow)).getText().toString());
        // checkCart gives 1 once the book's cart row is inserted.
        assertEquals(1, (int) db(() -> database().checkCart("15")));
        book.findViewById(R.id.buyNow).performClick();
        assertEquals(CheckoutActivity.class.getName(), waitForStart("the cart").getComponent().getClassName());

        // Sharing writes the book's image into the media store before the chooser opens; the
        // stream is kept only so the write has somewhere to go, and just the chooser's intent is
        // checked.
        mediaStoreKeeps(book, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ByteArrayOutputStream());
        book.findViewById(R.id.share).performClick();
        Intent chooser = waitForStart("the share sheet");
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://portal.example/app/Packages/View/15/"));
    }

    @Test
    public void demoBookOpensInViewerAndDownloads() throws Exception {
        MainActivity main = openApp();
        BookDetailsActivity book = openBook(main, JPSC);
        View screen = book.findViewById(android.R.id.content);
        waitUntil("the demo books", () -> shows(screen, "JPSC Mains Notes: Sample"));

        clickText(screen, "JPSC Mains Notes: Sample");
        // The tap records the demo's file address in MainConstant.PDF_URL before the viewer opens;
        // the demo served has 2 pages.
        assertEquals("https://app.example/file/book/jpsc-mains-demo.pdf", MainConstant.PDF_URL);
        assertEquals(2, pagesShown((PdfActivity) follow("the viewer")));

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The download writes into the public Downloads folder, which has to exist in
        // Robolectric's file system before the tap.
        downloads.mkdirs();
        inRow(screen, "JPSC Mains Notes: Sample", R.id.download).performClick();
        waitUntil("the download", () -> dialogShows("Downloaded Successfully"));
        // The latest dialog shows only the final message, so the progress text is looked for among
        // every dialog that was shown.
        assertTrue("its progress", ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> shows(d.getWindow().getDecorView(), "Downloading... 100%")));
        // The saved name starts with the title, its colon turned into an underscore ("Notes:
        // Sample" becomes "Notes_ Sample"), then " -- "; exactly one such file must exist.
        File[] saved = downloads.listFiles((dir, name) -> name.startsWith("JPSC Mains Notes_ Sample -- "));
        assertEquals(1, saved.length);
        assertArrayEquals(served("book/jpsc-mains-demo.pdf"), Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void freeNotesListOpenAndDownloadWithNotification() throws Exception {
        // Posting notifications needs this permission, and the last check reads the download's
        // notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = openApp();
        openFreeNotes(main);
        waitUntil("every subject", () -> shows(page(main), "Geography") && shows(page(main), "Polity"));
        openSubject(main, "History", "Ancient India");
        assertEquals("History", title(main));
        // Medieval India is another History PDF; Old Syllabus 2018 must not appear in this
        // subject's list.
        assertTrue(shows(page(main), "Medieval India") && !shows(page(main), "Old Syllabus 2018"));

        clickText(page(main), "Ancient India");
        assertEquals(3, pagesShown((PdfActivity) follow("the viewer")));

        ByteArrayOutputStream file = new ByteArrayOutputStream();
        ShadowContentResolver resolver = mediaStoreKeeps(main, MediaStore.Downloads.EXTERNAL_CONTENT_URI, file);
        inRow(page(main), "Ancient India", R.id.pdf_download).performClick();
        waitUntil("the download", () -> toast().equals("Downloaded Successfully"));
        // The first insert into the Downloads collection is the app's file row; its display name
        // is the PDF title with spaces turned into underscores, so Ancient India becomes
        // Ancient_India.pdf.
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("Ancient_India.pdf", values.getAsString(MediaStore.Downloads.DISPLAY_NAME));
        assertArrayEquals(served("free_pdf/ancient-india.pdf"), file.toByteArray());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // android.title is the standard notification title extra; the notification carries the
        // PDF's title.
        assertEquals("Ancient India", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void pdfDeletedOnTheServerGoesAtTheNextSync() throws Exception {
        MainActivity main = openApp();
        openFreeNotes(main);
        // Marks the Polity subject deleted on the stub server, with a modification time after now,
        // so the next sync treats it as changed.
        JSONObject polity = server.store.find("pdfs", "ID", "4");
        polity.put("DELETED", true).put("MODIFIED", Store.now() + 1);

        // Reopening the page starts the sync, but the list it builds may still come from the old
        // rows; once the database holds two subjects (History and Geography of the three) the page
        // is opened once more and checked.
        openFreeNotes(main);
        waitUntil("the delta sync", () -> query(() -> database().getPdfSubject()).size() == 2);
        openFreeNotes(main);
        assertFalse(shows(page(main), "Polity"));
        assertTrue(shows(page(main), "Geography"));
    }

    @Test
    public void subjectNotesStayOnRotation() throws Exception {
        MainActivity main = openApp();
        openFreeNotes(main);
        openSubject(main, "History", "Ancient India");
        // recreate rebuilds the activity as a rotation does; the rebuilt screen must show the same
        // subject and title.
        MainActivity turned = recreate(main);
        waitUntil("the subject's PDFs again", () -> shows(page(turned), "Ancient India"));
        assertEquals("History", title(turned));
    }

    /**
     * A download's task goes with its page: after a rotation its background step would find no
     * activity (and stop the app), its result no context for the dialog.
     */
    @Test
    public void downloadsStartedBeforeARotationAreDropped() throws Exception {
        MainActivity main = openApp();
        openFreeNotes(main);
        openSubject(main, "History", "Ancient India");
        waitForLoads("the subject's list");
        // With the list's loads ended, holding new ones keeps the download's task waiting until
        // the page it was started on has been rebuilt.
        holdLoads();
        inRow(page(main), "Ancient India", R.id.pdf_download).performClick();
        MainActivity turned = recreate(main);
        releaseLoads();
        // After release the task runs against the rebuilt page and must end without ever
        // requesting the file.
        waitForLoads("the download");
        assertFalse("the download went on", server.requests.contains("GET /file/free_pdf/ancient-india.pdf"));

        BookDetailsActivity book = openBook(turned, JPSC);
        View screen = book.findViewById(android.R.id.content);
        waitUntil("the demo books", () -> shows(screen, "JPSC Mains Notes: Sample"));
        waitForLoads("the book's lists");
        // The same for a demo book on a book's screen; here only that the held task ends is
        // checked.
        holdLoads();
        inRow(screen, "JPSC Mains Notes: Sample", R.id.download).performClick();
        recreate(book);
        releaseLoads();
        waitForLoads("the download");
    }

    /**
     * Back from the Book Store, Back from a subject's notes, and two turns of a book's screen (the
     * first starts its demo list again), each before the page's list has loaded.
     */
    @Test
    public void leavingPagesWhileTheyLoad() throws Exception {
        MainActivity main = openApp();
        waitForLoads("the home page");
        // Held loads keep the Book Store on its progress bar, so Back is pressed while the free
        // notes' load still waits.
        holdLoads();
        openMenu(main, R.id.nav_book_store);
        waitUntil("the free notes' page", () -> page(main).findViewById(R.id.progress_bar) != null);
        main.onBackPressed();
        releaseLoads();
        waitForLoads("the free notes");

        openFreeNotes(main);
        holdLoads();
        // Again with a subject's PDFs: Back is pressed once the subject's title shows but before
        // its list can load.
        clickText(page(main), "History");
        waitUntil("the subject's page", () -> title(main).equals("History"));
        main.onBackPressed();
        releaseLoads();
        waitForLoads("the subject's PDFs");

        BookDetailsActivity book = openBook(main, JPSC);
        waitUntil("the demo books", () -> shows(book.findViewById(android.R.id.content), "JPSC Mains Notes: Sample"));
        waitForLoads("the book's lists");
        holdLoads();
        // The inner recreate returns the rebuilt screen, which is rebuilt again before any held
        // task runs, so both of its loads end against screens that are gone.
        recreate(recreate(book));
        releaseLoads();
        waitForLoads("the demo books");
    }
}
