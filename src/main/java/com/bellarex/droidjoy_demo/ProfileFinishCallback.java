/*
 * Ends the profile selection after an interstitial ad. When the ad is shown, dismissed or fails to
 * show, it calls returnSelectedProfile on the activity held by the ProfileSelectCallback, passing
 * that callback's profile name.
 */
package com.bellarex.droidjoy_demo;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class ProfileFinishCallback
		  extends FullScreenContentCallback
{

	/**
	 * Gives access to both the target activity and the chosen profile name.
	 */
	final ProfileSelectCallback		selectCallback;


	@Override
	public void onAdDismissedFullScreenContent()
	{
		selectCallback.activity.returnSelectedProfile(selectCallback.profileName);
	}


	@Override
	public void onAdFailedToShowFullScreenContent(final @NonNull AdError result)
	{
		selectCallback.activity.returnSelectedProfile(selectCallback.profileName);
	}


	@Override
	public void onAdShowedFullScreenContent()
	{
		selectCallback.activity.returnSelectedProfile(selectCallback.profileName);
	}


	ProfileFinishCallback(final ProfileSelectCallback selectCallback)
	{
		this.selectCallback = selectCallback;
	}

}
