// Stand-in for the Play billing library 3.x (not the real library): only what BackupActivity calls.
package com.android.billingclient.api;

/**
 * A completed purchase. Only a test builds one, for BillingClient.setTestPurchase.
 */
public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final String orderId;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String signature;
    boolean acknowledged;

    public Purchase(String sku, String orderId, long purchaseTime, String purchaseToken, String signature) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
