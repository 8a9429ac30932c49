/*
 * Stand-in for the in-app billing library's client factory: a client of the billing service for
 * one screen.
 */
package billing;

import android.app.Activity;

public final class BillingClientFactory {

    private BillingClientFactory() {
    }

    public static BillingClient create(Activity activity, Billing billing) {
        return new BillingClient(billing);
    }
}
