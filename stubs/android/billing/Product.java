/*
 * Stand-in for the in-app billing library's Product: one product as the store lists it.
 */
package billing;

public final class Product {

    public static final class Details {

        public final String id;

        Details(String id) {
            this.id = id;
        }
    }

    public final Details details;
    public final String title;
    public final String price;
    public final String description;

    Product(String id, String title, String price, String description) {
        this.details = new Details(id);
        this.title = title;
        this.price = price;
        this.description = description;
    }
}
