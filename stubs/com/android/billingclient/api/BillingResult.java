// Stand-in for the Play Billing library's BillingResult, which can't be had here: it carries the
// response code and debug message that this stand-in's BillingClient answers with.
package com.android.billingclient.api;

/** A response code from BillingClient.BillingResponseCode, with a message for logs. */
public class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
