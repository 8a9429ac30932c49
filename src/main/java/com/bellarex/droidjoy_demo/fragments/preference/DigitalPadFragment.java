/*
 * Shows three digital pad check boxes and a reset entry, and keeps them in step with the digital
 * pad model on the inherited settings object. onCreate inflates the XML screen, finds the
 * preferences by key and copies the model's values into the boxes. Any shared preference change
 * copies all three boxes into the model and saves the digital pad preferences. Reset asks for
 * confirmation, then restores standard values and refreshes the boxes while the inherited
 * resetting flag is raised, so the change handler ignores the writes this causes.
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
import com.bellarex.droidjoy_demo.preference.DigitalPadModel;

public class DigitalPadFragment extends BasePreferenceFragment
{

    /**
     * The same object as settings.digitalPadModel, so the setters called here alter what
     * saveDigitalPadPreferences writes.
     */
    private DigitalPadModel digitalPadModel;

    private CheckBoxPreference vibrateOnDownPreference;
    private CheckBoxPreference vibrateOnUpPreference;
    private CheckBoxPreference eightAxisPreference;
    private Preference resetPreference;

    ///////////////////////////////////////////////////////////////////////

    public DigitalPadFragment()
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
        // Must precede updatePreferenceStates, which reads this model.
        loadModel();
        updatePreferenceStates();
    }

    ///////////////////////////////////////////////////////////////////////

    private void loadModel()
    {
        // A reference, not a copy, so the fragment and settings share the model. Settings must
        // exist by onCreate.
        digitalPadModel = settings.digitalPadModel;
    }

    private void updatePreferenceStates()
    {
        vibrateOnDownPreference.setChecked(digitalPadModel.getVibrateOnDown());
        vibrateOnUpPreference.setChecked(digitalPadModel.getVibrateOnUp());
        // The eight_axis_preference box mirrors the model's eight-directions value.
        eightAxisPreference.setChecked(digitalPadModel.getEightDirections());
    }

    ///////////////////////////////////////////////////////////////////////

    private void onResetConfirmed(DialogInterface dialog, int which)
    {
        // Closes the dialog, resets, then confirms with a short toast.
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
        // With no context, no dialog is shown, but the click is still consumed.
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

        // True reports the click as handled.
        return true;
    }

    private void resetToDefaults()
    {
        // Each setChecked below persists a box and can fire onSharedPreferenceChanged. Midway
        // through, the remaining boxes still hold old values, and copying them would undo the
        // reset; the raised flag makes the handler skip.
        resetting = true;

        digitalPadModel.resetToStandardValues();

        updatePreferenceStates();

        // Saves after the boxes show the defaults, once the model is already reset.
        settings.saveDigitalPadPreferences();

        // Cleared last so the next user toggle is saved again.
        resetting = false;
    }

    ///////////////////////////////////////////////////////////////////////

    private void applyPreferencesToModel()
    {
        // Reads all three boxes, whichever key changed, so the model matches the screen as a
        // whole.
        digitalPadModel.setVibrateOnDown(vibrateOnDownPreference.isChecked());
        digitalPadModel.setVibrateOnUp(vibrateOnUpPreference.isChecked());
        digitalPadModel.setEightDirections(eightAxisPreference.isChecked());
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

        // Load the digital pad preferences from an XML file
        addPreferencesFromResource(R.xml.digital_pad_preferences);

        // find components
        vibrateOnDownPreference = (CheckBoxPreference) findPreference("vibrate_on_down_preference");
        // Keys must match the digital_pad_preferences XML; an unknown key returns null.
        vibrateOnUpPreference = (CheckBoxPreference) findPreference("vibrate_on_up_preference");
        eightAxisPreference = (CheckBoxPreference) findPreference("eight_axis_preference");
        resetPreference = findPreference("digital_preferences_reset");
        // Only the click on the reset entry is used; it opens the confirmation dialog.
        resetPreference.setOnPreferenceClickListener(preference -> onResetClicked(preference));

        // initialize components
        initialize();
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The key is ignored, so any change rewrites the whole model and saves it. This is skipped
        // without settings or during a reset.
        if ((settings != null) && !resetting)
        {
            applyPreferencesToModel();
            settings.saveDigitalPadPreferences();
        }
    }
}
