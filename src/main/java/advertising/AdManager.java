package advertising;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Builds the ad requests of the banners and loads the interstitials shown while searching and
 * before the ad-supported profile and editor flows, and the rewarded ads that unlock a profile.
 */
public final class AdManager {

    /** Ad unit of the interstitials. */
    private static final String INTERSTITIAL_AD_UNIT_ID = "droidjoy_interstitial";

    /** Ad unit of the rewarded ads. */
    private static final String REWARDED_AD_UNIT_ID = "droidjoy_rewarded";

    private static AdManager instance;

    private AdManager() {
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Loads an interstitial; the callback gets it (or the error) and decides whether to show it. */
    public void loadInterstitialAd(Activity activity, InterstitialAdLoadCallback callback) {
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT_ID, createAdRequest(), callback);
    }

    /** Loads a rewarded ad; the callback gets it and keeps it until it is shown. */
    public void loadRewardedAd(Activity activity, RewardedAdLoadCallback callback) {
        RewardedAd.load(activity, REWARDED_AD_UNIT_ID, createAdRequest(), callback);
    }
}
