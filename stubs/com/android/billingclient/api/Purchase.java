// Stand-in for the Play Billing library (the billing service cannot be had here): see BillingClient.
package com.android.billingclient.api;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * Never pending, unlike real purchases.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
