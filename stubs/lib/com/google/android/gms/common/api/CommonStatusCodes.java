// Stand-in for com.google.android.gms.common.api.CommonStatusCodes (Play services base): the codes
// the stand-ins and the app use.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int INTERNAL_ERROR = 8;
    public static final int TIMEOUT = 15;
}
