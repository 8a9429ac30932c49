/*
 * Settings screen for the connection: auto-connect, Bluetooth or WiFi, and the WiFi connection and
 * broadcast ports. onCreate wires a Bluetooth checkbox listener that toggles the port container,
 * two text watchers that recheck both ports on every edit, and a save listener, then fills the
 * views from the connection model. validateInput is the shared check and also sets the hint texts,
 * so the watchers and the save listener all go through it. On save a valid pair is written back
 * and stored; an invalid pair makes restorePorts put the loaded ports back into the inputs.
 */
package com.bellarex.droidjoy_demo.settingDialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

public class ConnectionSettingsActivity extends Activity {

    /**
     * Five characters fit the highest allowed port, 49151; the length filter built from this stops
     * longer input, though five digits can still exceed the range, e.g. 60000.
     */
    private final int maxPortLength = 5;

    LinearLayout wifiContainer;
    CheckBox autoConnectBox;
    CheckBox useBluetoothBox;
    private TextView connectionPortHint;
    private TextView broadcastPortHint;
    EditText connectionPortInput;
    EditText broadcastPortInput;

    PreferenceManager preferenceManager;

    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    TextWatcher connectionPortWatcher;
    TextWatcher broadcastPortWatcher;
    View.OnClickListener saveListener;
    /**
     * Ports as loaded from the model; restorePorts writes these back when save is pressed with
     * invalid input.
     */
    int connectionPort;
    int broadcastPort;

    private Button saveButton;

    public ConnectionSettingsActivity() {
        super();

        // The listeners only keep this activity; they read its fields when events fire, after
        // onCreate has found the views.
        checkedChangeListener = new ConnectionCheckedChangeListener(this);
        connectionPortWatcher = new ConnectionPortTextWatcher(this);
        broadcastPortWatcher = new BroadcastPortTextWatcher(this);
        saveListener = new ConnectionSaveListener(this);
    }

    private void loadSettings() {
        autoConnectBox.setChecked(preferenceManager.connectModel.getAutoConnect());
        // The listener is already attached, so checking the box for a stored Bluetooth choice
        // hides the WiFi container; setChecked only notifies on a change, so an unchanged box
        // leaves the container as the layout set it.
        useBluetoothBox.setChecked(preferenceManager.connectModel.getConnectionType() == ConnectionType.BLUETOOTH);
        // The watchers are already attached, so each setText here runs validateInput; the first
        // call still sees whatever the broadcast field held before, and the second rechecks with
        // both loaded ports in place.
        connectionPortInput.setText(Integer.toString(preferenceManager.connectModel.getConnectionPort()));
        broadcastPortInput.setText(Integer.toString(preferenceManager.connectModel.getBroadcastPort()));
        connectionPort = preferenceManager.connectModel.getConnectionPort();
        broadcastPort = preferenceManager.connectModel.getBroadcastPort();
    }

    final void restorePorts() {
        // setText fires the text watchers, so the hints are recomputed for the restored values
        // right away.
        connectionPortInput.setText(Integer.toString(connectionPort));
        broadcastPortInput.setText(Integer.toString(broadcastPort));
    }

    /**
     * Returns -1 for text that is not an int, including empty text; the text "-1" parses to the
     * same value, so validateInput treats it as not a number too.
     */
    public int parsePort(String input) {
        int port = -1;
        try {
            port = Integer.parseInt(input);
        }
        catch(NumberFormatException e) {
            // not a number: -1 is returned
        }

        return port;
    }

    public boolean validateInput() {

        int connect = parsePort(connectionPortInput.getText().toString());
        int broadcast = parsePort(broadcastPortInput.getText().toString());

        boolean numberOkConnect = connect != -1;
        boolean numberOkBroadcast = broadcast != -1;
        // Two empty fields both parse to -1 and count as equal, but the numbers hint wins over the
        // same-port hint for each field.
        boolean portsDiffer = connect != broadcast;
        // Both ports must lie in 1024 to 49151 and differ; e.g. 8080 and 8081 pass, 80 fails the
        // range and 8080 twice fails the difference check.
        boolean inRangeConnect = connect >= 1024 && connect <= 49151;
        boolean inRangeBroadcast = broadcast >= 1024 && broadcast <= 49151;

        // On failure each hint is chosen by priority: not a number first, then equal ports, then
        // out of range; a field with none of these has its hint hidden. E.g. connection 80 and
        // broadcast "abc" give the range hint on the first and the numbers hint on the second.
        if(!numberOkConnect || !numberOkBroadcast || !portsDiffer || !inRangeConnect || !inRangeBroadcast)
        {
             if(!numberOkConnect) {
                 connectionPortHint.setText(getResources().getString(R.string.hintNumbers));
                 connectionPortHint.setVisibility(View.VISIBLE);
             }
            else if(!portsDiffer){
                connectionPortHint.setText(getResources().getString(R.string.hintPortBroadcastSame));
                broadcastPortHint.setText(getResources().getString(R.string.hintPortBroadcastSame));
                connectionPortHint.setVisibility(View.VISIBLE);
                broadcastPortHint.setVisibility(View.VISIBLE);
            }
            else if(!inRangeConnect) {
                connectionPortHint.setText(getResources().getString(R.string.hintPort));
                connectionPortHint.setVisibility(View.VISIBLE);
            }
            else {
                // Reached when the connection port is fine and only the broadcast port failed, so
                // only the broadcast block below leaves a hint shown.
                connectionPortHint.setVisibility(View.GONE);
            }

            if(!numberOkBroadcast) {
                broadcastPortHint.setText(getResources().getString(R.string.hintNumbers));
                broadcastPortHint.setVisibility(View.VISIBLE);
            }
            else if(!portsDiffer){
                connectionPortHint.setText(getResources().getString(R.string.hintPortBroadcastSame));
                broadcastPortHint.setText(getResources().getString(R.string.hintPortBroadcastSame));
                connectionPortHint.setVisibility(View.VISIBLE);
                broadcastPortHint.setVisibility(View.VISIBLE);
            }
            else if(!inRangeBroadcast) {
                broadcastPortHint.setText(getResources().getString(R.string.hintPort));
                broadcastPortHint.setVisibility(View.VISIBLE);
            }
            else {
                broadcastPortHint.setVisibility(View.GONE);
            }

            return false;
        }
        else
        {
            connectionPortHint.setVisibility(View.GONE);
            broadcastPortHint.setVisibility(View.GONE);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_settings);

        preferenceManager = PreferenceManager.getInstance(this);

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxPortLength);

