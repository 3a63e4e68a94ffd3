/*
 * Stand-in for com.razorpay.Checkout of the Razorpay Android Checkout SDK (com.razorpay:checkout),
 * billing: called members only. It takes no payment. open() hands the activity's
 * PaymentResultWithDataListener to the answer hook on the main thread, whose default answers
 * onPaymentError (the customer cancelled). Only code among the tests sets another answer.
 */
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    /** How open() answers the listener, for the order id of its options. */
    public interface Answer {
        void answer(PaymentResultWithDataListener listener, String orderId);
    }

    /** The customer cancelled: no payment. */
    public static final Answer UNPAID = (listener, orderId) -> {
        String error = "{\"error\":{\"code\":\"BAD_REQUEST_ERROR\","
                + "\"description\":\"Payment processing cancelled by user\",\"source\":\"customer\","
                + "\"reason\":\"payment_cancelled\",\"metadata\":{\"order_id\":\"" + orderId + "\"}}}";
        listener.onPaymentError(PAYMENT_CANCELED, error, new PaymentData(orderId, null, null));
    };

    public static volatile Answer answer = UNPAID;

    /** The options of the last open(), as the app passed them; null before any. */
    public static volatile JSONObject lastOptions;

    public void setKeyID(String keyId) {
    }

    public void setImage(int drawable) {
    }

    public void open(final Activity activity, final JSONObject options) {
        lastOptions = options;
        final String orderId = options.optString("order_id", null);
        final Answer given = answer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity instanceof PaymentResultWithDataListener) {
                given.answer((PaymentResultWithDataListener) activity, orderId);
            }
        });
    }
}
