/*
 * Stand-in for com.paytm.pgsdk.PaytmPGService of the Paytm payment SDK (not served here), billing:
 * called members only. It takes no payment: startPaymentTransaction answers the callback on the
 * main thread with onTransactionCancel (the customer left the payment page).
 */
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    public void initialize(PaytmOrder order, PaytmClientCertificate certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        if (order != null) response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        response.putString("STATUS", "TXN_FAILURE");
        new Handler(Looper.getMainLooper()).post(() -> callback.onTransactionCancel("Transaction cancelled", response));
    }
}
