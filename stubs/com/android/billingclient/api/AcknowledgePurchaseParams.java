// Stand-in for the Play Billing library's AcknowledgePurchaseParams, which can't be had here: it
// only names the purchase token that this stand-in's BillingClient acknowledges.
package com.android.billingclient.api;

/** Which purchase BillingClient.acknowledgePurchase acknowledges. */
public class AcknowledgePurchaseParams {

    final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
