package managers;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import advertising.AdManager;
import billing.BillingResult;
import billingclient.BillingCallback;
import billingclient.BillingClient;

/**
 * The offers that stand between a free user and a locked feature: the interstitials of the
 * profile chooser and the editor, and the feature purchase of the help screen.
 */
public final class BillingManager {

    private static BillingManager instance;

    private BillingManager() {
    }

    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /** Loads an interstitial for the editor and hands it over as a client. */
    public void connect(Activity activity, final BillingCallback callback) {
        AdManager.getInstance().loadInterstitialAd(activity, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                callback.onSuccess(new BillingClient(interstitialAd));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                callback.onDisconnected(new BillingResult(loadAdError.getCode()));
            }
        });
    }

    /**
     * Readies the rewarded ad of the profile chooser's unlock, with the callback of its
     * full-screen events. The ads stand-in serves no rewarded ads, so there is nothing to load.
     */
    public void connect(Activity activity, FullScreenContentCallback callback) {
    }

    /**
     * Unlocks a locked profile by a rewarded ad: true when the ad is shown, and the listener then
     * gets the reward. No rewarded ad is ever loaded here (see connect), so this shows nothing and
     * returns false; the chooser then offers the shop and an interstitial instead.
     */
    public boolean tryUnlock(Activity activity, OnUserEarnedRewardListener listener) {
        return false;
    }

    /** Loads an interstitial; the callback gets it and shows it. */
    public void load(Activity activity, InterstitialAdLoadCallback callback) {
        AdManager.getInstance().loadInterstitialAd(activity, callback);
    }
}
