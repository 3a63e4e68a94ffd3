package com.prileto.book;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.prileto.AppTestBase;
import com.prileto.R;
import com.prileto.main.activity.CheckoutActivity;
import com.prileto.main.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the Book Store and cart tests: from the app's start to a book, its cart and dialogs. */
public abstract class BookStoreTestBase extends AppTestBase {

    /** Riya (seeded student 2). */
    protected static final String PHONE = "9876543210";

    /** Logs in, starts the app and waits on the main screen until the catalogue is synced. */
    protected MainActivity openApp() throws Exception {
        loginAs(PHONE);
        launchApp(null);
        MainActivity main = (MainActivity) follow("the main screen");
        waitUntil("the catalogue and its first page",
                () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return main;
    }

    protected <T> T query(java.util.concurrent.Callable<T> call) {
        try {
            return db(call);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks a page of the navigation drawer, as a tap on its menu item does, once the page on
     * screen has loaded its lists (in AsyncTasks), as a user who reads them would.
     */
    protected void openMenu(MainActivity main, int item) {
        waitForLoads("the page on screen");
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        waitUntil("the page", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
    }

    protected View page(MainActivity main) {
        return main.findViewById(R.id.fragment_container);
    }

    /** Opens the Book Store and a book from its shelves. */
    protected BookDetailsActivity openBook(MainActivity main, String name) throws Exception {
        openMenu(main, R.id.nav_book_store);
        waitUntil("the shelves", () -> shows(page(main), name));
        clickText(page(main), name);
        return (BookDetailsActivity) follow("the book's details");
    }

    /** Adds the book or course on screen to the cart and waits for the insert. */
    protected void addToCart(android.app.Activity page) {
        TextView buy = page.findViewById(R.id.buyNow);
        waitUntil("the cart button", () -> buy.getText().toString().equals("Add to Cart"));
        buy.performClick();
        waitUntil("the cart toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Package added to cart"));
    }

    /** Puts these books into the cart from their details screens and opens the cart. */
    protected CheckoutActivity cartWith(String... books) throws Exception {
        MainActivity main = openApp();
        BookDetailsActivity book = null;
        for (String name : books) {
            if (book != null) book.finish();
            book = openBook(main, name);
            addToCart(book);
        }
        return goToCart(book);
    }

    /** Taps "Go to Cart" on the book or course on screen and waits for the cart. */
    protected CheckoutActivity goToCart(android.app.Activity page) throws Exception {
        page.findViewById(R.id.buyNow).performClick();
        CheckoutActivity cart = (CheckoutActivity) follow("the cart");
        waitUntil("the cart", () -> cart.findViewById(R.id.cartPage).getVisibility() == View.VISIBLE);
        return cart;
    }

    /** Clicks the view that shows this text, or the nearest clickable view around it. */
    protected static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("No view shows " + text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The view with this id in the row that shows this text. */
    protected static View inRow(View root, String text, int id) {
        View view = find(root, text);
        while (view != null && view.findViewById(id) == null) view = (View) view.getParent();
        if (view == null) throw new AssertionError("No row shows " + text);
        return view.findViewById(id);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static boolean dialogShows(String text) {
        Dialog d = dialog();
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    /** Taps the confirm button of the SweetAlert dialog on screen. */
    protected static void confirm() {
        dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }
}
