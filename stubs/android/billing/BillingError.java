/*
 * Stand-in for the billing library's BillingError: why a billing flow could not go on.
 */
package billing;

public class BillingError {

    private final int code;
    private final String message;

    public BillingError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
