package billing;

import android.app.Activity;

import com.bellarex.droidjoy_demo.application.DroidJoyApplication;

/**
 * Test code only: records that the account has paid for a SKU, so that the billing stand-in's
 * next purchase or query of it succeeds.
 */
public final class TestPurchases {

    private TestPurchases() {
    }

    public static void pay(Activity activity, String sku) {
        DroidJoyApplication.from(activity).getBilling().recordPurchase(sku);
    }
}
