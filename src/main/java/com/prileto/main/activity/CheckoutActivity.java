/*
 * Runs the cart checkout screen: it loads the cart packages from the local database, shows the
 * total, lets the user apply or remove a coupon, collects a shipping address and then starts a
 * payment. Network and database work runs in private AsyncTask subclasses whose onPostExecute
 * starts the next step on the UI thread. The pay button leads to an address lookup, an optional
 * address form and save, an address confirmation, and then either a free order or a Razorpay
 * order. Razorpay results come back through onPaymentSuccess and onPaymentError and are checked by
 * the server before the purchased packages are recorded locally and removed from the cart. The
 * fields cartValue, couponDiscount, couponCode, cartPackages and the address strings are shared
 * state read by several tasks, so each must be set before the task that reads it runs.
 */
package com.prileto.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prileto.R;
import com.prileto.database.MasterDatabase;
import com.prileto.database.item.CouponItem;
import com.prileto.database.tables.KeyValueTable;
import com.prileto.database.tables.PackageTable;
import com.prileto.main.CartAdapter;
import com.prileto.main.CouponAdapter;
import com.prileto.util.CustomAlert;
import com.prileto.util.ItemOffsetDecoration;
import com.prileto.util.JsonUtils;
import com.prileto.util.MainConstant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both payment listener interfaces, so the activity itself receives the Paytm
 * transaction callbacks and the Razorpay success and error callbacks.
 */
