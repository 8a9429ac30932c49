/*
 * Stand-in for the in-app billing library's Inventory: the products of each product type with
 * the account's purchases of them.
 */
package billing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {

    private Inventory() {
    }

    public interface Listener {
        void onInventoryLoaded(Result result);
    }

    /** The SKUs to load, by product type. */
    public static final class Query {

        final Map<String, List<String>> skus = new HashMap<>();

        private Query() {
        }

        public static Query create() {
            return new Query();
        }

        public void reset() {
            skus.clear();
        }

        public void addSkus(String type, List<String> skus) {
            List<String> list = this.skus.get(type);
            if (list == null) {
                list = new ArrayList<>();
                this.skus.put(type, list);
            }
            list.addAll(skus);
        }
    }

    public static final class Result {

        private static final Result EMPTY = new Result();

        final Map<String, ProductInventory> inventories = new HashMap<>();

        Result() {
        }

        /** A result with nothing loaded. */
        public static Result getInstance() {
            return EMPTY;
        }

        /** The inventory of the type; an empty one, not loaded, when the type was not loaded. */
        public ProductInventory getProductInventory(String type) {
            ProductInventory inventory = inventories.get(type);
            return inventory != null ? inventory
                    : new ProductInventory(false, Collections.<Product>emptyList(), Collections.<Purchase>emptyList());
        }
    }

    public static final class ProductInventory {

        /** False when the store does not support the product type. */
        public final boolean loaded;
        private final List<Product> products;
        private final List<Purchase> purchases;

        ProductInventory(boolean loaded, List<Product> products, List<Purchase> purchases) {
            this.loaded = loaded;
            this.products = Collections.unmodifiableList(products);
            this.purchases = Collections.unmodifiableList(purchases);
        }

        public List<Product> getProducts() {
            return products;
        }

        public boolean isOwned(Product product) {
            return getPurchase(product, Purchase.State.PURCHASED) != null;
        }

        /** The purchase of the product in the given state, or null. */
        public Purchase getPurchase(Product product, Purchase.State state) {
            for (Purchase purchase : purchases) {
                if (purchase.sku.equals(product.details.id) && purchase.state == state) {
                    return purchase;
                }
            }
            return null;
        }
    }
}
