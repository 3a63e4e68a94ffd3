/*
 * Robolectric tests that drive the cart screen from adding packages through coupons, the shipping
 * address and payment, and then check the app's database, the stub server's rows and requests, and
 * the shown text. A static stub of the Razorpay `Checkout` decides each paid outcome through
 * `answer` and records the options it was opened with in `lastOptions`. Tests that reach payment
 * first store an address, so pay now shows the confirmation dialog instead of the form. Prices of
 * the three named packages drive the rupee and paise arithmetic the tests check.
 */
package com.prileto.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prileto.R;
import com.prileto.book.BookStoreTestBase;
import com.prileto.course.activity.CourseDetailsActivity;
import com.prileto.home.HomeFragment;
import com.prileto.main.activity.CheckoutActivity;
import com.prileto.main.activity.MainActivity;
import com.prileto.stub.CheckoutApi;
import com.prileto.util.MainConstant;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.List;

/** The cart, coupons, shipping address, free and paid purchases, and My Transactions. */
public class CheckoutTest extends BookStoreTestBase {

    /**
     * The package names are matched against shown text; the prices in the trailing comments are
     * the basis of every total below.
     */
    private static final String JPSC = "JPSC Mains Notes (Hard Copy)";      // 899
    private static final String BPSC = "BPSC History Notes";                // 349
    private static final String GK = "Jharkhand GK Book";                   // 249, coupon GKFREE

    @After
    public void unpaid() {
        // `answer` is static and so outlives a test. Resetting it to UNPAID after each test stops
        // a paying answer from reaching later tests.
        Checkout.answer = Checkout.UNPAID;
    }

