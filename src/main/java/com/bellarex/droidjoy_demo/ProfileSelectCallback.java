package com.bellarex.droidjoy_demo;

import L0.l_2;

import X0.a_2;
import X0.b_2;

class ProfileSelectCallback
		  extends b_2
{

	final String					profileName;
	final ChooseProfileActivity		activity;


	@Override
	public void a(final l_2 e)
	{
		super.a(e);
		activity.returnSelectedProfile(profileName);
	}


	public void onResultReady(final a_2 result)
	{
		super.b(result);

		result.c(new ProfileFinishCallback(this));
		result.e(activity);
	}


	@Override
	public void b(Object object)
	{
		onResultReady((a_2)object);
	}


	ProfileSelectCallback(final ChooseProfileActivity activity, final String profileName)
	{
		this.activity    = activity;
		this.profileName = profileName;
	}

}
