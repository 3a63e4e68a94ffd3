package com.prileto.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the server stand-in (StubServer), not of the app.
 * Cart and checkout (checkout area), for the session's student:
 * <ul>
 * <li>Coupons/getCoupons/[{packageId}]: COUPONS[] from coupons.json, the general ones and those for
 * that package.</li>
 * <li>Payments/checkCoupon/{cartValue}/{code}[/{packageId}]: IS_PERCENT, AMOUNT of a coupon that
 * applies, else a STATUS the app shows.</li>
 * <li>Payments/free/[{code}] (POST, one object a package): buys the packages when their total after
 * the coupon is nothing.</li>
 * <li>Payments/razorpayPayment/[{code}] and Payments/paytm/[{code}] (POST): a pending order of what
 * is to be paid (orders.json) and its transactions.</li>
 * <li>Payments/razorpayPostPayment/{order}/{payment}/{signature}/{result}: settles the order, paid
 * only for result SUCCESS with Razorpay's signature HMAC-SHA256(order|payment, key secret), else
 * failed. Payments/paytmPostPayment/{order}/{amount}: the Paytm order's state.</li>
 * <li>Transactions/info/: TRANSACTIONS[] of the student, newest first.</li>
 * </ul>
 * A paid order writes purchases.json rows {STUDENT_ID, PACKAGE_ID, END_DATE (today plus the
 * package's VALIDITY days), MODIFIED}, which Packages/get reports as PURCHASED.
 */
public class CheckoutApi {

    public static final String RAZORPAY_KEY_ID = "rzp_test_stand_in";
    /** The merchant's key secret: the server signs with it, and so does Razorpay (its stand-in in the tests). */
    public static final String RAZORPAY_KEY_SECRET = "stand-in-secret";
    static final String PAYTM_MID = "STANDIN00000000000000";

    static void register(StubServer server) {
        server.route("Coupons/getCoupons", CheckoutApi::coupons);
        server.route("Payments/checkCoupon", CheckoutApi::checkCoupon);
        server.route("Payments/free", CheckoutApi::free);
        server.route("Payments/razorpayPayment", r -> newOrder(r, "RAZORPAY"));
        server.route("Payments/razorpayPostPayment", CheckoutApi::razorpayPostPayment);
        server.route("Payments/paytm", r -> newOrder(r, "PAYTM"));
        server.route("Payments/paytmPostPayment", CheckoutApi::paytmPostPayment);
        server.route("Transactions/info", CheckoutApi::transactions);
    }

    private static final String SESSION_EXPIRED = "Session Expired";

    private static JSONObject coupons(StubServer.Request r) throws Exception {
        if (r.student() == null) return Store.status(SESSION_EXPIRED);
        String packageId = r.arg(0);
        JSONArray out = new JSONArray();
        for (JSONObject c : rows(r.store.table("coupons"))) {
            if (!c.optBoolean("STATUS", true)) continue;
            String only = c.isNull("PACKAGE_ID") ? null : c.getString("PACKAGE_ID");
            if (only != null && !only.equals(packageId)) continue;
            out.put(new JSONObject().put("ID", c.getString("ID")).put("CODE", c.getString("CODE"))
                    .put("AMOUNT", c.getInt("AMOUNT")).put("IS_PERCENT", c.getBoolean("IS_PERCENT"))
                    .put("MIN_AMOUNT", c.getInt("MIN_AMOUNT")));
        }
        return Store.status("SUCCESS").put("COUPONS", out);
    }

    /** The coupon CODE for a cart of this value (and this one package, or null), or an error text. */
    private static Object coupon(Store store, String code, int cartValue, String packageId) throws Exception {
        JSONObject c = null;
        for (JSONObject row : rows(store.table("coupons"))) {
            if (row.getString("CODE").equalsIgnoreCase(code) && row.optBoolean("STATUS", true)) c = row;
        }
        if (c == null) return "Invalid Coupon Code";
        if (!c.isNull("PACKAGE_ID") && !c.getString("PACKAGE_ID").equals(packageId)) {
            return "Coupon is not applicable on this package";
        }
        if (cartValue < c.getInt("MIN_AMOUNT")) {
            return "Minimum order for this coupon is Rs " + c.getInt("MIN_AMOUNT") + "/-";
        }
        return c;
    }

    private static JSONObject checkCoupon(StubServer.Request r) throws Exception {
        if (r.student() == null) return Store.status(SESSION_EXPIRED);
        Object c = coupon(r.store, r.arg(1), Integer.parseInt(r.arg(0)), r.arg(2));
        if (c instanceof String) return Store.status((String) c);
        JSONObject coupon = (JSONObject) c;
        return Store.status("SUCCESS").put("IS_PERCENT", coupon.getBoolean("IS_PERCENT")).put("AMOUNT", coupon.getInt("AMOUNT"));
    }

    /**
     * Checks what the app sent for the cart against the catalogue and the coupon: every package
     * known, its COUPON_DISCOUNT its share of the discount (pro rata, the last one the rest) and its
     * PACKAGE_FINAL_PRICE its price less that. Returns the rows with PRICE and the package, or an error text.
     */
    private static Object cart(StubServer.Request r, String code) throws Exception {
        JSONArray sent = new JSONArray(r.body);
        if (sent.length() == 0) return "Cart is empty";
        List<JSONObject> items = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject item = sent.getJSONObject(i);
            JSONObject pkg = r.store.find("packages", "ID", item.getString("PACKAGE_ID"));
            if (pkg == null || pkg.optBoolean("DELETED")) return "Package not available";
            item.put("PACKAGE", pkg);
            total += pkg.getInt("PRICE");
            items.add(item);
        }
        int discount = 0;
        if (code != null) {
            Object c = coupon(r.store, code, total, items.size() == 1 ? items.get(0).getString("PACKAGE_ID") : null);
            if (c instanceof String) return c;
            JSONObject coupon = (JSONObject) c;
            discount = coupon.getBoolean("IS_PERCENT") ? total * coupon.getInt("AMOUNT") / 100 : coupon.getInt("AMOUNT");
            discount = Math.min(discount, total);
        }
        int given = 0;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.get(i);
            int price = item.getJSONObject("PACKAGE").getInt("PRICE");
            int share = i == items.size() - 1 ? discount - given : total == 0 ? 0 : price * discount / total;
            given += share;
            if (item.getInt("COUPON_DISCOUNT") != share || item.getInt("PACKAGE_FINAL_PRICE") != price - share) {
                return "Amount mismatch, please try again";
            }
        }
        return items;
    }

    private static String code(StubServer.Request r) throws Exception {
        String code = r.arg(0);
        return code == null || code.isEmpty() ? null : code;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject free(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return Store.status(SESSION_EXPIRED);
        Object cart = cart(r, code(r));
        if (cart instanceof String) return Store.status((String) cart);
        List<JSONObject> items = (List<JSONObject>) cart;
        for (JSONObject item : items) {
            if (item.getInt("PACKAGE_FINAL_PRICE") > 0) return Store.status("Payment is required for this order");
        }
        String orderId = "free_" + token();
        for (JSONObject item : items) {
            JSONObject txn = transaction(r, student, orderId, code(r), item);
            txn.put("TXN_ID", orderId).put("STATUS", "SUCCESS");
            purchase(r.store, student, item.getJSONObject("PACKAGE"));
        }
        return Store.status("SUCCESS");
    }

    @SuppressWarnings("unchecked")
    private static JSONObject newOrder(StubServer.Request r, String gateway) throws Exception {
        JSONObject student = r.student();
        if (student == null) return Store.status(SESSION_EXPIRED);
        Object cart = cart(r, code(r));
        if (cart instanceof String) return Store.status((String) cart);
        List<JSONObject> items = (List<JSONObject>) cart;
        int amount = 0;
        for (JSONObject item : items) amount += item.getInt("PACKAGE_FINAL_PRICE");
        if (amount <= 0) return Store.status("Nothing to pay for this order");
        // The order id is made up here, with the same "order_" form; with live Razorpay it comes
        // from Razorpay's Orders API, so no order exists at Razorpay for this one.
        String orderId = (gateway.equals("RAZORPAY") ? "order_" : "ORDS") + token();
        r.store.insert("orders", new JSONObject().put("ORDER_ID", orderId).put("GATEWAY", gateway)
                .put("STUDENT_ID", student.getString("ID")).put("AMOUNT", amount).put("STATUS", "PENDING")
                .put("CREATED", now()));
        for (JSONObject item : items) transaction(r, student, orderId, code(r), item);
        JSONObject reply = Store.status("SUCCESS");
        if (gateway.equals("RAZORPAY")) {
            return reply.put("RAZORPAY_KEY_ID", RAZORPAY_KEY_ID).put("ORDER_ID", orderId);
        }
        // The checksum here is an HMAC-SHA256 under the Razorpay key secret; Paytm's own checksum
        // is made with Paytm's checksum library and the merchant key, so Paytm would not accept
        // this one.
        return reply.put("MID", PAYTM_MID).put("ORDERID", orderId)
                .put("CHECKSUMHASH", hmac(PAYTM_MID + "|" + orderId + "|" + amount, RAZORPAY_KEY_SECRET));
    }

    private static JSONObject razorpayPostPayment(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return Store.status(SESSION_EXPIRED);
        JSONObject order = r.store.find("orders", "ORDER_ID", r.arg(0));
        if (order == null || !order.getString("STUDENT_ID").equals(student.getString("ID"))) {
            return Store.status("Invalid Order");
        }
        if (order.getString("STATUS").equals("PENDING")) {
            String paymentId = r.arg(1), signature = r.arg(2);
            boolean paid = "SUCCESS".equals(r.arg(3)) && paymentId != null && signature != null
                    && signature.equals(hmac(order.getString("ORDER_ID") + "|" + paymentId, RAZORPAY_KEY_SECRET));
            settle(r.store, student, order, paid ? "SUCCESS" : "FAILED", paid ? paymentId : null);
            if (!paid) order.put("REASON", String.valueOf(r.arg(3)));
        }
        return Store.status(order.getString("STATUS").equals("SUCCESS") ? "SUCCESS" : "Payment Failed");
    }

    private static JSONObject paytmPostPayment(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return Store.status(SESSION_EXPIRED);
        JSONObject order = r.store.find("orders", "ORDER_ID", r.arg(0));
        if (order == null || !order.getString("STUDENT_ID").equals(student.getString("ID"))
                || !String.valueOf(order.getInt("AMOUNT")).equals(r.arg(1))) {
            return Store.status("TXN_FAILURE");
        }
        // The state comes from the local order, not from Paytm's transaction status API. Nothing
        // in this class settles a Paytm order, so one that passes the checks above stays PENDING.
        switch (order.getString("STATUS")) {
            case "SUCCESS": return Store.status("TXN_SUCCESS");
            case "PENDING": return Store.status("PENDING");
            default: return Store.status("TXN_FAILURE");
        }
    }

    private static void settle(Store store, JSONObject student, JSONObject order, String status, String paymentId) throws Exception {
        order.put("STATUS", status);
        for (JSONObject txn : store.where("transactions", "ORDER_ID", order.getString("ORDER_ID"))) {
            txn.put("STATUS", status).put("MODIFIED", Store.now());
            if (paymentId != null) txn.put("TXN_ID", paymentId);
            if (status.equals("SUCCESS")) purchase(store, student, store.find("packages", "ID", txn.getString("PACKAGE_ID")));
        }
    }

    /** Records one package of an order as a transaction (PENDING), with its shipping address for a book. */
    private static JSONObject transaction(StubServer.Request r, JSONObject student, String orderId, String code, JSONObject item) throws Exception {
        JSONObject pkg = item.getJSONObject("PACKAGE");
        boolean book = pkg.getString("TYPE").equals("BOOK");
        JSONObject txn = new JSONObject().put("TXN_ID", orderId).put("ORDER_ID", orderId)
                .put("STUDENT_ID", student.getString("ID")).put("PACKAGE_ID", pkg.getString("ID"))
                .put("PACKAGE_NAME", pkg.getString("NAME")).put("PACKAGE_TYPE", pkg.getString("TYPE"))
                .put("AMOUNT", String.valueOf(item.getInt("PACKAGE_FINAL_PRICE")))
                .put("COUPON_CODE", code == null ? JSONObject.NULL : code)
                .put("COUPON_DISCOUNT", item.getInt("COUPON_DISCOUNT"))
                .put("TXN_DATE", now()).put("STATUS", "PENDING").put("MODIFIED", Store.now());
        if (book) {
            txn.put("SHIPPING_ID", "").put("SHIPPING_STATUS", "Not Shipped");
            for (String field : new String[]{"NAME", "PHONE", "STATE", "CITY", "PIN", "ADDRESS", "LANDMARK"}) {
                txn.put("SHIPPING_" + field, item.opt(field));
            }
        }
        return r.store.insert("transactions", txn);
    }

    private static void purchase(Store store, JSONObject student, JSONObject pkg) throws Exception {
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, Integer.parseInt(pkg.getString("VALIDITY")));
        store.table("purchases").put(new JSONObject().put("STUDENT_ID", student.getString("ID"))
                .put("PACKAGE_ID", pkg.getString("ID"))
                .put("END_DATE", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(end.getTime()))
                .put("MODIFIED", Store.now()));
    }

    private static JSONObject transactions(StubServer.Request r) throws Exception {
        JSONObject student = r.student();
        if (student == null) return Store.status(SESSION_EXPIRED);
        List<JSONObject> mine = r.store.where("transactions", "STUDENT_ID", student.getString("ID"));
        mine.sort((a, b) -> b.optString("TXN_DATE").compareTo(a.optString("TXN_DATE")));
        return Store.status("SUCCESS").put("TRANSACTIONS", new JSONArray(mine));
    }

    private static List<JSONObject> rows(JSONArray table) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) rows.add(table.getJSONObject(i));
        return rows;
    }

    private static String now() throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static String token() throws Exception {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 14);
    }

    public static String hmac(String text, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
