/*
 * Wraps one loaded interstitial ad and reports its full-screen events through a PurchaseCallback.
 * connect must run before bind, or the showing has no callback set.
 */
package billingclient;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import billing.BillingError;
import billing.PurchaseCallback;

/**
 * The editor's offer for non-premium users: one loaded interstitial. connect names the callback
 * of its outcome, bind shows it over the given activity.
 */
public class BillingClient {

    private final InterstitialAd interstitialAd;

    public BillingClient(InterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    public void connect(final PurchaseCallback callback) {
        // The ad is shown as onCancelled, dismissed as onDismissed, and a failure to show as
        // onError, which carries the ad error's code and message in a BillingError.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                callback.onCancelled();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                callback.onError(new BillingError(adError.getCode(), adError.getMessage()));
            }
        });
    }

    /**
     * Shows the ad over the given activity, and the callback from connect then receives its
     * events.
     */
    public void bind(Activity activity) {
        interstitialAd.show(activity);
    }
}
