package managers;

import android.app.Activity;

import com.bellarex.droidjoy_demo.application.DroidJoyApplication;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Collections;

import advertising.AdManager;
import app.storage.ServerRepository;
import billing.BillingClientFactory;
import billing.BillingResult;
import billing.Inventory;
import billing.Purchase;
import billing.PurchaseCallback;
import billingclient.BillingCallback;
import billingclient.BillingClient;
import util.DisplayUtil;

/**
 * The offers that stand between a free user and a locked feature: the rewarded ad and the
 * interstitials of the profile chooser, the editor's interstitial, and the feature purchase of the
 * help screen.
 */
public final class BillingManager {

    /** Receives the outcome of purchase: a Boolean, true once the product is bought. */
    public interface ResultCallback {
        void onResult(Object result);
    }

    private static BillingManager instance;

    /** The loaded rewarded ad that the next unlock shows; null while none is loaded. */
    private RewardedAd rewardedAd;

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
     * Loads the rewarded ad of the profile chooser's unlock and keeps it with the callback of its
     * full-screen events.
     */
    public void connect(Activity activity, final FullScreenContentCallback callback) {
        AdManager.getInstance().loadRewardedAd(activity, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                ad.setFullScreenContentCallback(callback);
                rewardedAd = ad;
            }
        });
    }

    /**
     * Unlocks a locked profile by the loaded rewarded ad: shows it and returns true, and the
     * listener gets the reward once earned. With no ad loaded it shows nothing and returns false;
     * the chooser then offers the shop and an interstitial instead.
     */
    public boolean tryUnlock(Activity activity, OnUserEarnedRewardListener listener) {
        if (rewardedAd == null) {
            return false;
        }
        RewardedAd ad = rewardedAd;
        rewardedAd = null;
        ad.show(activity, listener);
        return true;
    }

    /** Loads an interstitial; the callback gets it and shows it. */
    public void load(Activity activity, InterstitialAdLoadCallback callback) {
        AdManager.getInstance().loadInterstitialAd(activity, callback);
    }

    /** Purchases go through the store's billing service, which every install reaches. */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Buys the ad-free product through the billing service. On success the flag that
     * DisplayUtil.isAdFree reads is stored; the callback gets whether the product was bought.
     */
    public void purchase(final Activity activity, final ResultCallback callback) {
        final billing.BillingClient client = BillingClientFactory.create(activity, DroidJoyApplication.from(activity).getBilling());
        client.startConnection();

        Inventory.Query query = Inventory.Query.create();
        query.addSkus("inapp", Collections.singletonList(DisplayUtil.SKU_AD_FREE));
        client.queryInventoryAsync(query, result -> {
            Inventory.ProductInventory inventory = result.getProductInventory("inapp");
            if (!inventory.loaded || inventory.getProducts().isEmpty()) {
                client.endConnection();
                callback.onResult(false);
                return;
            }
            client.purchase(inventory.getProducts().get(0), null, new PurchaseCallback() {
                @Override
                public void onPurchased(Object data) {
                    boolean bought = data instanceof Purchase;
                    if (bought) {
                        ServerRepository.getInstance(activity.getApplicationContext()).saveAppInfo(((Purchase) data).sku, true);
                    }
                    client.endConnection();
                    callback.onResult(bought);
                }

                @Override
                public void onFailed(int response, Exception exception) {
                    client.endConnection();
                    callback.onResult(false);
                }
            });
        });
    }
}
