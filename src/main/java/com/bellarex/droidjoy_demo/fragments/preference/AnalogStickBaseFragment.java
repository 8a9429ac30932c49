/*
 * Shared base for analog-stick preference screens. onCreate inflates one preference layout, binds
 * its list, checkbox and seek-bar entries by key, lets the subclass assign model through
 * loadModel, then copies the model's values into those entries. saveViewsToModel copies every
 * entry back into the model. The class declares the shared-preference listener interface without
 * implementing it, so each concrete subclass supplies onSharedPreferenceChanged and decides when
 * to save. The reset entry opens a confirm dialog whose positive button runs the subclass's
 * resetModel and then shows a toast.
 */
package com.bellarex.droidjoy_demo.fragments.preference;

import base.BasePreferenceFragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.bellarex.droidjoy_demo.enumeration.InputMode;
import com.bellarex.droidjoy_demo.preference.AnalogStickPreferenceModel;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

public abstract class AnalogStickBaseFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Package-visible so subclasses can assign it in loadModel. It stays null until onCreate
     * reaches loadModelAndUpdateViews, and both copy methods dereference it.
     */
    AnalogStickPreferenceModel model;

    /**
     * Each entry below is bound by key in onCreate and is null before that, so neither copy method
     * may run earlier.
     */
    private ListPreference inputModePreference;
    private CheckBoxPreference autoReturnPreference;
    private CheckBoxPreference highAccuracyPreference;
    private CheckBoxPreference vibrationPreference;
    private CheckBoxPreference processTouchXPreference;
    private CheckBoxPreference processTouchYPreference;
    private CheckBoxPreference slowlyReturnPreference;
    private CheckBoxPreference processAccelXPreference;
    private CheckBoxPreference processAccelYPreference;
    private SeekBarPreference accelSensitivityPreference;
    private SeekBarPreference accelThresholdPreference;
    private SeekBarPreference accelLowPassPreference;
    private Preference resetPreference;

    /**
     * Maps the list's stored string to an InputMode with valueOf, which matches constant names
     * exactly. A string that matches none, such as a lowercase name, throws
     * IllegalArgumentException and falls back to TOUCH.
     */
    private InputMode readInputModePreference() {
        try {
            return InputMode.valueOf(inputModePreference.getValue());
        } catch(IllegalArgumentException e) {
        }
        return InputMode.TOUCH;
    }

    /**
     * Must assign model. It runs inside onCreate after every entry is bound and before
     * updateViewsFromModel reads the model.
     */
    protected abstract void loadModel();

    /**
     * Raise resetting around the view update and save, as the subclass does, so the listener
     * does not save mid-reset.
     */
    protected abstract void resetModel();

    /**
     * Load comes first because updateViewsFromModel dereferences model.
     */
    private void loadModelAndUpdateViews() {
        loadModel();
        updateViewsFromModel();
    }

    /**
     * Positive-button action: closes the dialog, resets through the subclass, then shows a toast
     * from a string resource.
     */
    private void onResetConfirmed(DialogInterface dialog, int id) {
        dialog.cancel();
        resetModel();
        Toast.makeText(context, 2131886536, Toast.LENGTH_SHORT).show();
    }

    /**
     * Static because it touches no fragment state; cancelling closes the dialog and leaves the
     * model as it was.
     */
    private static void onResetCancelled(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Click handler for the reset entry. Without a context, no dialog appears and nothing resets.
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
        // Returning true marks the click handled, even when no dialog was shown.
        return true;
    }

    /**
     * Setting a persistent entry writes SharedPreferences, so a registered listener can fire once
     * per line here; that is why resets raise resetting first. The list value comes from toString,
     * which readInputModePreference can read back only where toString yields the constant name.
     */
    protected void updateViewsFromModel() {
        inputModePreference.setValue(model.getInputMode().toString());
        autoReturnPreference.setChecked(model.getAutoReturnToCenter());
        highAccuracyPreference.setChecked(model.getHighAccuracy());
        vibrationPreference.setChecked(model.getVibration());
        processTouchXPreference.setChecked(model.isProcessTouchX());
        processTouchYPreference.setChecked(model.isProcessTouchY());
        slowlyReturnPreference.setChecked(model.getSlowlyReturnToCenter());
        processAccelXPreference.setChecked(model.isProcessAccelX());
        processAccelYPreference.setChecked(model.isProcessAccelY());
        accelSensitivityPreference.setCurrentValue(model.getAccelSensitivity());
        // The cast drops any fraction because the seek bar holds an int, e.g. 12.7 becomes 12.
        accelThresholdPreference.setCurrentValue((int) model.getAccelThresholdValue());
        accelLowPassPreference.setCurrentValue(model.getAccelLowPassValue());
    }

    protected void restartSeekBars() { // toggles each seek bar off and on again to refresh it
        accelSensitivityPreference.setEnabled(false);
        accelSensitivityPreference.setEnabled(true);

        accelThresholdPreference.setEnabled(false);
        accelThresholdPreference.setEnabled(true);

        accelLowPassPreference.setEnabled(false);
        accelLowPassPreference.setEnabled(true);
    }

    /**
     * The reverse of updateViewsFromModel, except that both inverted-axis flags are written false
     * whatever the model held before.
     */
    protected void saveViewsToModel() {
        model.setInputMode(readInputModePreference());
        model.setAutoReturnToCenter(autoReturnPreference.isChecked());
        model.setHighAccuracy(highAccuracyPreference.isChecked());
        model.setVibration(vibrationPreference.isChecked());
        model.setXAxisInverted(false); // deactivate inverted axis
        model.setYAxisInverted(false);
        model.setProcessTouchX(processTouchXPreference.isChecked());
        model.setProcessTouchY(processTouchYPreference.isChecked());
        model.setSlowlyReturnToCenter(slowlyReturnPreference.isChecked());
        model.setProcessAccelX(processAccelXPreference.isChecked());
        model.setProcessAccelY(processAccelYPreference.isChecked());
        model.setAccelSensitivity(accelSensitivityPreference.getCurrentValue());
        model.setAccelThresholdValue(accelThresholdPreference.getCurrentValue());
        model.setAccelLowPassValue(accelLowPassPreference.getCurrentValue());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be added before findPreference can find any entry.
        addPreferencesFromResource(2132082689);

        // Each cast assumes the layout declares that key with that exact type. A mismatch throws
        // ClassCastException, and a missing key leaves the field null.
        inputModePreference = (ListPreference) findPreference("input_mode_preference");
        autoReturnPreference = (CheckBoxPreference) findPreference("auto_return_preference");
        highAccuracyPreference = (CheckBoxPreference) findPreference("high_accuracy");
        vibrationPreference = (CheckBoxPreference) findPreference("vibration");
        processTouchXPreference = (CheckBoxPreference) findPreference("process_touch_x");
        processTouchYPreference = (CheckBoxPreference) findPreference("process_touch_y");
        slowlyReturnPreference = (CheckBoxPreference) findPreference("slowly_return_to_center");
        processAccelXPreference = (CheckBoxPreference) findPreference("process_accel_x");
        processAccelYPreference = (CheckBoxPreference) findPreference("process_accel_y");
        accelSensitivityPreference = (SeekBarPreference) findPreference(
                "accel_sensitivity");
        accelThresholdPreference = (SeekBarPreference) findPreference("accel_threshold");
        accelLowPassPreference = (SeekBarPreference) findPreference("accel_low_pass");

        resetPreference = findPreference("analog_preferences_reset");
        resetPreference.setOnPreferenceClickListener((preference) -> showResetDialog(preference));

        // Runs last, once every entry field is bound.
        loadModelAndUpdateViews();
    }
}
