package billingclient;

import billing.BillingResult;

/**
 * Result of BillingManager.connect for the editor: a ready client, or the reason there is none.
 * Both methods do nothing unless overridden.
 */
public abstract class BillingCallback {

    public void onSuccess(BillingClient client) {
    }

    public void onDisconnected(BillingResult billingResult) {
    }
}
