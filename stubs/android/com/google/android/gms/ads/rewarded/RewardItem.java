/*
 * Stand-in for Google Mobile Ads' RewardItem: the reward a user earns by watching a rewarded ad.
 * The app only passes it on, so it has no members here.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
