/*
 * Preference screen for two trigger-button vibration checkboxes. onCreate inflates the layout,
 * binds both boxes and the reset entry, takes the trigger-button model from the inherited settings
 * object and ticks the boxes from it. While settings is bound and no reset is running, a
 * shared-preference change copies both boxes into the model and saves the trigger-button
 * preferences. A confirmed reset restores standard values, refreshes the boxes and saves once.
 */
package com.bellarex.droidjoy_demo.fragments.preference;

import base.BasePreferenceFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.bellarex.droidjoy_demo.preference.TriggerButtonModel;

public class TriggerButtonFragment extends BasePreferenceFragment {
    private TriggerButtonModel model;

    private CheckBoxPreference vibrateOnDownPreference;
    private CheckBoxPreference vibrateOnUpPreference;
    private Preference resetPreference;

    private void loadModelAndUpdateViews() {
        loadModel();
        updateViewsFromModel();
    }

    /**
     * Each setChecked on a persistent box can write SharedPreferences and fire the listener;
     * resetModel raises resetting around this call to keep that from saving.
     */
    private void updateViewsFromModel() {
        vibrateOnDownPreference.setChecked(model.getVibrateOnDown());
        vibrateOnUpPreference.setChecked(model.getVibrateOnUp());
    }

    private void loadModel() {
        // Needs settings bound before onCreate, which calls this through
        // loadModelAndUpdateViews.
        this.model = settings.triggerButtonModel;
    }

    /**
     * Positive-button action: closes the dialog, resets, then shows a toast from a string
     * resource.
     */
    private void onResetConfirmed(DialogInterface dialog, int id) {
        dialog.cancel();
        resetModel();
        Toast.makeText(context, 2131886536, Toast.LENGTH_SHORT).show();
    }

    private static void onResetCancelled(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Returns true even when context is null, so the click counts as handled with no dialog shown.
     */
    private boolean showResetDialog(Preference preference) {
        if(context != null) {
            // display alert to confirm
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(2131886494));
            builder.setMessage(context.getString(2131886495))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(2131886579),
                            (dialog, id) -> onResetConfirmed(dialog, id))
                    .setNegativeButton(context.getString(2131886433),
                            (dialog, id) -> onResetCancelled(dialog, id));
            AlertDialog alert = builder.create();
            alert.show();
        }
        return true;
    }

    /**
     * resetting stays raised from before the view update until after the save, so the preferences
     * are written once, here.
     */
    private void resetModel() {
        resetting = true;

        model.resetToStandardValues();

        updateViewsFromModel();

        settings.saveTriggerButtonPreferences();

        resetting = false;
    }

    /**
     * Copies both boxes on any change, regardless of which key changed.
     */
    private void saveViewsToModel() {
        model.setVibrateOnDown(vibrateOnDownPreference.isChecked());
        model.setVibrateOnUp(vibrateOnUpPreference.isChecked());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(2132082701);

        // Looked up after the layout is added; both keys must name checkboxes in it, or the cast
        // throws.
        vibrateOnDownPreference = (CheckBoxPreference) findPreference("vibrate_on_down_preference");
        vibrateOnUpPreference = (CheckBoxPreference) findPreference("vibrate_on_up_preference");

        resetPreference = findPreference("trigger_preferences_reset");
        resetPreference.setOnPreferenceClickListener((preference) -> showResetDialog(preference));

        loadModelAndUpdateViews();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if(this.settings != null) { // activity must be bound to reflect
            if(!resetting) { // reset may not change the shared prefs, since the activity is already notified
                saveViewsToModel();

                settings.saveTriggerButtonPreferences();
            }
        }
    }
}
