// Stand-in for the Play Billing library's BillingClientStateListener, which can't be had here:
// this stand-in's BillingClient calls it at once from startConnection.
package com.android.billingclient.api;

/** Told when a connection started by BillingClient.startConnection is set up or lost. */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
