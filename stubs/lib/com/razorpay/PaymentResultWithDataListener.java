/*
 * Stand-in for com.razorpay.PaymentResultWithDataListener of the Razorpay Android Checkout SDK:
 * the activity that opens Checkout implements it and gets the payment's outcome.
 */
package com.razorpay;

public interface PaymentResultWithDataListener {

    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
