/*
 * Stand-in for the in-app billing library's Billing: the process-wide handle on the store's
 * billing service. No store is reached and the key is not read. The service lists this app's
 * products and answers from what it holds in memory, on the main looper; nothing is paid, so every
 * purchase fails unless test code has recorded the payment (recordPurchase, package-private).
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Billing {

    /** Gives the billing service the app's public licence key. */
    public interface KeyProvider {
        String getPublicKey();
    }

    /** Product type of one-time in-app products, the only type the store lists for this app. */
    static final String IN_APP = "inapp";

    /** The in-app products the store lists for this app. */
    private static final List<Product> PRODUCTS = Arrays.asList(
            new Product("droidjoy_ad_free", "No ads (Phone Gamepad)", "$1.99",
                    "Removes the banners and the full-screen ads."),
            new Product("droidjoy_layouts", "Layouts (Phone Gamepad)", "$2.99",
                    "Unlocks the saved gamepad profiles and their button layouts."));

    private final Set<String> paid = new HashSet<>();
    private Handler mainHandler;

    /** The key is not read: the stand-in verifies no purchase signatures. */
    public Billing(Context context, KeyProvider keyProvider) {
    }

    /** The store's product of the given SKU, or null when it lists none. */
    static Product findProduct(String sku) {
        for (Product product : PRODUCTS) {
            if (product.details.id.equals(sku)) {
                return product;
            }
        }
        return null;
    }

    /** Records that the account has paid for the SKU. Only test code calls this. */
    synchronized void recordPurchase(String sku) {
        paid.add(sku);
    }

    synchronized boolean isPaid(String sku) {
        return paid.contains(sku);
    }

    /** Runs the answer on the main looper, after the call that asked for it has returned. */
    synchronized void post(Runnable answer) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(answer);
    }
}
