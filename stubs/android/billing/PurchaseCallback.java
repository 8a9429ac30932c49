/*
 * Stand-in for the billing library's PurchaseCallback: the outcome of a purchase or of a shown
 * offer. Every method does nothing unless overridden; callers call super.
 */
package billing;

public abstract class PurchaseCallback {

    public void onPurchased(Object data) {
    }

    public void onFailed(int response, Exception exception) {
    }

    public void onDismissed() {
    }

    public void onError(BillingError error) {
    }

    public void onCancelled() {
    }
}
