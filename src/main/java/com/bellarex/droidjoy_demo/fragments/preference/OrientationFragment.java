/*
 * Preference screen for the orientation type. onCreate inflates the layout, binds the type list
 * and reset entry, takes the model from the inherited settings object and shows its type in the
 * list. Later preference changes flow back through onSharedPreferenceChanged into the model and
 * settings.saveOrientationPreferences. A confirmed reset restores standard values, refreshes the
 * list and saves once with resetting raised.
 */
package com.bellarex.droidjoy_demo.fragments.preference;

import base.BasePreferenceFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.bellarex.droidjoy_demo.enumeration.OrientationType;
import com.bellarex.droidjoy_demo.preference.OrientationPreferenceModel;

public class OrientationFragment extends BasePreferenceFragment {
    private OrientationPreferenceModel model;

    private ListPreference orientationTypePreference;
    private Preference resetPreference;

    /**
     * valueOf matches constant names exactly; any other stored string falls back to
     * STANDARD_LANDSCAPE.
     */
    private OrientationType readOrientationType() {
        try {
            return OrientationType.valueOf(orientationTypePreference.getValue());
        } catch(IllegalArgumentException e) {
        }
        return OrientationType.STANDARD_LANDSCAPE;
    }

    private void loadModelAndUpdateViews() {
        loadModel();
        updateViewsFromModel();
    }

    private void loadModel() {
        this.model = settings.orientationModel;
    }

    /**
     * Writes the type's toString as the list value, which readOrientationType parses back.
     */
    private void updateViewsFromModel() {
        orientationTypePreference.setValue(model.getOrientationType().toString());
    }

    /**
     * Positive-button action: closes the dialog, resets, then confirms with a toast.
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
     * Always returns true, marking the click handled. With no context, nothing is shown or reset.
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
     * Raising resetting first makes the listener ignore the change that updateViewsFromModel
     * writes, so only the explicit save below persists the reset.
     */
    private void resetModel() {
        resetting = true;

        model.resetToStandardValues();

        updateViewsFromModel();

        settings.saveOrientationPreferences();

        // Cleared only after the save, so no listener call in between saves again.
        resetting = false;
    }

    private void saveViewsToModel() {
        model.setOrientationType(readOrientationType());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(2132082697);

        // Bound after the layout is added; the cast needs that key to be a ListPreference.
        orientationTypePreference = (ListPreference) findPreference("orientation_type_preference");

        resetPreference = findPreference("orientation_preferences_reset");
        resetPreference.setOnPreferenceClickListener((preference) -> showResetDialog(preference));

        loadModelAndUpdateViews();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if(this.settings != null) { // activity must be bound to reflect
            if(!resetting) { // reset may not change the shared prefs, since the activity is already notified
                saveViewsToModel();

                settings.saveOrientationPreferences();
            }
        }
    }
}
