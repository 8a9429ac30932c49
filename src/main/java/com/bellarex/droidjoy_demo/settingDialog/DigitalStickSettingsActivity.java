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

    PreferenceManager preferenceManager;


    /**
     * The save listener is built before onCreate runs, so at that point every checkbox field and
     * preferenceManager are still null.
     */
    public DigitalStickSettingsActivity() {
        super();

        saveListener = new DigitalStickSaveListener(this);
    }

    /**
     * Copies the four stored digital stick flags into the boxes. Calling this before the
     * findViewById calls would throw a NullPointerException.
     */
    private void loadSettings() {
        vibrationOnDownBox.setChecked(preferenceManager.digitalStickSettings.getVibrationOnDown());
        vibrationOnUpBox.setChecked(preferenceManager.digitalStickSettings.getVibrationOnUp());
        eightAxisBox.setChecked(preferenceManager.digitalStickSettings.getEightAxis());
        touchAlgorithmBox.setChecked(preferenceManager.digitalStickSettings.getTouchAlgorithm());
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


        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the reference taken in onCreate, so preferenceManager is null from here on.
        preferenceManager = null;
    }
}
