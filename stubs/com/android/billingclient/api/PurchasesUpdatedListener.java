// Stand-in for the Play Billing library's PurchasesUpdatedListener, which can't be had here: this
// stand-in's BillingClient calls it at the end of launchBillingFlow, on the caller's thread.
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

/** Told how a purchase flow ended; purchases is null unless something was bought. */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);
}
