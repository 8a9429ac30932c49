/*
 * Settings screen for two analog sticks, with a vibration box and a return-to-center box per side.
 * onCreate loads the layout, fetches the shared PreferenceManager, finds the four boxes and fills
 * them: left boxes from the main stick model, right boxes from the second stick model. The nested
 * save listener, created in the constructor, copies the boxes back along the same left-main,
 * right-second mapping, saves both models, reports RESULT_OK and finishes.
 */
package com.bellarex.droidjoy_demo.settingDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

/**
 * Activity to edit the analog stick settings.
 */
public class AnalogStickSettingsActivity extends Activity {

    private Button saveButton;
    View.OnClickListener saveListener;
    CheckBox vibrationLeftBox;
    CheckBox vibrationRightBox;
    CheckBox returnToCenterLeftBox;
    CheckBox returnToCenterRightBox;

    /**
     * Fetched in onCreate and set to null in onDestroy; the save listener dereferences it on each
     * click.
     */
    PreferenceManager preferenceManager;


    public AnalogStickSettingsActivity() {
        super();

        // This works before onCreate because the listener only stores the activity here and reads
        // the boxes when clicked.
        saveListener = new AnalogStickSaveListener(this);
    }

    private void loadSettings() {
        vibrationLeftBox.setChecked(preferenceManager.mainAnalogStickModel.getVibration());
        vibrationRightBox.setChecked(preferenceManager.secondAnalogStickModel.getVibration());
        returnToCenterLeftBox.setChecked(preferenceManager.mainAnalogStickModel.getAutoReturnToCenter());
        returnToCenterRightBox.setChecked(preferenceManager.secondAnalogStickModel.getAutoReturnToCenter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analog_stick_settings);

        preferenceManager = PreferenceManager.getInstance(this);

        saveButton = (Button)findViewById(R.id.btnSave);
        vibrationLeftBox = (CheckBox)findViewById(R.id.cbVibrationLeft);
        vibrationRightBox = (CheckBox)findViewById(R.id.cbVibrationRight);
        returnToCenterLeftBox = (CheckBox)findViewById(R.id.cbReturnToCenterLeft);
        returnToCenterRightBox = (CheckBox)findViewById(R.id.cbReturnToCenterRight);
        // All boxes are found before loadSettings, which needs every one of them non-null.
        saveButton.setOnClickListener(saveListener);


        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        preferenceManager = null;
    }

    /**
     * Writes the left boxes into the main stick model and the right boxes into the second stick model,
     * saves both and closes the screen.
     */
    static class AnalogStickSaveListener implements View.OnClickListener {

        private final AnalogStickSettingsActivity activity;

        AnalogStickSaveListener(AnalogStickSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            PreferenceManager preferences = activity.preferenceManager;
            // Each side's two boxes go to the same model, so swapping main and second here would
            // cross the left and right settings.
            preferences.mainAnalogStickModel.setVibration(activity.vibrationLeftBox.isChecked());
            preferences.secondAnalogStickModel.setVibration(activity.vibrationRightBox.isChecked());
            preferences.mainAnalogStickModel.setAutoReturnToCenter(activity.returnToCenterLeftBox.isChecked());
            preferences.secondAnalogStickModel.setAutoReturnToCenter(activity.returnToCenterRightBox.isChecked());
            // Both saves follow all four setters, so each sees the final values of the models.
            preferences.saveMainAnalogStickPreferences();
            preferences.saveSecondAnalogStickPreferences();
            // setResult comes before finish so the caller receives RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