public class CheckoutActivity extends AppCompatActivity implements PaytmPaymentTransactionCallback,
        PaymentResultWithDataListener {

    /**
     * Used from background threads to read the cart, mark purchases, delete cart rows, and read
     * and write the saved address as key-value rows.
     */
    private MasterDatabase database;
    /**
     * Set to true by showCartItem when any cart package has type BOOK; otherwise it stays false.
     */
    private boolean bookInCart = false;
    /**
     * After each progress, success, warning or error call, the code configures or dismisses
     * customAlert.dialog, treating it as the dialog shown most recently.
     */
    private CustomAlert customAlert;
    private Button btn_pay_now;
    private RecyclerView recyclerView;
    private CartAdapter cartAdapter;
    /**
     * The list handed to CartAdapter. onItemRemoveClick removes from it before notifying the
     * adapter, and every payment task walks it by index to build the order.
     */
    private List<PackageTable> cartPackages;
    private LinearLayout cartEmptyPage;
    private RelativeLayout cartPage;
    private TextView txt_home, applyCoupon, removeCoupon, packageDiscount;
    private ProgressBar progressCoupon;
    private RecyclerView rvCouponView;
    /**
     * Null means no coupon. It is appended to the payment URLs only when non-null, and it is
     * cleared when the coupon is removed or the cart changes.
     */
    private String couponCode;
    /**
     * The open coupon dialog. applyCoupon dismisses it only when the server accepts the code.
     */
    private AlertDialog alert_coupon;
    /**
     * cartValue comes from the adapter. couponDiscount is the total discount, capped at cartValue.
     * The payable amount everywhere is cartValue - couponDiscount.
     */
    private int cartValue, couponDiscount;
    /**
     * These may be null or the literal string "null" when nothing is stored. They are filled by
     * getShippingAddress, overwritten by the form, saved by setShippingAddress and copied into
     * every package object sent to the server.
     */
    private String address1_name, address1_phone, address1_state, address1_city,
            address1_pin, address1_address, address1_landmark;
    private TextView package_price_final;

    /**
     * cartAdapter stays null until showCartItem finishes. Any listener path that reads it, such as
     * removing a coupon or loading coupons, depends on that load having completed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        setTitle("My Cart");
        customAlert = new CustomAlert();
        database = new MasterDatabase(this);
        btn_pay_now = findViewById(R.id.btn_pay_now);
        package_price_final = findViewById(R.id.package_price_final);
        packageDiscount = findViewById(R.id.package_discount);
        applyCoupon = findViewById(R.id.apply_coupon);
        removeCoupon = findViewById(R.id.remove_coupon);
        recyclerView = findViewById(R.id.recyclerView);
        cartEmptyPage = findViewById(R.id.cartEmptyPage);
        cartPage = findViewById(R.id.cartPage);
        txt_home = findViewById(R.id.txt_home);

        applyCoupon.setOnClickListener(listener);
        removeCoupon.setOnClickListener(listener);
        btn_pay_now.setOnClickListener(listener);
        txt_home.setOnClickListener(listener);
        // Runs on the thread pool, so the cart load is not queued behind other tasks started with
        // execute().
        new showCartItem().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One listener serves all four clickable views and dispatches by comparing the clicked view's
     * identity.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == applyCoupon) {
                // The coupon layout is inflated again on each click, and progressCoupon and
                // rvCouponView are reassigned. As a result, showCoupons and applyCoupon always
                // update the dialog opened most recently.
                final View alertDialogLayout = getLayoutInflater().inflate(R.layout.alert_box_coupon, null);
                progressCoupon = alertDialogLayout.findViewById(R.id.prog_coupon);
                rvCouponView = alertDialogLayout.findViewById(R.id.rvCouponView);
                // The decoration is added to the newly inflated RecyclerView, so offsets are
                // applied once per dialog and do not pile up.
                rvCouponView.addItemDecoration(new ItemOffsetDecoration(getApplicationContext(), R.dimen.testangle_2_dp));

                Button couponBtn = alertDialogLayout.findViewById(R.id.coupon_btn);
                couponBtn.setOnClickListener(view -> {
                    EditText couponId = alertDialogLayout.findViewById(R.id.coupon_id);
                    // Blank or whitespace-only input is rejected locally with a centered toast.
                    // Otherwise the untrimmed text is stored and sent to applyCoupon for checking.
                    couponCode = couponId.getText().toString();
                    if (couponCode.trim().length() == 0) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please enter Code", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        new applyCoupon().execute(couponCode);
                    }
                });

                alert_coupon = new AlertDialog.Builder(CheckoutActivity.this).create();
                alert_coupon.setView(alertDialogLayout);
                alert_coupon.show();
                // Starts after the dialog is shown, so the dialog appears at once and the coupon
                // list fills in when the request returns.
                new showCoupons().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (v == removeCoupon) {
                // Restores the no-coupon state: couponDiscount goes to zero and couponCode to
                // null. The price text is reset from the adapter, and cartValue is left unchanged.
                applyCoupon.setVisibility(View.VISIBLE);
                packageDiscount.setVisibility(View.GONE);
                removeCoupon.setVisibility(View.GONE);
                couponDiscount = 0;
                package_price_final.setText(MessageFormat.format("INR {0}/-", cartAdapter.getCartValue()));
                couponCode = null;
            } else if (v == btn_pay_now) {
                // Pay now does not charge directly; it first loads the saved address, and the
                // address dialogs then lead to proceedForPayment.
                new getShippingAddress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (v == txt_home) {
                Intent intent = new Intent(CheckoutActivity.this, MainActivity.class);
                // Clearing the task makes the new MainActivity the root, so pressing back cannot
                // return to this checkout. The MENU extra selects the screen MainActivity opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("MENU", "HOME");
                startActivity(intent);
            }
        }
    };

    /**
     * Chooses the payment path by the payable amount. For example, cartValue 450 with a discount
     * of 450 gives 0 and goes to freePayment without opening any payment SDK, while a discount of
     * 50 leaves 400 and opens Razorpay.
     */
    private void proceedForPayment() {
        if ((cartValue - couponDiscount) <= 0) {
            new freePayment().execute();
        } else {
            new razorPayment().execute();
        }
    }

    //Populate Address in Layout
    private void showAddress() {
        // Shows the saved address for confirmation. Confirming it starts payment, and the edit
        // icon opens the address form.
        final AlertDialog alert_addresses = new AlertDialog.Builder(CheckoutActivity.this).create();
        final View alertDialogLayout = getLayoutInflater().inflate(R.layout.alert_box_address, null);

        TextView alert_address = alertDialogLayout.findViewById(R.id.address);
        TextView alert_phone = alertDialogLayout.findViewById(R.id.phone);
        ImageView alert_edit = alertDialogLayout.findViewById(R.id.edit);
        Button btn_submit = alertDialogLayout.findViewById(R.id.btn_submit);

        // The name becomes an h3 heading and the other parts are joined with non-breaking spaces.
        // Values are inserted as they are, so a stored literal "null" would be displayed.
        String address = "<h3>" + address1_name + "</h3><br />"
                + address1_address + "&nbsp;"
                + address1_state + "&nbsp;"
                + address1_city + "&nbsp;"
                + address1_pin + "&nbsp;"
                + address1_landmark;
        // Html.fromHtml with a flags argument exists only from API 24 (N). Older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            alert_address.setText(Html.fromHtml(address, Html.FROM_HTML_MODE_COMPACT));
        } else {
            alert_address.setText(Html.fromHtml(address));
        }
        alert_phone.setText(address1_phone);

        // Dismisses the summary before starting payment, so the progress dialog of the next task
        // is not shown behind it.
        btn_submit.setOnClickListener(v -> {
            alert_addresses.dismiss();
            proceedForPayment();
        });

        alert_edit.setOnClickListener(view -> showAddressForm());
        alert_addresses.setView(alertDialogLayout);
        alert_addresses.show();
    }

    //Show Address Form Layout
    private void showAddressForm() {
        // Prefills the form from the current address fields. Missing or literal "null" values
        // leave a field empty, except name and phone, which fall back to the user's account values
        // in MainConstant.
        final AlertDialog alert_addresses = new AlertDialog.Builder(CheckoutActivity.this).create();
        final View alertDialogLayout = getLayoutInflater().inflate(R.layout.alert_box_address_form, null);

        EditText alert_name = alertDialogLayout.findViewById(R.id.name);
        EditText alert_phone = alertDialogLayout.findViewById(R.id.phone);
        EditText alert_state = alertDialogLayout.findViewById(R.id.state);
        EditText alert_city = alertDialogLayout.findViewById(R.id.city);
        EditText alert_pin = alertDialogLayout.findViewById(R.id.pin);
        EditText alert_address = alertDialogLayout.findViewById(R.id.address);
        EditText alert_landmark = alertDialogLayout.findViewById(R.id.landmark);
        Button btn_submit = alertDialogLayout.findViewById(R.id.btn_submit);

        if (address1_name == null || address1_name.equals("null")) {
            alert_name.setText(MainConstant.User_Name);
        } else {
            alert_name.setText(address1_name);
        }

        if (address1_phone == null || address1_phone.equals("null")) {
            alert_phone.setText(MainConstant.User_Phone);
        } else {
            alert_phone.setText(address1_phone);
        }

        if (address1_state != null && !address1_state.equals("null")) {
            alert_state.setText(address1_state);
        }

        if (address1_city != null && !address1_city.equals("null")) {
            alert_city.setText(address1_city);
        }

        if (address1_pin != null && !address1_pin.equals("null")) {
            alert_pin.setText(address1_pin);
        }

        if (address1_address != null && !address1_address.equals("null")) {
            alert_address.setText(address1_address);
        }

        if (address1_landmark != null && !address1_landmark.equals("null")) {
            alert_landmark.setText(address1_landmark);
        }

        btn_submit.setOnClickListener(v -> {

            // The rules are checked in this order, and only the first failure is reported while
            // the dialog stays open. Only lengths are checked: name at least 5, phone exactly 10,
            // state and city at least 3, PIN exactly 6, address at least 10 and landmark at least
            // 6 characters.
            if (alert_name.getText().toString().length() < 5) {
                customAlert.error(CheckoutActivity.this, "Please Enter Valid Name");
            } else if (alert_phone.getText().toString().length() != 10) {
                customAlert.error(CheckoutActivity.this, "Please Enter Valid Phone");
            } else if (alert_state.getText().toString().length() < 3) {
                customAlert.error(CheckoutActivity.this, "Please Enter Valid State");
            } else if (alert_city.getText().toString().length() < 3) {
                customAlert.error(CheckoutActivity.this, "Please Enter Valid City");
            } else if (alert_pin.getText().toString().length() != 6) {
                customAlert.error(CheckoutActivity.this, "Please Enter Valid PIN Code");
            } else if (alert_address.getText().toString().length() < 10) {
                customAlert.error(CheckoutActivity.this, "Please Enter Valid Address");
            } else if (alert_landmark.getText().toString().length() < 6) {
                customAlert.error(CheckoutActivity.this, "Please Enter Valid Landmark");
            } else {
                // The fields change only after every rule passes. Saving then runs in the
                // background, and its onPostExecute reopens the confirmation dialog with these new
                // values.
                address1_name = alert_name.getText().toString();
                address1_phone = alert_phone.getText().toString();
                address1_state = alert_state.getText().toString();
                address1_city = alert_city.getText().toString();
                address1_pin = alert_pin.getText().toString();
                address1_address = alert_address.getText().toString();
                address1_landmark = alert_landmark.getText().toString();

                alert_addresses.dismiss();
                new setShippingAddress().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        alert_addresses.setView(alertDialogLayout);
        alert_addresses.show();
    }

    /**
     * Splits the total couponDiscount across the packages in proportion to price. Integer division
     * truncates, and the last package absorbs the remainder, so the shares always add up to
     * couponDiscount.
     */
    private int getPackageCouponDiscount(int index) {
        int value;
        // With a single package the whole discount goes to it, which avoids any rounding loss.
        if (cartPackages.size() == 1) {
            //If only one package in cart
            value = couponDiscount;
        } else if ((cartPackages.size() - index) == 1) {
            //If last package in cart
            int amount = 0;
            // For prices 100, 200 and 300, a cartValue of 600 and a discount of 100: index 0 gets
            // 10000/600 = 16 and index 1 gets 20000/600 = 33. The last package gets 100 - (16 +
            // 33) = 51.
            for (int i = 0; i < index; i++) {
                // Math.max(cartValue, 1) prevents division by zero. The multiply happens before
                // the divide so the result is not truncated to zero too early.
                amount += (cartPackages.get(i).getPrice() * couponDiscount) / Math.max(cartValue, 1);
            }
            value = couponDiscount - amount;
        } else {
            //Calculate Discount According to Package Price (a cart of value 0 has prices of 0, and no discount)
            value = (cartPackages.get(index).getPrice() * couponDiscount) / Math.max(cartValue, 1);
        }
        return value;
    }

    /**
     * Only forwards the order id, payment id, signature and the literal "SUCCESS" to the server.
     * Recording the purchase locally waits for the server's SUCCESS reply in razorPostPayment.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        new razorPostPayment().execute(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature(), "SUCCESS");
    }

    /**
     * Expects s to be JSON whose "error" value is itself parsed as an object with a "description".
     * If any of this parsing fails, the exception message is used instead. The result takes the
     * status slot as the last URL segment.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String errorDesc = "";
        try {
            JSONObject errorJSON = new JSONObject(s);
            JSONObject jsonObject = new JSONObject(errorJSON.getString("error"));
            errorDesc = jsonObject.getString("description");
        } catch (Exception e) {
            errorDesc = e.getMessage();
        }
        new razorPostPayment().execute(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature(), errorDesc);
    }

    /**
     * Only "SUCCESS" and "PENDING" are handled; any other status string does nothing. SUCCESS
     * records the purchase, and PENDING offers a button that opens the transaction screen of
     * MainActivity.
     */
    private void paymentStatusUpdateUI(String status) {
        if (status.equals("SUCCESS")) {
            new updatePackagePurchaseStatus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (status.equals("PENDING")) {
            customAlert.warning(CheckoutActivity.this, "Transaction Pending !");
            customAlert.dialog.setConfirmText("View Now");
            customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                Intent intent = new Intent(CheckoutActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("MENU", "TRANSACTION");
                startActivity(intent);
            });
        }
    }

    //Transaction Response From PayTM
    @Override
    public void onTransactionResponse(Bundle bundle) {
        // Builds an "orderId/amount" path from the Paytm response and the current payable amount.
        // For example, order ABC with 400 payable gives "ABC/400", which paytmPostPayment appends
        // to its status URL.
        String orderIdParam = bundle.getString("ORDERID") + "/" + (cartValue - couponDiscount);
        new paytmPostPayment().execute(orderIdParam);
    }

    //Network Error From PayTM
    @Override
    public void networkNotAvailable() {
        // The Paytm failure callbacks from here on only show a message. Cart, coupon and address
        // state stay as they were, so the user can try again.
        customAlert.error(CheckoutActivity.this, getString(R.string.internet_not_available));
    }

    //Authentication Error From PayTM
    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        customAlert.error(CheckoutActivity.this, inErrorMessage);
    }

    //UI Related Error From PayTM
    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        customAlert.error(CheckoutActivity.this, inErrorMessage);
    }

    //Page Loading Related Error From PayTM
    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        customAlert.error(CheckoutActivity.this, inErrorMessage);
    }

    //User Clicked Back Button Related Error From PayTM
    @Override
    public void onBackPressedCancelTransaction() {
        // The back button during a Paytm transaction is reported as a cancellation, not as an
        // error message from the SDK.
        customAlert.error(CheckoutActivity.this, "Transaction Cancelled");
    }

    //User Canceled Transaction Error From PayTM
    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        customAlert.error(CheckoutActivity.this, inErrorMessage);
    }

    //Mark Cart Packages as Purchased and Clear Cart
    private class updatePackagePurchaseStatus extends AsyncTask<Void, Void, String> {

        /**
         * Shows a blocking progress dialog while purchases are written. onPostExecute dismisses it
         * through customAlert.dialog.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(CheckoutActivity.this, "Please Wait...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret;
            try {
                // Reads the cart again from the database instead of using the in-memory
                // cartPackages list, so the rows marked are the ones stored at this moment.
                List<PackageTable> cartPackages = database.getCartPackages();
                for (PackageTable packageTable : cartPackages) {
                    //Validity counts from today for each package
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(packageTable.getValidity()));
                    database.setPackagePurchased(packageTable.getId(), MainConstant.serverDateFormat.format(calendar.getTime()));
                    // Each package is marked purchased before its cart row is deleted. If a later
                    // package fails, the ones before it stay recorded and removed.
                    database.deleteFromCart(packageTable.getId());
                }
                ret = "SUCCESS";
            } catch (Exception e) {
                ret = e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customAlert.dialog.dismiss();
            // On success the only exit offered is Home, which clears the task. Any other result
            // string is shown as a warning.
            if (result.equals("SUCCESS")) {
                customAlert.success(CheckoutActivity.this, "Success !", "Package has been added.");
                customAlert.dialog.setConfirmText("Home");
                customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                    Intent intent = new Intent(CheckoutActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("MENU", "HOME");
                    startActivity(intent);
                });
            } else {
                customAlert.warning(CheckoutActivity.this, result);
            }
        }
    }

    //Get All Applicable Coupon for Package or Cart
    private class showCoupons extends AsyncTask<Void, Void, String> {

        /**
         * Filled on the background thread and read in onPostExecute. It is built only when the
         * server status is SUCCESS.
         */
        private List<CouponItem> couponItems;

        @Override
        protected String doInBackground(Void... params) {
            String ret;
            try {
                String url = "https://restapi.studyhub.example/Coupons/getCoupons/";
                // A cart with one package appends that package id, so the server can return
                // coupons for that package. Larger carts request coupons for the whole cart.
                if (cartAdapter.getItemCount() == 1) {
                    url = url + cartAdapter.getPackageId(0);
                }
                final String jsonString = JsonUtils.getJSONString(url);
                final JSONObject jsonObject = new JSONObject(jsonString);

                // The status is read before COUPONS. A missing key or bad JSON throws, and the
                // exception message becomes the result, so no list is shown.
                ret = jsonObject.getString("STATUS");

                if (ret.equals("SUCCESS")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("COUPONS");

                    couponItems = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        CouponItem couponItem = new CouponItem();
                        JSONObject object = jsonArray.getJSONObject(i);

                        couponItem.setId(object.getString("ID"));
                        couponItem.setCode(object.getString("CODE"));
                        couponItem.setAmount(object.getInt("AMOUNT"));
                        couponItem.setPercent(object.getBoolean("IS_PERCENT"));
                        couponItem.setMinAmount(object.getInt("MIN_AMOUNT"));
                        couponItems.add(couponItem);
                    }
                }
            } catch (Exception e) {
                ret = e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("SUCCESS")) {
                CouponAdapter couponAdapter = new CouponAdapter(couponItems);
                rvCouponView.setAdapter(couponAdapter);
                // Tapping a listed coupon does the same as typing its code: couponCode is set and
                // the server checks it through applyCoupon.
                couponAdapter.setOnItemClickListener(couponItem -> {
                    couponCode = couponItem.getCode();
                    new applyCoupon().execute(couponCode);
                });
            }
        }
    }

    //Fetch Cart Packages
    private class showCartItem extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Assigns the shared field on a background thread. onPostExecute reads it afterwards
            // on the UI thread, after the task has finished.
            cartPackages = database.getCartPackages();
            // Stops at the first BOOK package, because one is enough to set the flag.
            for (PackageTable packageTable : cartPackages) {
                if (packageTable.getType().equals("BOOK")) {
                    bookInCart = true;
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // An empty cart shows the empty page and creates no adapter, so cartAdapter remains
            // null in that case.
            if (cartPackages.size() > 0) {
                cartEmptyPage.setVisibility(View.GONE);
                cartPage.setVisibility(View.VISIBLE);
                cartAdapter = new CartAdapter(getApplicationContext(), cartPackages);
                recyclerView.addItemDecoration(new ItemOffsetDecoration(getApplicationContext(), R.dimen.testangle_2_dp));
                recyclerView.setAdapter(cartAdapter);

                cartAdapter.setOnItemClickListener(new CartAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PackageTable packageTable) {
                    }

                    // Removing a package resets any applied coupon, because the discount was
                    // checked against the old cart value. cartValue is then taken from the
                    // adapter, and the database row is deleted in the background.
                    @Override
                    public void onItemRemoveClick(PackageTable packageTable) {
                        cartPackages.remove(packageTable);
                        cartAdapter.notifyDataSetChanged();
                        //Update Price
                        package_price_final.setText(MessageFormat.format("INR {0}/-", cartAdapter.getCartValue()));
                        //Set Coupon Variables to Normal
                        packageDiscount.setVisibility(View.GONE);
                        removeCoupon.setVisibility(View.GONE);
                        couponDiscount = 0;
                        couponCode = null;
                        applyCoupon.setVisibility(View.VISIBLE);
                        //Update Cart Value
                        cartValue = cartAdapter.getCartValue();
                        //Remove Package from Database
                        new removeFromCart().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageTable.getId());
                    }
                });
                // Sets the starting cart total and the no-coupon state once the adapter exists.
                // Later payment and coupon steps read these fields.
                package_price_final.setText(MessageFormat.format("INR {0}/-", cartAdapter.getCartValue()));
                cartValue = cartAdapter.getCartValue();
                couponDiscount = 0;
                couponCode = null;
            } else {
                cartPage.setVisibility(View.GONE);
                cartEmptyPage.setVisibility(View.VISIBLE);
            }
        }
    }

    //Setting Up New Shipping Address
    private class setShippingAddress extends AsyncTask<String, Void, Void> {

        /**
         * Writes seven rows under fixed keys that getShippingAddress reads back, so the key
         * strings in both tasks must match.
         */
        @Override
        protected Void doInBackground(String... params) {
            KeyValueTable nameRow = new KeyValueTable();
            nameRow.setId("STUDENT_ADDRESS1_NAME");
            nameRow.setValue(address1_name);
            database.addKeyValue(nameRow);

            KeyValueTable phoneRow = new KeyValueTable();
            phoneRow.setId("STUDENT_ADDRESS1_PHONE");
            phoneRow.setValue(address1_phone);
            database.addKeyValue(phoneRow);

            KeyValueTable stateRow = new KeyValueTable();
            stateRow.setId("STUDENT_ADDRESS1_STATE");
            stateRow.setValue(address1_state);
            database.addKeyValue(stateRow);

            KeyValueTable cityRow = new KeyValueTable();
            cityRow.setId("STUDENT_ADDRESS1_CITY");
            cityRow.setValue(address1_city);
            database.addKeyValue(cityRow);

            KeyValueTable pinRow = new KeyValueTable();
            pinRow.setId("STUDENT_ADDRESS1_PIN");
            pinRow.setValue(address1_pin);
            database.addKeyValue(pinRow);

            KeyValueTable addressRow = new KeyValueTable();
            addressRow.setId("STUDENT_ADDRESS1_ADDRESS");
            addressRow.setValue(address1_address);
            database.addKeyValue(addressRow);

            KeyValueTable landmarkRow = new KeyValueTable();
            landmarkRow.setId("STUDENT_ADDRESS1_LANDMARK");
            landmarkRow.setValue(address1_landmark);
            database.addKeyValue(landmarkRow);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast.makeText(CheckoutActivity.this, "Address has been saved", Toast.LENGTH_SHORT).show();
            // Reopens the confirmation dialog from the fields the form just updated, so the saved
            // address is what the user confirms.
            showAddress();
        }
    }

    //Removing Package from Cart
    private class removeFromCart extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the id of the removed package. The in-memory list was already updated
            // on the UI thread before this task started.
            database.deleteFromCart(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs after the delete. The empty page appears once the last package is removed.
            if (cartPackages.size() == 0) {
                cartPage.setVisibility(View.GONE);
                cartEmptyPage.setVisibility(View.VISIBLE);
            }
        }
    }

    //Razor Payment Post Request
    @SuppressLint("StaticFieldLeak")
    private class razorPostPayment extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(CheckoutActivity.this, "Please Wait...");
        }

        @Override
        protected String doInBackground(String... strings) {
            String ret;
            try {
                // The four path segments are the order id, payment id, signature, and either
                // "SUCCESS" or the error description, in the order passed by the payment
                // callbacks.
                final String url = "https://restapi.studyhub.example/Payments/razorpayPostPayment/" + strings[0] + "/" + strings[1] + "/" + strings[2] + "/" + strings[3];
                final String jsonString = JsonUtils.getJSONString(url);
                final JSONObject jsonObject = new JSONObject(jsonString);

                ret = jsonObject.getString("STATUS");
            } catch (Exception e) {
                ret = e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            customAlert.dialog.dismiss();
            // Only a server STATUS of SUCCESS leads to recording the purchase. Anything else,
            // including an exception message, is shown as a warning.
            if (s.equals("SUCCESS")) {
                paymentStatusUpdateUI("SUCCESS");
            } else {
                customAlert.warning(CheckoutActivity.this, s);
            }
        }
    }

    //Razorpay Creating Order and Getting Order ID
    @SuppressLint("StaticFieldLeak")
    private class razorPayment extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(CheckoutActivity.this, "Please Wait...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret;
            try {
                // Builds one object per package, carrying its share of the discount, its final
                // price and the same shipping address, which is copied into each object.
                JSONArray jsonArray = new JSONArray();

                for (int i = 0; i < cartPackages.size(); i++) {
                    PackageTable packageTable = cartPackages.get(i);
                    JSONObject packageJSON = new JSONObject();

                    // This local couponDiscount hides the field: inside the loop it is the
                    // package's share, while the field keeps the cart total.
                    int couponDiscount = getPackageCouponDiscount(i);

                    packageJSON.put("PACKAGE_ID", packageTable.getId());
                    packageJSON.put("COUPON_DISCOUNT", couponDiscount);
                    packageJSON.put("PACKAGE_FINAL_PRICE", packageTable.getPrice() - couponDiscount);

                    packageJSON.put("NAME", address1_name);
                    packageJSON.put("PHONE", address1_phone);
                    packageJSON.put("STATE", address1_state);
                    packageJSON.put("CITY", address1_city);
                    packageJSON.put("PIN", address1_pin);
                    packageJSON.put("ADDRESS", address1_address);
                    packageJSON.put("LANDMARK", address1_landmark);

                    jsonArray.put(packageJSON);
                }
                // Without a coupon the URL ends in an empty segment after the trailing slash.
                String url = "https://restapi.studyhub.example/Payments/razorpayPayment/" + (couponCode != null ? couponCode : "");
                // Returns the raw response body, or an exception message that onPostExecute will
                // fail to parse as JSON and then show as a warning.
                ret = JsonUtils.postJSONString(url, jsonArray.toString());
            } catch (Exception e) {
                ret = e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            customAlert.dialog.dismiss();
            try {
                final JSONObject jsonObject = new JSONObject(result);
                final String STATUS = jsonObject.getString("STATUS");

                if (STATUS.equals("SUCCESS")) {
                    /*
                     * Instantiate Checkout
                     */
                    Checkout checkout = new Checkout();
                    // The key id comes from the server response, not from the app, together with
                    // the order id used below.
                    checkout.setKeyID(jsonObject.getString("RAZORPAY_KEY_ID"));
                    checkout.setImage(R.mipmap.app_icon_round);

                    /**
                     * Pass your payment options to the Razorpay Checkout as a JSONObject
                     */
                    JSONObject options = new JSONObject();
                    options.put("name", "StudyHub");
                    // Razorpay takes the amount in the smallest currency unit, so rupees are
                    // multiplied by 100. For example, 400 payable becomes 40000 paise.
                    options.put("amount", (cartValue - couponDiscount) * 100);
                    options.put("currency", "INR");
                    options.put("theme.color", "#528FF0");
                    // Links this checkout to the order the server created. onPaymentSuccess sends
                    // the same order id back for verification.
                    options.put("order_id", jsonObject.getString("ORDER_ID"));
                    // Contact and email are prefilled only when the account has a real value, not
                    // null or the literal "null".
                    if (MainConstant.User_Phone != null && !MainConstant.User_Phone.equals("null")) {
                        options.put("prefill.contact", MainConstant.User_Phone);
                    }
                    if (MainConstant.User_Email != null && !MainConstant.User_Email.equals("null")) {
                        options.put("prefill.email", MainConstant.User_Email);
                    }

                    // Opens the Razorpay checkout. Its outcome comes back through onPaymentSuccess
                    // or onPaymentError on this activity.
                    checkout.open(CheckoutActivity.this, options);
                } else {
                    customAlert.error(CheckoutActivity.this, jsonObject.getString("STATUS"));
                }
            } catch (JSONException e) {
                customAlert.warning(CheckoutActivity.this, e.getMessage());
            }
        }
    }

    //Paytm Post Payment Status Fetching
    @SuppressLint("StaticFieldLeak")
    private class paytmPostPayment extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(CheckoutActivity.this, "Fetching Payment Status...");
        }

        @Override
        protected String doInBackground(String... params) {
            String ret;
            try {
                // params[0] is the "orderId/amount" string built in onTransactionResponse.
                String url = "https://restapi.studyhub.example/Payments/paytmPostPayment/" + params[0];
                ret = JsonUtils.getJSONString(url);
            } catch (Exception e) {
                ret = e.getLocalizedMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String dataResponse) {
            super.onPostExecute(dataResponse);
            customAlert.dialog.dismiss();
            try {
                final JSONObject jsonObject = new JSONObject(dataResponse);
                final String STATUS = jsonObject.getString("STATUS");

                // Maps Paytm statuses to the app's own: TXN_SUCCESS records the purchase and
                // PENDING shows the pending dialog. TXN_FAILURE and any other status show an
                // error.
                switch (STATUS) {
                    case "TXN_SUCCESS":
                        paymentStatusUpdateUI("SUCCESS");
                        break;

                    case "PENDING":
                        paymentStatusUpdateUI("PENDING");
                        break;

                    case "TXN_FAILURE":
                        customAlert.error(CheckoutActivity.this, "Transaction Failed !");
                        break;

                    default:
                        customAlert.error(CheckoutActivity.this, getString(R.string.error_msg));
                }
            } catch (JSONException e) {
                customAlert.error(CheckoutActivity.this, getString(R.string.error_msg));
            }
        }
    }

    //Paytm Payment
    @SuppressLint("StaticFieldLeak")
    private class paytmPayment extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(CheckoutActivity.this, "Please Wait...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret;
            try {
                JSONArray jsonArray = new JSONArray();

                // Builds the same per-package array as razorPayment, with the discount split by
                // getPackageCouponDiscount.
                for (int i = 0; i < cartPackages.size(); i++) {
                    PackageTable packageTable = cartPackages.get(i);
                    JSONObject packageJSON = new JSONObject();

                    int couponDiscount = getPackageCouponDiscount(i);

                    packageJSON.put("PACKAGE_ID", packageTable.getId());
                    packageJSON.put("COUPON_DISCOUNT", couponDiscount);
                    packageJSON.put("PACKAGE_FINAL_PRICE", packageTable.getPrice() - couponDiscount);

                    packageJSON.put("NAME", address1_name);
                    packageJSON.put("PHONE", address1_phone);
                    packageJSON.put("STATE", address1_state);
                    packageJSON.put("CITY", address1_city);
                    packageJSON.put("PIN", address1_pin);
                    packageJSON.put("ADDRESS", address1_address);
                    packageJSON.put("LANDMARK", address1_landmark);

                    jsonArray.put(packageJSON);
                }
                if (couponCode != null) {
                    String url = "https://restapi.studyhub.example/Payments/paytm/" + couponCode;
                    ret = JsonUtils.postJSONString(url, jsonArray.toString());
                } else {
                    String url = "https://restapi.studyhub.example/Payments/paytm/";
                    ret = JsonUtils.postJSONString(url, jsonArray.toString());
                }
            } catch (Exception e) {
                ret = e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            customAlert.dialog.dismiss();
            try {
                final JSONObject jsonObject = new JSONObject(s);
                final String STATUS = jsonObject.getString("STATUS");

                if (STATUS.equals("SUCCESS")) {
                    // The merchant id, order id and checksum come from the server response.
                    // Customer id, contact details and the payable amount are added from the app's
                    // own state.
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("MID", jsonObject.getString("MID"));
                    paramMap.put("ORDER_ID", jsonObject.getString("ORDERID"));
                    paramMap.put("CUST_ID", MainConstant.User_Id);                                                                                        //customer identifier
                    if (MainConstant.User_Phone != null && !MainConstant.User_Phone.equals("null")) {
                        paramMap.put("MOBILE_NO", MainConstant.User_Phone);                                                                               //customer mobile number
                    }
                    if (MainConstant.User_Email != null && !MainConstant.User_Email.equals("null")) {
                        paramMap.put("EMAIL", MainConstant.User_Email);                                                                                   //customer Email Address
                    }
                    paramMap.put("CHANNEL_ID", "WAP");
                    paramMap.put("TXN_AMOUNT", String.valueOf(cartValue - couponDiscount));                                                                            //transaction amount
                    paramMap.put("WEBSITE", "DEFAULT");
                    paramMap.put("INDUSTRY_TYPE_ID", "Retail");
                    paramMap.put("CALLBACK_URL", "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + jsonObject.getString("ORDERID"));
                    paramMap.put("CHECKSUMHASH", jsonObject.getString("CHECKSUMHASH"));

                    PaytmOrder paytmOrder = new PaytmOrder(paramMap);

                    // Uses the Paytm production service. initialize must come before
                    // startPaymentTransaction, which reports back to this activity's callback
                    // methods.
                    PaytmPGService Service = PaytmPGService.getProductionService();
                    Service.initialize(paytmOrder, null);
                    Service.startPaymentTransaction(CheckoutActivity.this, true, true, CheckoutActivity.this);
                } else {
                    customAlert.error(CheckoutActivity.this, jsonObject.getString("STATUS"));
                }
            } catch (JSONException e) {
                customAlert.warning(CheckoutActivity.this, "Session Expired !!!");
                customAlert.dialog.setConfirmText("Re-Login");
                customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                    customAlert.dialog.dismiss();
                    Intent intent = new Intent(CheckoutActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                });
            }
        }
    }

    //Fetching User Shipping Address
    private class getShippingAddress extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Loads all seven address parts from the key-value table into the shared fields before
            // any dialog reads them.
            address1_name = database.getKeyValue("STUDENT_ADDRESS1_NAME");
            address1_phone = database.getKeyValue("STUDENT_ADDRESS1_PHONE");
            address1_state = database.getKeyValue("STUDENT_ADDRESS1_STATE");
            address1_city = database.getKeyValue("STUDENT_ADDRESS1_CITY");
            address1_pin = database.getKeyValue("STUDENT_ADDRESS1_PIN");
            address1_address = database.getKeyValue("STUDENT_ADDRESS1_ADDRESS");
            address1_landmark = database.getKeyValue("STUDENT_ADDRESS1_LANDMARK");
            // Only the name decides which dialog opens. A missing name, or the literal "null" or
            // "NULL", opens the form, while other parts may still be missing when the summary is
            // shown.
            if (address1_name == null || address1_name.equals("null") || address1_name.equals("NULL")) {
                return "Failed";
            } else {
                return "Success";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equals("Success")) {
                showAddress();
            } else {
                showAddressForm();
            }
        }
    }

    //Free Payment API Fetching
    @SuppressLint("StaticFieldLeak")
    private class freePayment extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customAlert.progress(CheckoutActivity.this, "Please Wait...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret;
            try {
                JSONArray jsonArray = new JSONArray();

                // Sends the same per-package array as the paid paths. A free order still goes to
                // the server with each package's discount share and final price.
                for (int i = 0; i < cartPackages.size(); i++) {
                    PackageTable packageTable = cartPackages.get(i);
                    JSONObject packageJSON = new JSONObject();

                    int couponDiscount = getPackageCouponDiscount(i);

                    packageJSON.put("PACKAGE_ID", packageTable.getId());
                    packageJSON.put("COUPON_DISCOUNT", couponDiscount);
                    packageJSON.put("PACKAGE_FINAL_PRICE", packageTable.getPrice() - couponDiscount);

                    packageJSON.put("NAME", address1_name);
                    packageJSON.put("PHONE", address1_phone);
                    packageJSON.put("STATE", address1_state);
                    packageJSON.put("CITY", address1_city);
                    packageJSON.put("PIN", address1_pin);
                    packageJSON.put("ADDRESS", address1_address);
                    packageJSON.put("LANDMARK", address1_landmark);

                    jsonArray.put(packageJSON);
                }

                if (couponCode != null) {
                    String url = "https://restapi.studyhub.example/Payments/free/" + couponCode;
                    ret = JsonUtils.postJSONString(url, jsonArray.toString());
                } else {
                    String url = "https://restapi.studyhub.example/Payments/free/";
                    ret = JsonUtils.postJSONString(url, jsonArray.toString());
                }
            } catch (Exception e) {
                ret = e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            customAlert.dialog.dismiss();
            try {
                final JSONObject jsonObject = new JSONObject(s);
                final String STATUS = jsonObject.getString("STATUS");

                // A free order with SUCCESS skips every payment SDK and records the purchase at
                // once through paymentStatusUpdateUI.
                if (STATUS.equals("SUCCESS")) {
                    paymentStatusUpdateUI("SUCCESS");
                } else {
                    customAlert.error(CheckoutActivity.this, jsonObject.getString("STATUS"));
                }
            } catch (JSONException e) {
                customAlert.warning(CheckoutActivity.this, "Session Expired !!!");
                customAlert.dialog.setConfirmText("Re-Login");
                customAlert.dialog.setConfirmClickListener(sweetAlertDialog -> {
                    customAlert.dialog.dismiss();
                    Intent intent = new Intent(CheckoutActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                });
            }
        }
    }

    //Applying Coupon to Cart
    private class applyCoupon extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progressCoupon belongs to the coupon dialog opened most recently, as set in the
            // applyCoupon click branch.
            progressCoupon.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String ret;
            try {
                String url;
                // The URL carries the current cartValue and the code. For a single-package cart it
                // also carries that package's id, so the server can check the coupon against that
                // package.
                if (cartAdapter.getItemCount() == 1) {
                    url = "https://restapi.studyhub.example/Payments/checkCoupon/" + cartValue + "/" + params[0] + "/" + cartAdapter.getPackageId(0);
                } else {
                    url = "https://restapi.studyhub.example/Payments/checkCoupon/" + cartValue + "/" + params[0];
                }
                ret = JsonUtils.getJSONString(url);
            } catch (Exception e) {
                ret = e.getMessage();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressCoupon.setVisibility(View.INVISIBLE);
            try {
                final JSONObject jsonObject = new JSONObject(s);
                final String STATUS = jsonObject.getString("STATUS");

                if (STATUS.equals("SUCCESS")) {
                    alert_coupon.dismiss();
                    applyCoupon.setVisibility(View.GONE);
                    packageDiscount.setVisibility(View.VISIBLE);
                    removeCoupon.setVisibility(View.VISIBLE);
                    // A percent coupon is computed from cartValue with integer division. For
                    // example, 10 percent of 455 gives 4550/100 = 45, while a flat coupon uses
                    // AMOUNT directly.
                    final boolean IS_PERCENT = jsonObject.getBoolean("IS_PERCENT");
                    if (IS_PERCENT) {
                        couponDiscount = (cartValue * jsonObject.getInt("AMOUNT")) / 100;
                    } else {
                        couponDiscount = jsonObject.getInt("AMOUNT");
                    }

                    // The cap keeps the payable amount at zero or above. A flat 500 on a 450 cart
                    // becomes 450, and proceedForPayment then takes the free path.
                    if (couponDiscount > cartValue) {
                        couponDiscount = cartValue;
                    }

                    package_price_final.setText(MessageFormat.format("FINAL PRICE {0} {1}/-", getString(R.string.rupee), (cartValue - couponDiscount)));
                    // couponCode here is the code the server just accepted. The message shows the
                    // capped discount amount.
                    String coupon_msg = "<font>Coupon<b>&nbsp;" + couponCode + "&nbsp;</b> applied.<br/>You Saved " + getString(R.string.rupee) + couponDiscount + "/-</font>";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        packageDiscount.setText(Html.fromHtml(coupon_msg, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        packageDiscount.setText(Html.fromHtml(coupon_msg));
                    }
                    customAlert.success(CheckoutActivity.this, "Success !", "Coupon applied successfully!");
                } else {
                    // The dialog stays open and the server's status text is shown as a toast, so
                    // the user can try another code.
                    Toast toast = Toast.makeText(getApplicationContext(), jsonObject.getString("STATUS"), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } catch (JSONException e) {
                // A response that is not JSON, including an exception message from doInBackground,
                // shows only the generic error.
                customAlert.error(CheckoutActivity.this, getString(R.string.error_msg));
            }
        }
    }
}
