// Stand-in for the Play Billing library's ProductDetailsResponseListener, which can't be had here:
// this stand-in's BillingClient calls it at once from queryProductDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

/** Receives the details of the products asked for. */
public interface ProductDetailsResponseListener {

    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