        wifiContainer = (LinearLayout)findViewById(R.id.wifiSettingsContainer);
        saveButton = (Button)findViewById(R.id.btnSave);
        autoConnectBox = (CheckBox)findViewById(R.id.cbConnectAutomatically);
        useBluetoothBox = (CheckBox)findViewById(R.id.cbUseBluetooth);
        connectionPortInput = (EditText)findViewById(R.id.editTextConnectionPort);
        broadcastPortInput = (EditText)findViewById(R.id.editTextBroadcastPort);
        // The hints must be found before loadSettings, since its setText calls trigger
        // validateInput, which writes to them.
        connectionPortHint = (TextView)findViewById(R.id.ConnectionPortHint);
        broadcastPortHint = (TextView)findViewById(R.id.BroadcastPortHint);
        useBluetoothBox.setOnCheckedChangeListener(checkedChangeListener);
        connectionPortInput.setFilters(filters);
        connectionPortInput.addTextChangedListener(connectionPortWatcher);
        broadcastPortInput.setFilters(filters);
        broadcastPortInput.addTextChangedListener(broadcastPortWatcher);
        saveButton.setOnClickListener(saveListener);


        loadSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        preferenceManager = null;
    }

    /**
     * Hides the WiFi port inputs while Bluetooth is chosen, since only WiFi uses the ports.
     */
    static class ConnectionCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private final ConnectionSettingsActivity activity;

        ConnectionCheckedChangeListener(ConnectionSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            activity.wifiContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Checks both ports after each change of the connection port, so the hints follow the input.
     */
    static class ConnectionPortTextWatcher implements TextWatcher {

        private final ConnectionSettingsActivity activity;

        ConnectionPortTextWatcher(ConnectionSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // The result is ignored; the call is made for its effect on the hints.
            activity.validateInput();
        }
    }

    /**
     * Checks both ports after each change of the broadcast port, so the hints follow the input.
     */
    static class BroadcastPortTextWatcher implements TextWatcher {

        private final ConnectionSettingsActivity activity;

        BroadcastPortTextWatcher(ConnectionSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Same check as the connection watcher, since the equal-port rule involves both
            // fields.
            activity.validateInput();
        }
    }

    /**
     * Valid input is written into the connection model, saved and the screen closes. Invalid
     * ports are refused: the last stored ports are put back into the inputs.
     */
    static class ConnectionSaveListener implements View.OnClickListener {

        private final ConnectionSettingsActivity activity;

        ConnectionSaveListener(ConnectionSettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Validation runs again at click time instead of relying on the watchers, and a
            // failure leaves the model untouched.
            if (!activity.validateInput()) {
                activity.restorePorts();
                return;
            }
            // Both texts just passed validateInput, so these values are in range and differ.
            int connectionPort = activity.parsePort(activity.connectionPortInput.getText().toString());
            int broadcastPort = activity.parsePort(activity.broadcastPortInput.getText().toString());
            PreferenceManager preferences = activity.preferenceManager;
            preferences.connectModel.setAutoConnect(activity.autoConnectBox.isChecked());
            // An unchecked Bluetooth box stores WiFi; the ports are stored either way, even while
            // their container is hidden.
            preferences.connectModel.setConnectionType(activity.useBluetoothBox.isChecked() ? ConnectionType.BLUETOOTH : ConnectionType.WiFi);
            preferences.connectModel.setConnectionPort(connectionPort);
            preferences.connectModel.setBroadcastPort(broadcastPort);
            preferences.saveConnectionPreferences();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
