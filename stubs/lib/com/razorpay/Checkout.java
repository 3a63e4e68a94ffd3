/*
 * Stand-in for com.razorpay.Checkout of the Razorpay Android Checkout SDK (com.razorpay:checkout),
 * billing: called members only. It takes no payment. open() answers the activity's
 * PaymentResultWithDataListener on the main thread with onPaymentError (the customer cancelled),
 * unless code among the tests has called answerPaid(keySecret): then it answers onPaymentSuccess with a
 * payment id and the signature Razorpay would give, HMAC-SHA256(order_id + "|" + payment_id, key secret).
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    private static volatile String paidWithSecret;

    /** For tests only: later payments succeed, signed with this key secret; null restores unpaid. */
    public static void answerPaid(String keySecret) {
        paidWithSecret = keySecret;
    }

    /** The options of the last open(), as the app passed them; null before any. */
    public static volatile JSONObject lastOptions;

    private String keyId;

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int drawable) {
    }

    public void open(final Activity activity, final JSONObject options) {
        lastOptions = options;
        final String orderId = options.optString("order_id", null);
        final String secret = paidWithSecret;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(activity instanceof PaymentResultWithDataListener)) return;
            PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
            if (secret == null || keyId == null) {
                String error = "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\","
                        + "\"description\":\"Payment processing cancelled by user\",\"source\":\"customer\","
                        + "\"reason\":\"payment_cancelled\",\"metadata\":{\"order_id\":\"" + orderId + "\"}}}";
                listener.onPaymentError(PAYMENT_CANCELED, error, new PaymentData(orderId, null, null));
            } else {
                String paymentId = "pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
                PaymentData data = new PaymentData(orderId, paymentId, sign(orderId + "|" + paymentId, secret));
                listener.onPaymentSuccess(paymentId, data);
            }
        });
    }

    private static String sign(String text, String secret) {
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
