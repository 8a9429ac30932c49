/*
 * Points the inherited analog stick screen at the main stick: the shared model comes from
 * settings.mainAnalogStickModel, and every save goes through saveMainAnalogStickPreferences, both
 * on reset and on each shared preference change.
 */
package com.bellarex.droidjoy_demo.fragments.preference;

import android.content.SharedPreferences;

public class MainAnalogStickFragment extends AnalogStickBaseFragment
{

	////////////////////////////////////////////////////////////////////////

	public MainAnalogStickFragment()
	{
		super();
	}

	////////////////////////////////////////////////////////////////////////
	//
	// Private functions
	//
	////////////////////////////////////////////////////////////////////////

	@Override
	protected void loadModel()
	{
		// A shared reference, so saveViewsToModel edits the very model that settings saves.
		model = settings.mainAnalogStickModel;
	}

	////////////////////////////////////////////////////////////////////////

	@Override
	protected void resetModel()
	{
		// Stops onSharedPreferenceChanged from copying partly refreshed views back over the reset
		// model.
		resetting = true;

		model.resetToStandardValues();

		updateViewsFromModel();
		restartSeekBars();

		// Saves once, after the views and seek bars reflect the defaults.
		settings.saveMainAnalogStickPreferences();

		resetting = false;
	}

	////////////////////////////////////////////////////////////////////////
	//
	// Public functions
	//
	////////////////////////////////////////////////////////////////////////

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Any key triggers a full copy from the views into the model, then a save.
		if ((settings != null) && !resetting)
		{
			saveViewsToModel();
			settings.saveMainAnalogStickPreferences();
		}
	}
}
