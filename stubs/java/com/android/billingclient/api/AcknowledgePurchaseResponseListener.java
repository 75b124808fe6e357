// Stand-in for the Play billing library 3.x (not the real library): only what BackupActivity calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
