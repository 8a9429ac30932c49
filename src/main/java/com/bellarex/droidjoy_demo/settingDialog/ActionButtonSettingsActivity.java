/*
 * Settings screen that shows the action button options as three checkboxes. onCreate loads the
 * layout, fetches the shared PreferenceManager, finds the views and fills the boxes from its
 * action button model. Pressing save hands control to the nested listener, which copies the boxes
 * back into that model, saves it, reports RESULT_OK and finishes. The listener reads the
 * activity's package-private fields, so it only touches views after onCreate has run.
 */
package com.bellarex.droidjoy_demo.settingDialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

public class ActionButtonSettingsActivity extends Activity {

    private Button saveButton;
    View.OnClickListener saveListener;
    CheckBox vibrationOnDownBox;
    CheckBox vibrationOnUpBox;
    CheckBox touchAlgorithmBox;
    /**
     * Set in onCreate and cleared in onDestroy; the save listener reads it each time it is
     * clicked.
     */
    PreferenceManager preferenceManager;


    public ActionButtonSettingsActivity() {
        super();

        // The listener can be built before onCreate because here it only stores the activity; it
        // reads the boxes and preferences when clicked.
        saveListener = new ActionButtonSaveListener(this);
    }

    private void loadSettings() {
        // Each box mirrors one stored flag; the touch algorithm box is backed by the model's touch
        // optimization value.
        vibrationOnDownBox.setChecked(preferenceManager.actionButtonModel.getVibrateOnDown());
        vibrationOnUpBox.setChecked(preferenceManager.actionButtonModel.getVibrateOnUp());
        touchAlgorithmBox.setChecked(preferenceManager.actionButtonModel.getTouchOptimization());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_button_settings);

        preferenceManager = PreferenceManager.getInstance(this);

        // get references and add listeners
        saveButton = (Button)findViewById(R.id.btnSave);
        vibrationOnDownBox = (CheckBox)findViewById(R.id.cbActionButtonVibrationOnDown);
        vibrationOnUpBox = (CheckBox)findViewById(R.id.cbActionButtonVibrationOnUp);
        touchAlgorithmBox = (CheckBox)findViewById(R.id.cbActionButtonTouchAlgorithm);
        saveButton.setOnClickListener(saveListener);


        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        preferenceManager = null;
    }

    /**
     * Writes the three boxes into the action button model, saves it and closes the screen.
     */
    static class ActionButtonSaveListener implements View.OnClickListener {

        private final ActionButtonSettingsActivity activity;

        ActionButtonSaveListener(ActionButtonSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            PreferenceManager preferences = activity.preferenceManager;
            preferences.actionButtonModel.setVibrateOnDown(activity.vibrationOnDownBox.isChecked());
            preferences.actionButtonModel.setVibrateOnUp(activity.vibrationOnUpBox.isChecked());
            preferences.actionButtonModel.setTouchOptimization(activity.touchAlgorithmBox.isChecked());
            // Saving runs after all three setters, so the stored values match the boxes.
            preferences.saveActionButtonPreferences();
            // The result is set before finish so the starting screen receives RESULT_OK.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
