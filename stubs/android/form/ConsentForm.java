/*
 * Stand-in for the ad-consent service's consent form: where the user's consent stands.
 */
package form;

public final class ConsentForm {

    public enum Status {
        UNKNOWN,
        NOT_REQUIRED
    }

    private Status status = Status.UNKNOWN;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
