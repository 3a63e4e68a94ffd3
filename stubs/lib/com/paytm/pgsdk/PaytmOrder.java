/*
 * Stand-in for com.paytm.pgsdk.PaytmOrder of the Paytm All-in-One payment SDK (not served here):
 * the order's request parameters. Called members only.
 */
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {

    private final Map<String, String> requestParamMap;

    public PaytmOrder(HashMap<String, String> requestParamMap) {
        this.requestParamMap = requestParamMap;
    }

    Map<String, String> getRequestParamMap() {
        return requestParamMap;
    }
}
