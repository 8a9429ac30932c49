/*
 * Shows one battery saver check box and a reset entry, and mirrors the box against the battery
 * saver model held by the inherited settings object. onCreate inflates the XML screen, finds both
 * preferences by key and copies the model value into the box. Each shared preference change copies
 * the box into the model and saves the battery saver preferences. Reset asks for confirmation,
 * restores standard values and refreshes the box under the inherited resetting flag, so that
 * refresh is not saved back a second time.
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

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.preference.BatterySaverModel;

public class BatterySaverFragment extends BasePreferenceFragment
{

    /**
     * The same object as settings.batterySaverModel, so setBatterySaverOn here changes what
     * saveBatterySaverPreferences writes.
     */
    private BatterySaverModel batterySaverModel;

    private CheckBoxPreference batterySaverOnPreference;
    private Preference resetPreference;

    ///////////////////////////////////////////////////////////////////////

    public BatterySaverFragment()
    {
        super();
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Private functions
    //
    ///////////////////////////////////////////////////////////////////////

    private void initialize()
    {
        // The order matters: the model must be loaded before updatePreferenceStates reads it.
        loadModel();
        updatePreferenceStates();
    }

    ///////////////////////////////////////////////////////////////////////

    private void loadModel()
    {
        // A reference assignment, so the fragment and settings share one model. Requires settings
        // to be available when onCreate runs.
        batterySaverModel = settings.batterySaverModel;
    }

    private void updatePreferenceStates()
    {
        // This is the model-to-view direction; applyPreferencesToModel copies the box back.
        batterySaverOnPreference.setChecked(batterySaverModel.getBatterySaverOn());
    }

    ///////////////////////////////////////////////////////////////////////

    private void onResetConfirmed(DialogInterface dialog, int which)
    {
        // Closes the dialog, restores the defaults, then confirms with a short toast.
        dialog.cancel();
        resetToDefaults();
        Toast.makeText(context, R.string.toast_preferences_reset_finished, Toast.LENGTH_SHORT).show();
    }

    private static void onResetCancelled(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }

    private boolean onResetClicked(Preference preference)
    {
        // With no context, no dialog is shown, yet the click is still consumed.
        if (context != null)
        {
            // setup dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.dialog_default_values_title));
            builder.setMessage(context.getString(R.string.dialog_default_values_message))
                    .setCancelable(true)
                    .setPositiveButton(context.getString(R.string.click_yes),
                            (dialog, which) -> onResetConfirmed(dialog, which))
                    .setNegativeButton(context.getString(R.string.click_no),
                            (dialog, which) -> onResetCancelled(dialog, which));

            // show dialog
            builder.create().show();
        }

        // True marks the click as handled.
        return true;
    }

    private void resetToDefaults()
    {
        // setChecked in updatePreferenceStates persists the box and can trigger
        // onSharedPreferenceChanged. The raised flag makes that handler skip, so the reset saves
        // exactly once, below.
        resetting = true;

        batterySaverModel.resetToStandardValues();

        updatePreferenceStates();

        // Runs after the box shows the default, with the model already reset.
        settings.saveBatterySaverPreferences();

        // Lowered last so the user's next toggle is saved again.
        resetting = false;
    }

    ///////////////////////////////////////////////////////////////////////

    private void applyPreferencesToModel()
    {
        // Reads the box state, which the framework has already stored when the change callback
        // runs.
        batterySaverModel.setBatterySaverOn(batterySaverOnPreference.isChecked());
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Public functions
    //
    ///////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Load the battery saver preferences from an XML file
        addPreferencesFromResource(R.xml.battery_saver_preferences);

        // find components
        batterySaverOnPreference = (CheckBoxPreference) findPreference("battery_saver_on_preference");
        // Keys must match the battery_saver_preferences XML; an unknown key yields null from
        // findPreference.
        resetPreference = findPreference("battery_saver_preferences_reset");
        // Only the click matters for the reset entry; it opens the confirmation dialog.
        resetPreference.setOnPreferenceClickListener(preference -> onResetClicked(preference));

        // initialize components
        initialize();
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Any key triggers the copy and save, except before settings exists or during a reset.
        if ((settings != null) && !resetting)
        {
            applyPreferencesToModel();
            settings.saveBatterySaverPreferences();
        }
    }
}
