/*
 * Receives the outcome of loading an interstitial ad for a chosen profile. A failed load returns
 * the profile to ChooseProfileActivity at once. A loaded ad gets a ProfileFinishCallback and is
 * shown over the activity, and that callback returns the profile on the ad's full-screen events.
 */
package com.bellarex.droidjoy_demo;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class ProfileSelectCallback
		  extends InterstitialAdLoadCallback
{

	final String					profileName;
	final ChooseProfileActivity		activity;


	@Override
	public void onAdFailedToLoad(final LoadAdError e)
	{
		super.onAdFailedToLoad(e);
		activity.returnSelectedProfile(profileName);
	}


	public void onResultReady(final InterstitialAd result)
	{
		super.onAdLoaded(result);

		// The finish callback must be attached before show, so that the ad's events reach it.
		result.setFullScreenContentCallback(new ProfileFinishCallback(this));
		result.show(activity);
	}


	@Override
	public void onAdLoaded(InterstitialAd object)
	{
		onResultReady(object);
	}


	ProfileSelectCallback(final ChooseProfileActivity activity, final String profileName)
	{
		this.activity    = activity;
		this.profileName = profileName;
	}

}
