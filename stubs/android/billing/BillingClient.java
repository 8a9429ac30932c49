/*
 * Stand-in for the in-app billing library's per-screen client. It asks the billing stand-in
 * (Billing) and answers on the main looper while connected; answers due after the connection has
 * ended are dropped. A purchase goes through only when the account has paid for the SKU, which
 * only test code can arrange; otherwise it fails as cancelled.
 */
package billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** Response code of a purchase the user did not pay for. */
    private static final int RESPONSE_USER_CANCELED = 1;

    private final Billing billing;
    private boolean connected;

    BillingClient(Billing billing) {
        this.billing = billing;
    }

    public void startConnection() {
        connected = true;
    }

    public void endConnection() {
        connected = false;
    }

    public void release() {
        endConnection();
    }

    /** No purchase screen of the store is opened, so no result belongs to this client. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void queryPurchases(PurchaseStore.QueryParams params, PurchaseStore.PurchasesListener listener) {
        answer(() -> {
            PurchaseStore.PurchasesResult result = new PurchaseStore.PurchasesResult();
            for (Map.Entry<String, List<String>> entry : params.skus.entrySet()) {
                PurchaseStore.PurchaseMap purchases = new PurchaseStore.PurchaseMap();
                for (String sku : entry.getValue()) {
                    if (Billing.IN_APP.equals(entry.getKey()) && billing.isPaid(sku)) {
                        purchases.skus.add(sku);
                    }
                }
                result.purchases.put(entry.getKey(), purchases);
            }
            listener.onPurchasesUpdated(result);
        });
    }

    public void queryInventoryAsync(Inventory.Query query, Inventory.Listener listener) {
        answer(() -> {
            Inventory.Result result = new Inventory.Result();
            for (Map.Entry<String, List<String>> entry : query.skus.entrySet()) {
                boolean listed = Billing.IN_APP.equals(entry.getKey());
                List<Product> products = new ArrayList<>();
                List<Purchase> purchases = new ArrayList<>();
                for (String sku : entry.getValue()) {
                    Product product = Billing.findProduct(sku);
                    if (listed && product != null) {
                        products.add(product);
                        if (billing.isPaid(sku)) {
                            purchases.add(new Purchase(sku, Purchase.State.PURCHASED));
                        }
                    }
                }
                result.inventories.put(entry.getKey(), new Inventory.ProductInventory(listed, products, purchases));
            }
            listener.onInventoryLoaded(result);
        });
    }

    /** The developer payload is not used by the stand-in. */
    public void purchase(Product product, String payload, PurchaseCallback callback) {
        answer(() -> {
            String sku = product.details.id;
            if (billing.isPaid(sku)) {
                callback.onPurchased(new Purchase(sku, Purchase.State.PURCHASED));
            } else {
                callback.onFailed(RESPONSE_USER_CANCELED, new Exception("The purchase of " + sku + " was not paid."));
            }
        });
    }

    private void answer(Runnable answer) {
        billing.post(() -> {
            if (connected) {
                answer.run();
            }
        });
    }
}
