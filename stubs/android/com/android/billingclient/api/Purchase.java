// Stand-in for Google Play Billing Purchase. The unpaid client reports none; the package-private
// constructor is for a test's own client.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String orderId, packageName, purchaseToken;
    private final List<String> products;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String orderId, String packageName, List<String> products, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Prints the order id, products and state, whereas Play Billing's Purchase prints its original
     * JSON.
     */
    @Override
    public String toString() {
        return "Purchase{orderId='" + orderId + "', products=" + products + ", state=" + purchaseState + "}";
    }
}
