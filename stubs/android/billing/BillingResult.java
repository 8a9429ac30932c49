/*
 * Stand-in for the billing library's BillingResult: the outcome of a connection attempt.
 */
package billing;

public class BillingResult {

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }
}
