// Stand-in for the Play Billing library's PurchasesResponseListener, which can't be had here: this
// stand-in's BillingClient calls it at once from queryPurchasesAsync.
package com.android.billingclient.api;

import java.util.List;

/** Receives the purchases known for a product type. */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list);
}
