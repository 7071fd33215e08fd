package com.android.billingclient;

/**
 * Stand-in for Google Play billing (com.android.billingclient), which no registry here serves
 * and which is not rebuilt. It answers unpaid: there is no active subscription and no purchase
 * completes. Only a test's own call to recordPurchase puts a purchase in it.
 */
public final class PlayBilling {

    public static final class Purchase {
        public final String productId;
        public final long purchaseTime;

        Purchase(String productId, long purchaseTime) {
            this.productId = productId;
            this.purchaseTime = purchaseTime;
        }
    }

    private static Purchase recorded;

    /** For tests only: a purchase of productId at purchaseTime; a null productId clears it. */
    public static void recordPurchase(String productId, long purchaseTime) {
        recorded = productId == null ? null : new Purchase(productId, purchaseTime);
    }

    /** The subscription bought, or null. */
    public static Purchase getActiveSubscription() {
        return recorded;
    }

    /** Asks to buy productId: the purchase when one completed, else null. */
    public static Purchase buy(String productId) {
        // No purchase screen opens, unlike Play Billing: a matching recorded purchase is returned
        // at once, else null.
        return recorded != null && recorded.productId.equals(productId) ? recorded : null;
    }
}
