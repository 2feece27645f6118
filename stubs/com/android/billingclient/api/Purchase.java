// Stand-in for the Play Billing library's Purchase, which can't be had here: it is made by this
// stand-in's BillingClient when a test has set a purchase, and holds a token, the bought skus, a
// state and whether it was acknowledged.
package com.android.billingclient.api;

import java.util.ArrayList;

/** A purchase of one or more products. */
public class Purchase {

    /** States of a purchase; the values are this stand-in's own. */
    public static final class PurchaseState {

        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String purchaseToken;
    private final ArrayList<String> skus;
    private final int purchaseState;
    final String productType;
    private boolean acknowledged;

    Purchase(String purchaseToken, ArrayList<String> skus, int purchaseState, String productType) {
        this.purchaseToken = purchaseToken;
        this.skus = skus;
        this.purchaseState = purchaseState;
        this.productType = productType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** A copy of the product ids this purchase bought. */
    public ArrayList<String> getSkus() {
        return new ArrayList<>(skus);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    void setAcknowledged() {
        acknowledged = true;
    }
}
