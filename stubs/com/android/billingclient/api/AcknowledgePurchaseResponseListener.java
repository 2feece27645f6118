// Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener, which can't be had
// here: this stand-in's BillingClient calls it at once from acknowledgePurchase.
package com.android.billingclient.api;

/** Told whether a purchase was acknowledged. */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
