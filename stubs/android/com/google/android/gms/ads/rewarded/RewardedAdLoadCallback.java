/*
 * Stand-in for Google Mobile Ads' RewardedAdLoadCallback: the result of RewardedAd.load.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }
}