    private static String text(CheckoutActivity cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    /**
     * Writes the seven address keys under the STUDENT_ADDRESS1_ prefix, so pay now finds a saved
     * address and goes straight to its confirmation.
     */
    private void storeAddress() throws Exception {
        String[][] rows = {{"NAME", "Riya Kumari"}, {"PHONE", PHONE}, {"STATE", "Jharkhand"}, {"CITY", "Ranchi"},
                {"PIN", "834001"}, {"ADDRESS", "12 Main Road, Lalpur"}, {"LANDMARK", "Near the post office"}};
        for (String[] row : rows) putKeyValue("STUDENT_ADDRESS1_" + row[0], row[1]);
    }

    private void applyCoupon(CheckoutActivity cart, String code) {
        // Opens the coupon dialog, types the code and submits it; callers wait for the result
        // themselves.
        cart.findViewById(R.id.apply_coupon).performClick();
        ((EditText) dialog().findViewById(R.id.coupon_id)).setText(code);
        dialog().findViewById(R.id.coupon_btn).performClick();
    }

    /** Pay now with the stored address: confirms it and waits for the outcome's dialog. */
    private void payNow(CheckoutActivity cart, String outcome) {
        // The confirmation dialog is the one with an edit button. Submitting it starts the
        // purchase, and the wait then ends on the outcome's message.
        cart.findViewById(R.id.btn_pay_now).performClick();
        waitUntil("the address", () -> dialog() != null && dialog().findViewById(R.id.edit) != null);
        dialog().findViewById(R.id.btn_submit).performClick();
        waitUntil(outcome, () -> dialogShows(outcome));
    }

    /** The server's newest transaction of this package. */
    private JSONObject transaction(String packageId) {
        // Takes the last matching row as the newest. It throws if the package has no transaction.
        List<JSONObject> rows = server.store.where("transactions", "PACKAGE_ID", packageId);
        return rows.get(rows.size() - 1);
    }

    @Test
    public void cartListsRemovesAndEmpties() throws Exception {
        CheckoutActivity cart = cartWith(JPSC, BPSC);
        View page = cart.findViewById(R.id.cartPage);
        assertEquals("My Cart", cart.getTitle().toString());
        assertTrue(shows(page, JPSC) && shows(page, BPSC) && shows(page, "Type : BOOK"));
        assertTrue(shows(page, "Validity : 365 Days") && shows(page, "Price 899/-"));
        // 899 + 349 = 1248, shown with a thousands separator.
        assertEquals("INR 1,248/-", text(cart, R.id.package_price_final));

        // Removing a row also updates the total, here to 899 alone.
        inRow(page, BPSC, R.id.remove_package).performClick();
        waitUntil("one left", () -> !shows(page, BPSC));
        assertEquals("INR 899/-", text(cart, R.id.package_price_final));
        inRow(page, JPSC, R.id.remove_package).performClick();
        waitUntil("the empty cart", () -> cart.findViewById(R.id.cartEmptyPage).getVisibility() == View.VISIBLE);
        // The removals are written through to the local cart, not only to the screen.
        assertEquals(0, (int) db(() -> database().getCartPackages().size()));

        // From the empty cart, the home link opens the main screen with the MENU extra set to
        // HOME.
        cart.findViewById(R.id.txt_home).performClick();
        Intent home = waitForStart("home");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("HOME", home.getStringExtra("MENU"));
    }

    @Test
    public void couponsListApplyRejectAndRemove() throws Exception {
        CheckoutActivity cart = cartWith(JPSC);
        cart.findViewById(R.id.apply_coupon).performClick();
        View box = dialog().findViewById(R.id.rvCouponView);
        waitUntil("the coupons", () -> shows(box, "WELCOME10"));
        assertTrue(shows(box, "GET 10% OFF") && shows(box, "GET RS 100/- OFF") && shows(box, "Minimum Order Rs 500/-"));
        // GKFREE belongs to another package, so it is not offered for this cart.
        assertFalse("another package's coupon", shows(box, "GKFREE"));

        ((EditText) dialog().findViewById(R.id.coupon_id)).setText("NOPE");
        dialog().findViewById(R.id.coupon_btn).performClick();
        waitUntil("unknown", () -> toast().equals("Invalid Coupon Code"));
        // BIG2000 needs an order of at least 1000, and 899 falls short, so it is refused and the
        // total stays the same.
        inRow(box, "BIG2000", R.id.apply).performClick();
        waitUntil("under its minimum", () -> toast().equals("Minimum order for this coupon is Rs 1000/-"));
        assertEquals("INR 899/-", text(cart, R.id.package_price_final));

        // 10% of 899 is 89.9, which is shown as a saving of 89 and a final price of 899 - 89 =
        // 810.
        inRow(box, "WELCOME10", R.id.apply).performClick();
        waitUntil("applied", () -> dialogShows("Coupon applied successfully!"));
        assertEquals("FINAL PRICE ₹ 810/-", text(cart, R.id.package_price_final));
        assertTrue(text(cart, R.id.package_discount).contains("You Saved ₹89/-"));
        confirm();

        // Removing the coupon restores the full price, shows the apply button again and hides the
        // discount line.
        cart.findViewById(R.id.remove_coupon).performClick();
        assertEquals("INR 899/-", text(cart, R.id.package_price_final));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.apply_coupon).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.package_discount).getVisibility());
    }

    @Test
    public void addressFormChecksSavesAndEdits() throws Exception {
        // With no saved address, pay now opens the form, with the name and phone already filled
        // in.
        CheckoutActivity cart = cartWith(JPSC);
        cart.findViewById(R.id.btn_pay_now).performClick();
        waitUntil("the form", () -> dialog() != null && dialog().findViewById(R.id.landmark) != null);
        View form = dialog().getWindow().getDecorView();
        assertEquals("Riya Kumari", ((EditText) form.findViewById(R.id.name)).getText().toString());
        assertEquals(PHONE, ((EditText) form.findViewById(R.id.phone)).getText().toString());
        fill(form, "Jharkhand", "Ranchi", "834001", "12 Main Road, Lalpur", "Near the post office");
        form.findViewById(R.id.btn_submit).performClick();

        // Submitting a valid form saves it and switches to the confirmation dialog, which has an
        // edit button.
        waitUntil("the confirmation", () -> dialog().findViewById(R.id.edit) != null);
        assertEquals("Address has been saved", toast());
        View confirmation = dialog().getWindow().getDecorView();
        assertTrue(shows(confirmation, "Riya Kumari") && shows(confirmation, "Lalpur") && shows(confirmation, "834001"));
        assertEquals("Ranchi", db(() -> database().getKeyValue("STUDENT_ADDRESS1_CITY")));

        // Editing reopens the form filled from the saved keys.
        confirmation.findViewById(R.id.edit).performClick();
        View again = dialog().getWindow().getDecorView();
        assertEquals("Near the post office", ((EditText) again.findViewById(R.id.landmark)).getText().toString());
    }

    /**
     * Fills the five fields the form leaves empty; the name and phone come prefilled.
     */
    private static void fill(View form, String state, String city, String pin, String address, String landmark) {
        ((EditText) form.findViewById(R.id.state)).setText(state);
        ((EditText) form.findViewById(R.id.city)).setText(city);
        ((EditText) form.findViewById(R.id.pin)).setText(pin);
        ((EditText) form.findViewById(R.id.address)).setText(address);
        ((EditText) form.findViewById(R.id.landmark)).setText(landmark);
    }

    @Test
    public void freePurchaseBuysTheBook() throws Exception {
        storeAddress();
        CheckoutActivity cart = cartWith(GK);
        // GKFREE takes the 249 price down to 0, so the purchase goes through the free route with
        // the code in the path.
        applyCoupon(cart, "GKFREE");
        waitUntil("applied", () -> dialogShows("Coupon applied successfully!"));
        assertEquals("FINAL PRICE ₹ 0/-", text(cart, R.id.package_price_final));
        confirm();

        payNow(cart, "Package has been added.");
        assertTrue(server.requests.contains("POST /Payments/free/GKFREE"));
        // The expected end date is today plus 365 days in the server's date format, matching the
        // 365-day validity.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 365);
        String endDate = MainConstant.serverDateFormat.format(end.getTime());
        assertTrue(db(() -> database().getPackage("16")).isPurchased());
        assertEquals(endDate, db(() -> database().getPackage("16")).getValidity());
        assertEquals(0, (int) db(() -> database().getCartPackages().size()));
        // The server's purchase row and the local package agree on that end date, and the bought
        // package leaves the cart.
        assertEquals(endDate, server.store.find("purchases", "PACKAGE_ID", "16").getString("END_DATE"));
        assertEquals("SUCCESS", transaction("16").getString("STATUS"));

        confirm();
        Intent home = waitForStart("home");
        assertEquals("HOME", home.getStringExtra("MENU"));
        // Opening Home runs a second package sync; the purchase must still be marked after it.
        MainActivity main = (MainActivity) launch(home);
        waitUntil("the sync", () -> server.requests.stream().filter(r -> r.startsWith("GET /Packages/get/")).count() >= 2);
        waitUntil("Home", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        assertTrue("bought after the sync", db(() -> database().getPackage("16")).isPurchased());
    }

    @Test
    public void twoFreeCoursesAreBoughtTogetherWithNoCoupon() throws Exception {
        storeAddress();
        MainActivity main = openApp();
        CourseDetailsActivity course = null;
        for (String name : new String[] {"General Studies Free Classes", "Jharkhand GK Free Video Series"}) {
            // The previous course's details screen is finished before the next course is opened
            // from the drawer.
            if (course != null) course.finish();
            openMenu(main, R.id.nav_course);
            waitUntil("the courses", () -> shows(page(main), name));
            clickText(page(main), name);
            course = (CourseDetailsActivity) follow("the course's details");
            addToCart(course);
            waitForLoads("the course's videos");
        }
        CheckoutActivity cart = goToCart(course);

        payNow(cart, "Package has been added.");
        // No coupon was applied, so the free request path ends at the slash, and both free courses
        // are bought in one go.
        assertTrue(server.requests.contains("POST /Payments/free/"));
        for (String id : new String[] {"5", "6"}) {
            assertTrue(db(() -> database().getPackage(id)).isPurchased());
            assertEquals("SUCCESS", transaction(id).getString("STATUS"));
        }
        confirm();
        assertEquals("HOME", waitForStart("home").getStringExtra("MENU"));
    }

    @Test
    public void paidPurchaseUnpaidFailsAndShowsFailed() throws Exception {
        storeAddress();
        CheckoutActivity cart = cartWith(JPSC);
        // The default UNPAID answer makes the payment fail.
        payNow(cart, "Payment Failed");
        JSONObject options = Checkout.lastOptions;
        // The Razorpay amount is in paise: 899 × 100 = 89900.
        assertEquals(89900, options.getInt("amount"));
        // The order id handed to Razorpay must match the server's order row, which is then marked
        // FAILED.
        JSONObject order = server.store.find("orders", "ORDER_ID", options.getString("order_id"));
        assertEquals("FAILED", order.getString("STATUS"));
        assertTrue(server.requests.contains("POST /Payments/razorpayPayment/"));
        // After a failed payment the package stays unbought and remains in the cart.
        assertFalse(db(() -> database().getPackage("15")).isPurchased());
        assertEquals(1, (int) db(() -> database().getCartPackages().size()));

        MainActivity main = (MainActivity) launch(new Intent(app, MainActivity.class).putExtra("MENU", "TRANSACTION"));
        // A transaction row shows the Razorpay order id as its Txn Id, which is how the failed row
        // is found.
        String txnId = "Txn Id : " + options.getString("order_id");
        waitUntil("the list", () -> shows(page(main), txnId));
        assertEquals("Failed", ((TextView) inRow(page(main), txnId, R.id.status)).getText().toString());
    }

    @Test
    public void paidPurchaseSucceedsWhenPaid() throws Exception {
        storeAddress();
        // The customer pays: Razorpay answers a payment id signed with the key secret.
        Checkout.answer = (listener, orderId) -> {
            String paymentId = "pay_" + System.nanoTime();
            // The signature is an HMAC of "orderId|paymentId" keyed with the stub's key secret.
            String signature = CheckoutApi.hmac(orderId + "|" + paymentId, CheckoutApi.RAZORPAY_KEY_SECRET);
            listener.onPaymentSuccess(paymentId, new PaymentData(orderId, paymentId, signature));
        };
        CheckoutActivity cart = cartWith(JPSC);
        payNow(cart, "Package has been added.");
        assertTrue(db(() -> database().getPackage("15")).isPurchased());
        JSONObject txn = transaction("15");
        assertEquals("SUCCESS", txn.getString("STATUS"));
        // After success the transaction takes the payment id, and the shipping name comes from the
        // stored address.
        assertTrue(txn.getString("TXN_ID").startsWith("pay_"));
        assertEquals("Riya Kumari", txn.getString("SHIPPING_NAME"));
    }

    @Test
    public void myTransactionsListAndTrack() throws Exception {
        MainActivity main = openApp();
        openMenu(main, R.id.nav_transactions);
        waitUntil("the list", () -> shows(page(main), "JPSC Prelims Test Series"));
        assertEquals("My Transactions", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        View list = page(main);
        // The seeded transactions cover the three statuses, and one of them has a tracking number
        // and a date.
        assertTrue(shows(list, "Success") && shows(list, "Failed") && shows(list, "Pending"));
        assertTrue(shows(list, "Tracking Number : EK123456789IN") && shows(list, "02 Dec 2023"));

        // Tracking copies the number to the clipboard and opens the India Post tracking page.
        inRow(list, "JPSC Mains Notes (Hard Copy)", R.id.track).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EK123456789IN", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent browser = waitForStart("the tracking page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("indiapost.gov.in"));
    }

    // Rules: the coupon's discount split over the packages, its cap at the cart value, and the address checks.

    @Test
    public void discountIsSplitProRataTheLastTakingTheRest() throws Exception {
        storeAddress();
        CheckoutActivity cart = cartWith(JPSC, BPSC);
        applyCoupon(cart, "FLAT100");
        waitUntil("applied", () -> dialogShows("Coupon applied successfully!"));
        confirm();
        payNow(cart, "Payment Failed");
        JSONObject first = transaction("15"), last = transaction("17");
        // The first package's share is 899 × 100 / 1248 = 72.03, cut to 72, so its amount is 899 -
        // 72 = 827.
        assertEquals(72, first.getInt("COUPON_DISCOUNT"));   // 899 * 100 / 1248
        assertEquals("827", first.getString("AMOUNT"));
        // The last package takes the rest, 28, so the shares always add up to exactly 100: 349 -
        // 28 = 321.
        assertEquals(28, last.getInt("COUPON_DISCOUNT"));    // 100 - 72
        assertEquals("321", last.getString("AMOUNT"));
        // 827 + 321 = 1148 rupees, sent as 114800 paise.
        assertEquals(114800, Checkout.lastOptions.getInt("amount"));
    }

    @Test
    public void discountIsCappedAtTheCartValue() throws Exception {
        storeAddress();
        CheckoutActivity cart = cartWith(JPSC, BPSC);
        // The cart of 1248 meets BIG2000's minimum of 1000; the 2000 discount is capped at 1248,
        // so the order becomes free.
        applyCoupon(cart, "BIG2000");
        waitUntil("applied", () -> dialogShows("Coupon applied successfully!"));
        assertEquals("FINAL PRICE ₹ 0/-", text(cart, R.id.package_price_final));
        assertTrue(text(cart, R.id.package_discount).contains("You Saved ₹1248/-"));
        confirm();
        payNow(cart, "Package has been added.");
        // With a zero total and a code applied, payment takes the free route with the code in the
        // path.
        assertTrue(server.requests.contains("POST /Payments/free/BIG2000"));
        assertTrue(db(() -> database().getPackage("17")).isPurchased());
    }

    @Test
    public void addressFormRejectsEachShortField() throws Exception {
        CheckoutActivity cart = cartWith(JPSC);
        cart.findViewById(R.id.btn_pay_now).performClick();
        waitUntil("the form", () -> dialog() != null && dialog().findViewById(R.id.landmark) != null);
        View form = dialog().getWindow().getDecorView();
        // Each case names a form field, a value too short for it, and the error message expected
        // for that field.
        String[][] cases = {
                {"name", "Riya", "Please Enter Valid Name"},
                {"phone", "98765", "Please Enter Valid Phone"},
                {"state", "JH", "Please Enter Valid State"},
                {"city", "Ra", "Please Enter Valid City"},
                {"pin", "83400", "Please Enter Valid PIN Code"},
                {"address", "12 Main", "Please Enter Valid Address"},
                {"landmark", "Near", "Please Enter Valid Landmark"}};
        // Starting from a form where every field is valid means each case fails on its own field
        // alone.
        fill(form, "Jharkhand", "Ranchi", "834001", "12 Main Road, Lalpur", "Near the post office");
        for (String[] c : cases) {
            // The field's name is turned into its view id through the app's resources.
            EditText field = form.findViewById(cart.getResources().getIdentifier(c[0], "id", cart.getPackageName()));
            String good = field.getText().toString();
            field.setText(c[1]);
            form.findViewById(R.id.btn_submit).performClick();
            assertTrue(c[2], dialogShows(c[2]));
            // The error dialog is dismissed and the valid value put back before the next case.
            dialog().dismiss();
            field.setText(good);
        }
        // None of the rejected submits saved the address, so the name key was never written.
        assertEquals(null, db(() -> database().getKeyValue("STUDENT_ADDRESS1_NAME")));
    }
}
