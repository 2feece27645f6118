// Stand-in for the Play Billing library's ProductDetails, which can't be had here: it holds only
// the id and type of the product that was queried, with no price or title from a store.
package com.android.billingclient.api;

/** One product as answered by BillingClient.queryProductDetailsAsync. */
public class ProductDetails {

    final String productId;
    final String productType;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
