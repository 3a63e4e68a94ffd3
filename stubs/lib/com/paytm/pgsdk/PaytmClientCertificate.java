/*
 * Stand-in for com.paytm.pgsdk.PaytmClientCertificate of the Paytm payment SDK (not served here):
 * only named as a parameter type of PaytmPGService.initialize.
 */
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
