/*
 * Shows two menu button vibration check boxes and a reset entry, and mirrors them against the menu
 * button model on the inherited settings object. onCreate inflates the XML screen, finds the
 * preferences by key and loads the model into the boxes. Each shared preference change copies both
 * boxes into the model and saves the menu button preferences. Reset asks for confirmation, then
 * restores standard values and refreshes the boxes with the inherited resetting flag raised, so
 * those writes are not fed back into the model.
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
import com.bellarex.droidjoy_demo.preference.MenuButtonModel;

public class MenuButtonFragment extends BasePreferenceFragment
{

    /**
     * The same object as settings.menuButtonModel, so the setters here change what
     * saveMenuButtonPreferences writes.
     */
    private MenuButtonModel menuButtonModel;

    private CheckBoxPreference vibrateOnDownPreference;
    private CheckBoxPreference vibrateOnUpPreference;
    private Preference resetPreference;

    ///////////////////////////////////////////////////////////////////////

    public MenuButtonFragment()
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
        // Must come before updatePreferenceStates, which reads the model.
        loadModel();
        updatePreferenceStates();
    }

    ///////////////////////////////////////////////////////////////////////

    private void loadModel()
    {
        // Assigns a reference, so the fragment and settings share one model; settings must be
        // ready in onCreate.
        menuButtonModel = settings.menuButtonModel;
    }

    private void updatePreferenceStates()
    {
        // This is the model-to-view direction; applyPreferencesToModel is the reverse.
        vibrateOnDownPreference.setChecked(menuButtonModel.getVibrateOnDown());
        vibrateOnUpPreference.setChecked(menuButtonModel.getVibrateOnUp());
    }

    ///////////////////////////////////////////////////////////////////////

    private void onResetConfirmed(DialogInterface dialog, int which)
    {
        // Closes the dialog, restores the defaults, then shows a short confirmation toast.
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
        // Without a context no dialog is built, yet the click is still reported as handled.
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

        // Returning true consumes the click.
        return true;
    }

    private void resetToDefaults()
    {
        // setChecked persists each box and can fire onSharedPreferenceChanged. After the first box
        // changes, the second still holds its old value, and copying it would overwrite the reset
        // model; the raised flag makes the handler skip.
        resetting = true;

        menuButtonModel.resetToStandardValues();

        updatePreferenceStates();

        // Saves after the boxes show the defaults.
        settings.saveMenuButtonPreferences();

        // Lowered last so that later user edits are saved again.
        resetting = false;
    }

    ///////////////////////////////////////////////////////////////////////

    private void applyPreferencesToModel()
    {
        // Copies both boxes, whichever one the user toggled.
        menuButtonModel.setVibrateOnDown(vibrateOnDownPreference.isChecked());
        menuButtonModel.setVibrateOnUp(vibrateOnUpPreference.isChecked());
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

        // Load the menu button preferences from an XML file
        addPreferencesFromResource(R.xml.menu_button_preferences);

        // find components
        vibrateOnDownPreference = (CheckBoxPreference) findPreference("vibrate_on_down_preference");
        // Keys must match the menu_button_preferences XML; an unknown key makes findPreference
        // return null.
        vibrateOnUpPreference = (CheckBoxPreference) findPreference("vibrate_on_up_preference");
        resetPreference = findPreference("menu_preferences_reset");
        // The reset entry is used only for its click, which opens the confirmation dialog.
        resetPreference.setOnPreferenceClickListener(preference -> onResetClicked(preference));

        // initialize components
        initialize();
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Any key causes a full copy and save, except before settings exists or while a reset
        // runs.
        if ((settings != null) && !resetting)
        {
            applyPreferencesToModel();
            settings.saveMenuButtonPreferences();
        }
    }
}
