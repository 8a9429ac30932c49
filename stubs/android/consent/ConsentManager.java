/*
 * Stand-in for the ad-consent service (consent information and its form). It answers as the
 * service does where no consent form is required: requestConsent records that on the form and
 * calls back with true (ads may be requested) on the main looper, after the call has returned.
 */
package consent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import form.ConsentForm;

public final class ConsentManager {

    /** Receives a non-null Boolean: whether ads may be requested. */
    public interface ConsentCallback {
        void onConsentResult(Object consent);
    }

    private static ConsentManager instance;

    private ConsentManager() {
    }

    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public ConsentForm createForm(Activity activity) {
        return new ConsentForm();
    }

    public void requestConsent(ConsentForm form, Activity activity, ConsentCallback callback) {
        form.setStatus(ConsentForm.Status.NOT_REQUIRED);
        new Handler(Looper.getMainLooper()).post(() -> callback.onConsentResult(Boolean.TRUE));
    }

    /** True once consent is known not to be needed, which requestConsent finds out. */
    public boolean isConsentGiven(ConsentForm form) {
        return form.getStatus() != ConsentForm.Status.UNKNOWN;
    }

    /** The stand-in serves no ads, so there is no ad request to configure. */
    public void applyConsent(ConsentForm form) {
    }
}
