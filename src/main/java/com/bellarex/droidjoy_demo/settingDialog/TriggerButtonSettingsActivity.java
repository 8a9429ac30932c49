/*
 * Trigger button settings screen with two checkboxes for vibrating on up and on down. onCreate
 * loads the layout, takes the shared PreferenceManager, finds the boxes and fills them from its
 * trigger button model. On save the nested listener writes both boxes back into that model, saves
 * it, reports RESULT_OK and finishes the activity.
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
 * Activity to edit the trigger button settings.
 */
public class TriggerButtonSettingsActivity  extends Activity {

    private Button saveButton;
    View.OnClickListener saveListener;
    CheckBox vibrateOnUpBox;
    CheckBox vibrateOnDownBox;

    /**
     * Set in onCreate, set to null in onDestroy, and read by the save listener on each click.
     */
    PreferenceManager preferenceManager;


    public TriggerButtonSettingsActivity() {
        super();

        // The listener only stores this activity here; the boxes are read when it is clicked,
        // after onCreate has found them.
        saveListener = new TriggerButtonSaveListener(this);
    }

    private void loadSettings() {
        vibrateOnUpBox.setChecked(preferenceManager.triggerButtonModel.getVibrateOnUp());
        vibrateOnDownBox.setChecked(preferenceManager.triggerButtonModel.getVibrateOnDown());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trigger_button_settings);

        preferenceManager = PreferenceManager.getInstance(this);

        saveButton = (Button)findViewById(R.id.btnSave);
        vibrateOnUpBox = (CheckBox)findViewById(R.id.cbTriggerVibrateOnUp);
        vibrateOnDownBox = (CheckBox)findViewById(R.id.cbTriggerVibrateOnDown);
        saveButton.setOnClickListener(saveListener);


        // Called last because setChecked needs both boxes already found.
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        preferenceManager = null;
    }

    /**
     * Writes both boxes into the trigger button model, saves it and closes the screen.
     */
    static class TriggerButtonSaveListener implements View.OnClickListener {

        private final TriggerButtonSettingsActivity activity;

        TriggerButtonSaveListener(TriggerButtonSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            PreferenceManager preferences = activity.preferenceManager;
            preferences.triggerButtonModel.setVibrateOnUp(activity.vibrateOnUpBox.isChecked());
            preferences.triggerButtonModel.setVibrateOnDown(activity.vibrateOnDownBox.isChecked());
            // The save runs after both setters so it sees the final model values.
            preferences.saveTriggerButtonPreferences();
            // setResult comes first so the caller receives RESULT_OK when the activity finishes.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
