/*
 * Stand-in for the in-app billing library's purchase queries: which of the asked SKUs of each
 * product type the account owns.
 */
package billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchaseStore {

    private PurchaseStore() {
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(PurchasesResult purchasesResult);
    }

    /** The SKUs to ask about, by product type. */
    public static final class QueryParams {

        final Map<String, List<String>> skus = new HashMap<>();

        private QueryParams() {
        }

        public static QueryParams create() {
            return new QueryParams();
        }

        public void clear() {
            skus.clear();
        }

        public void set(String type, List<String> skus) {
            this.skus.put(type, new ArrayList<>(skus));
        }
    }

    public static final class PurchasesResult {

        final Map<String, PurchaseMap> purchases = new HashMap<>();

        PurchasesResult() {
        }

        /** The owned SKUs of the type; none when the type was not asked for. */
        public PurchaseMap getPurchases(String type) {
            PurchaseMap map = purchases.get(type);
            return map != null ? map : new PurchaseMap();
        }
    }

    public static final class PurchaseMap {

        final Set<String> skus = new HashSet<>();

        PurchaseMap() {
        }

        public boolean isPurchased(String sku) {
            return skus.contains(sku);
        }
    }
}
