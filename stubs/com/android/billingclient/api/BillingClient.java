// Stand-in for the Play Billing library's BillingClient, which can't be had here: there is no
// store, so connecting and querying products answer OK at once, and a purchase flow ends unpaid
// (USER_CANCELED) unless a test has set a purchase with setTestPurchase. Purchases made that way
// are kept for the process, shared by all clients, until clearTestPurchases. Every listener is
// called synchronously on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** Connects to the (absent) store, queries products and purchases, and runs purchase flows. */
public class BillingClient {

    /** Response codes of a BillingResult; the values are this stand-in's own. */
    public static final class BillingResponseCode {

        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 2;

        private BillingResponseCode() {
        }
    }

    /** Kinds of product. */
    public static final class ProductType {

        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    /** Answer to acknowledging a token that no known purchase has; callers can't name it. */
    private static final int UNKNOWN_PURCHASE = -1;

    /** Product ids whose next purchase flow is paid, as set by tests. */
    private static final Set<String> testPurchases = new HashSet<>();
    /** Purchases made so far, in the order they were made. */
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the next purchase flow for productId is paid, delivering OK with one
     * unacknowledged PURCHASED purchase of that product.
     */
    public static void setTestPurchase(String productId) {
        testPurchases.add(productId);
    }

    /** For tests only: forgets purchases set and purchases made. */
    public static void clearTestPurchases() {
        testPurchases.clear();
        purchases.clear();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    /** Answers OK with details for each product asked about, in the order asked. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * Runs a purchase flow and tells this client's PurchasesUpdatedListener how it ended. The
     * products of the flow that a test set a purchase for are bought in one new purchase, and the
     * listener gets OK with it; with none, it gets USER_CANCELED and null. Returns the same result.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ArrayList<String> skus = new ArrayList<>();
        String productType = null;
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            if (testPurchases.remove(item.productDetails.productId)) {
                skus.add(item.productDetails.productId);
                if (productType == null) {
                    productType = item.productDetails.productType;
                }
            }
        }
        BillingResult result;
        List<Purchase> bought = null;
        if (skus.isEmpty()) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase flow ended unpaid");
        } else {
            Purchase purchase = new Purchase(UUID.randomUUID().toString(), skus, Purchase.PurchaseState.PURCHASED, productType);
            purchases.add(purchase);
            bought = new ArrayList<>();
            bought.add(purchase);
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        listener.onPurchasesUpdated(result, bought);
        return result;
    }

    /** Marks the purchase with the given token acknowledged and answers OK. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.setAcknowledged();
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
                return;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(UNKNOWN_PURCHASE, "No purchase has token " + params.purchaseToken));
    }

    /** Answers OK with the purchases made so far of the given product type. */
    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (productType.equals(purchase.productType)) {
                list.add(purchase);
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), list);
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /** The listener told how each purchase flow ended. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases never happen here, so this changes nothing. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
