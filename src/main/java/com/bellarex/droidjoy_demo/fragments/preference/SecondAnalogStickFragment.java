package com.bellarex.droidjoy_demo.fragments.preference;

import android.content.SharedPreferences;

public class SecondAnalogStickFragment extends AnalogStickBaseFragment {
    @Override
    protected void loadModel() {
        // Shares the activity's second-stick model, so edits here change that object directly.
        this.model = settings.secondAnalogStickModel;
    }

    @Override
    protected void resetModel() {
        resetting = true;

        model.resetToStandardValues();

        updateViewsFromModel();
        // Comes after updateViewsFromModel, so the refreshed seek bars show the reset values.
        restartSeekBars();

        settings.saveSecondAnalogStickPreferences();

        resetting = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if(this.settings != null) { // activity must be bound to reflect
            if(!resetting) { // reset may not change the shared prefs, since the activity is already notified
                saveViewsToModel();

                settings.saveSecondAnalogStickPreferences();
            }
        }
    }
}
