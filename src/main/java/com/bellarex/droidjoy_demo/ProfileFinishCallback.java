package com.bellarex.droidjoy_demo;

import androidx.annotation.NonNull;

import L0.b_2;
import L0.k_2;

class ProfileFinishCallback
		  extends k_2
{

	final ProfileSelectCallback		selectCallback;


	@Override
	public void b()
	{
		selectCallback.activity.returnSelectedProfile(selectCallback.profileName);
	}


	@Override
	public void c(final @NonNull b_2 result)
	{
		selectCallback.activity.returnSelectedProfile(selectCallback.profileName);
	}


	@Override
	public void e()
	{
		selectCallback.activity.returnSelectedProfile(selectCallback.profileName);
	}


	ProfileFinishCallback(final ProfileSelectCallback selectCallback)
	{
		this.selectCallback = selectCallback;
	}

}
