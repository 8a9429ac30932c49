/*
 * Settings screen for the digital stick with four checkboxes: vibrate on down, vibrate on up,
 * eight axis and a touch algorithm. onCreate loads the layout, fetches the shared
 * PreferenceManager, finds the boxes and fills them from its digital pad model. The nested save
 * listener writes them back, saves the model, reports RESULT_OK and finishes the activity.
 */
package com.bellarex.droidjoy_demo.settingDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

public class DigitalStickSettingsActivity extends Activity {

    private Button saveButton;
    View.OnClickListener saveListener;
    CheckBox vibrationOnDownBox;
    CheckBox vibrationOnUpBox;
    CheckBox eightAxisBox;
    CheckBox touchAlgorithmBox;

    /**
     * Assigned in onCreate, set to null in onDestroy, and read by the save listener on each click.
     */
    PreferenceManager preferenceManager;


    public DigitalStickSettingsActivity() {
        super();

        // The listener only stores this activity now; it reads the boxes when clicked, after
        // onCreate has found them.
        saveListener = new DigitalStickSaveListener(this);
    }

    private void loadSettings() {
        vibrationOnDownBox.setChecked(preferenceManager.digitalPadModel.getVibrateOnDown());
        vibrationOnUpBox.setChecked(preferenceManager.digitalPadModel.getVibrateOnUp());
        // The eight-axis box maps to the model's eight-directions flag and the touch box to its
        // touch optimization flag.
        eightAxisBox.setChecked(preferenceManager.digitalPadModel.getEightDirections());
        touchAlgorithmBox.setChecked(preferenceManager.digitalPadModel.getTouchOptimization());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_digital_stick_settings);

        preferenceManager = PreferenceManager.getInstance(this);

        saveButton = (Button)findViewById(R.id.btnSave);
        vibrationOnDownBox = (CheckBox)findViewById(R.id.cbVibrationOnDown);
        vibrationOnUpBox = (CheckBox)findViewById(R.id.cbVibrationOnUp);
        eightAxisBox = (CheckBox)findViewById(R.id.cbEightAxis);
        touchAlgorithmBox = (CheckBox)findViewById(R.id.cbTouchAlgorithm);
        saveButton.setOnClickListener(saveListener);


        // loadSettings runs last because it needs all four boxes found.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        preferenceManager = null;
    }

    /**
     * Writes the four boxes into the digital pad model, saves it and closes the screen.
     */
    static class DigitalStickSaveListener implements View.OnClickListener {

        private final DigitalStickSettingsActivity activity;

        DigitalStickSaveListener(DigitalStickSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            PreferenceManager preferences = activity.preferenceManager;
            preferences.digitalPadModel.setVibrateOnDown(activity.vibrationOnDownBox.isChecked());
            preferences.digitalPadModel.setVibrateOnUp(activity.vibrationOnUpBox.isChecked());
            preferences.digitalPadModel.setEightDirections(activity.eightAxisBox.isChecked());
            preferences.digitalPadModel.setTouchOptimization(activity.touchAlgorithmBox.isChecked());
            // The save follows all four setters so it sees the final model values.
            preferences.saveDigitalPadPreferences();
            // setResult precedes finish so the caller gets RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
