/*
 * Stand-in for the in-app billing library's Purchase: the account's purchase of one SKU.
 */
package billing;

public final class Purchase {

    public enum State {
        PURCHASED
    }

    public final String sku;
    public final State state;

    Purchase(String sku, State state) {
        this.sku = sku;
        this.state = state;
    }
}
