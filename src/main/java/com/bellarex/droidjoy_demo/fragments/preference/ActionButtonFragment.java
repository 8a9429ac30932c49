/*
 * Shows three action button check boxes and a reset entry, and keeps them in step with the action
 * button model that the inherited settings object holds. onCreate inflates the XML screen, looks
 * up each preference by key, then copies the model's values into the boxes. When a shared
 * preference changes, all three boxes are copied back into the model and the action button
 * preferences are saved. Reset asks for confirmation, then restores the model's standard values
 * and pushes them into the boxes. It does this while the inherited resetting flag is raised, so
 * the change handler skips the writes that this step causes.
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
import com.bellarex.droidjoy_demo.preference.ActionButtonModel;

public class ActionButtonFragment extends BasePreferenceFragment
{

    /**
     * The same object as settings.actionButtonModel, so the setters called here change what
     * saveActionButtonPreferences writes.
     */
    private ActionButtonModel actionButtonModel;

    private CheckBoxPreference vibrateOnDownPreference;
    private CheckBoxPreference vibrateOnUpPreference;
    private CheckBoxPreference touchOptimizationPreference;
    private Preference resetPreference;

    ///////////////////////////////////////////////////////////////////////

    public ActionButtonFragment()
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
        // Must run before updatePreferenceStates, which reads the model this sets.
        loadModel();
        updatePreferenceStates();
    }

    ///////////////////////////////////////////////////////////////////////

    private void loadModel()
    {
        // Takes a reference, not a copy, so later edits through applyPreferencesToModel land in
        // the settings object's model. Requires settings to be set before onCreate runs.
        actionButtonModel = settings.actionButtonModel;
    }

    private void updatePreferenceStates()
    {
        // This is the model-to-view direction; applyPreferencesToModel is the reverse.
        vibrateOnDownPreference.setChecked(actionButtonModel.getVibrateOnDown());
        vibrateOnUpPreference.setChecked(actionButtonModel.getVibrateOnUp());
        touchOptimizationPreference.setChecked(actionButtonModel.getTouchOptimization());
    }

    ///////////////////////////////////////////////////////////////////////

    private void onResetConfirmed(DialogInterface dialog, int which)
    {
        // Closes the dialog first, then resets and confirms the reset with a short toast.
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
        // Without a context no dialog is built, but the click is still reported as handled.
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

        // Returning true tells the framework the click was consumed.
        return true;
    }

    private void resetToDefaults()
    {
        // Each setChecked below persists its box to SharedPreferences, which can fire
        // onSharedPreferenceChanged. After the first box is updated, the other two still hold old
        // values, and copying them would overwrite the freshly reset model. With the flag raised,
        // the handler does nothing.
        resetting = true;

        actionButtonModel.resetToStandardValues();

        updatePreferenceStates();

        // Saves after the view update. The model already holds its standard values at this point.
        settings.saveActionButtonPreferences();

        // Cleared last so that later user edits are saved again.
        resetting = false;
    }

    ///////////////////////////////////////////////////////////////////////

    private void applyPreferencesToModel()
    {
        // Reads all three boxes, whichever key actually changed.
        actionButtonModel.setVibrateOnDown(vibrateOnDownPreference.isChecked());
        actionButtonModel.setVibrateOnUp(vibrateOnUpPreference.isChecked());
        actionButtonModel.setTouchOptimization(touchOptimizationPreference.isChecked());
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

        // Load the action button preferences from an XML file
        addPreferencesFromResource(R.xml.action_button_preferences);

        // find components
        vibrateOnDownPreference = (CheckBoxPreference) findPreference("vibrate_on_down_preference");
        // Keys must match the action_button_preferences XML. An unknown key returns null, and a
        // preference of another type makes the cast throw.
        vibrateOnUpPreference = (CheckBoxPreference) findPreference("vibrate_on_up_preference");
        touchOptimizationPreference = (CheckBoxPreference) findPreference("touch_optimization_preference");
        resetPreference = findPreference("action_preferences_reset");
        // The reset entry stores no value; only its click is used.
        resetPreference.setOnPreferenceClickListener(preference -> onResetClicked(preference));

        // initialize components
        initialize();
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // The key is not inspected, so any change rewrites all three model values and saves them.
        // This is skipped before settings exists and while a reset runs.
        if ((settings != null) && !resetting)
        {
            applyPreferencesToModel();
            settings.saveActionButtonPreferences();
        }
    }
}
