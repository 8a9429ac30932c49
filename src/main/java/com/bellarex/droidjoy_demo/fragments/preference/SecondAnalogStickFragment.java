package com.bellarex.droidjoy_demo.fragments.preference;

import android.content.SharedPreferences;

public class SecondAnalogStickFragment extends AnalogStickBaseFragment {
    @Override
    protected void loadModel() {
        // Shares the activity's second-stick model, so edits here change that object directly.
        this.model = settingsActivity.secondAnalogStickModel;
    }

    @Override
    protected void resetModel() {
        isResetting = true;

        model.resetToStandardValues();

        updateViewsFromModel();
        // Comes after updateViewsFromModel, so the refreshed seek bars show the reset values.
        restartSeekBars();

        settingsActivity.saveSecondAnalogStickPreferences();

        isResetting = false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if(this.settingsActivity != null) { // activity must be bound to reflect
            if(!isResetting) { // reset may not change the shared prefs, since the activity is already notified
                saveViewsToModel();

                settingsActivity.saveSecondAnalogStickPreferences();
            }
        }
    }
}
