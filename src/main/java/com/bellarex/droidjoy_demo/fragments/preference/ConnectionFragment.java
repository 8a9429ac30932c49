/*
 * Edits the connection settings, mirroring them to and from the connection model held by the
 * inherited settings object: connection type, auto-connect, and two port numbers. onCreate
 * inflates the XML screen and sets change listeners on the type list and the two port pickers and
 * a click listener on the reset entry. It then loads the model into the widgets and hides the WiFi
 * category when the stored type is Bluetooth. A shared preference change is copied to the model
 * and saved only when the two ports differ. Otherwise the user is warned and the picker that left
 * the model's value is reverted. Reset restores the standard values under the inherited resetting
 * flag and shows the WiFi category again.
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
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.patch.NumberPickerPreference;
import com.bellarex.droidjoy_demo.preference.ConnectionPreferenceModel;

public class ConnectionFragment extends BasePreferenceFragment
{

    /**
     * The same object as settings.connectModel, so the setters called here change what
     * saveConnectionPreferences writes.
     */
    private ConnectionPreferenceModel connectionModel;

    /**
     * Removed from and re-added to the preference screen to hide or show the WiFi-only settings.
     */
    private PreferenceCategory wifiPreferences;
    private ListPreference connectionTypePreference;
    private CheckBoxPreference autoConnectPreference;
    private NumberPickerPreference connectionPortPreference;
    private NumberPickerPreference broadcastPortPreference;
    private Preference resetPreference;

    ///////////////////////////////////////////////////////////////////////

    public ConnectionFragment()
    {
        super();
    }

    ///////////////////////////////////////////////////////////////////////
    //
    // Private functions
    //
    ///////////////////////////////////////////////////////////////////////

    private boolean portsDiffer()
    {
        // Example: connection 5000 and broadcast 5001 give true; both at 5000 give false, which
        // blocks saving in onSharedPreferenceChanged.
        return connectionPortPreference.getValue() != broadcastPortPreference.getValue();
    }

    /**
     * Reads the value currently stored in the list. valueOf needs the exact constant name, so
     * "BLUETOOTH" maps to BLUETOOTH, while "wifi" or "Bluetooth" fall back to WiFi.
     */
    private ConnectionType readConnectionType()
    {
        ConnectionType retVal;

        try
        {
            // get and parse value
            retVal = ConnectionType.valueOf(connectionTypePreference.getValue());
        } catch (IllegalArgumentException e)
        {
            // standard value on error
            retVal = ConnectionType.WiFi;
        }

        return retVal;
    }

    /**
     * The same lookup as readConnectionType, but for the pending value handed to the change
     * listener, which the list does not yet hold.
     */
    private ConnectionType parseConnectionType(String s)
    {
        ConnectionType retVal;

        try
        {
            // parse
            retVal = ConnectionType.valueOf(s);
        } catch (IllegalArgumentException e)
        {
            // standard value on error
            retVal = ConnectionType.WiFi;
        }

        return retVal;
    }

    private void initialize()
    {
        // Loads the model before updatePreferenceValues reads it.
        loadModel();
        updatePreferenceValues();

        // Runs after the values are loaded, so the category's visibility matches the model's type.
        hideWifiCategoryIfBluetooth();
    }

    ///////////////////////////////////////////////////////////////////////

    private void loadModel()
    {
        connectionModel = settings.connectModel;
    }

    private void updatePreferenceValues()
    {
        // Stores the enum name, so the list's entry values must be the constant names for
        // readConnectionType to read them back.
        connectionTypePreference.setValue(connectionModel.getConnectionType().toString());
        autoConnectPreference.setChecked(connectionModel.getAutoConnect());
        connectionPortPreference.setValue(connectionModel.getConnectionPort());
        broadcastPortPreference.setValue(connectionModel.getBroadcastPort());
    }

    private void hideWifiCategoryIfBluetooth()
    {
        // Only removes the category. onConnectionTypeChanged or resetToDefaults add it back.
        if (connectionModel.getConnectionType() == ConnectionType.BLUETOOTH) getPreferenceScreen().removePreference(wifiPreferences);
    }

    ///////////////////////////////////////////////////////////////////////

    private boolean onConnectionTypeChanged(Preference preference, Object newValue)
    {
        // The listener runs before the new value is stored, so visibility follows newValue rather
        // than connectionTypePreference.getValue().
        if (newValue instanceof String)
        {
            // get main container
            PreferenceGroup preferenceGroup = getPreferenceScreen();

            // parse selected type
            ConnectionType connectionType = parseConnectionType((String) newValue);

            // select element visibility
            if (connectionType == ConnectionType.WiFi) preferenceGroup.addPreference(wifiPreferences); else preferenceGroup.removePreference(wifiPreferences);
        }

        // Returning true lets the list store the new type, which then reaches
        // onSharedPreferenceChanged.
        return true;
    }

    private boolean onConnectionPortChanged(Preference preference, Object newValue)
    {
        // Appends the new number to whatever the summary currently reads. For example, a summary
        // of "Port: " and 5000 become "Port: 5000". Any value is accepted here; a clash with the
        // broadcast port is only caught after storing, in onSharedPreferenceChanged.
        if (newValue instanceof Integer)
        {
            // get string for summary
            String summary = connectionPortPreference.getSummary().toString();

            // set summary
            connectionPortPreference.setSummary(summary.concat(Integer.toString((Integer) newValue)));
        }

        return true;
    }

    private boolean onBroadcastPortChanged(Preference preference, Object newValue)
    {
        // The same summary update as onConnectionPortChanged, applied to the broadcast picker.
        if (newValue instanceof Integer)
        {
            // get string for summary
            String summary = broadcastPortPreference.getSummary().toString();

            // set summary
            broadcastPortPreference.setSummary(summary.concat(Integer.toString((Integer) newValue)));
        }

        return true;
    }

    ///////////////////////////////////////////////////////////////////////

    private void onResetConfirmed(DialogInterface dialog, int which)
    {
        // Closes the dialog, restores the defaults, then confirms with a short toast.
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
        // Without a context no dialog appears, yet the click still counts as handled.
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

        return true;
    }

    private void resetToDefaults()
    {
        // Keeps onSharedPreferenceChanged idle while updatePreferenceValues writes the widgets one
        // at a time. Otherwise a port check midway could see two equal ports and revert a default,
        // or partly updated widgets could be copied over the fresh model.
        resetting = true;

        connectionModel.resetToStandardValues();

        // Pushes the standard values into all four widgets before they are saved.
        updatePreferenceValues();

        // Saves once, after the widgets show the defaults.
        settings.saveConnectionPreferences();

        // Re-adds the WiFi category, which may have been removed when Bluetooth was selected.
        getPreferenceScreen().addPreference(wifiPreferences);

        // Lowered last so that later user edits are checked and saved again.
        resetting = false;
    }

    ///////////////////////////////////////////////////////////////////////

    private void revertChangedPort()
    {
        NumberPickerPreference changedPort;

        // pick the port that differs from the stored model value
        if (connectionPortPreference.getValue() != connectionModel.getConnectionPort())
        {
            changedPort = connectionPortPreference;
        } else if (broadcastPortPreference.getValue() != connectionModel.getBroadcastPort())
        {
            changedPort = broadcastPortPreference;
        } else
        {
            // Neither picker differs from the model, so there is nothing to undo.
            return;
        }

        // The picker undoes the change itself through its own revertValue.
        changedPort.revertValue(true);
    }

    ///////////////////////////////////////////////////////////////////////

    private void applyPreferencesToModel()
    {
        // Falls back to WiFi when the stored string is not a constant name.
        connectionModel.setConnectionType(readConnectionType());
        connectionModel.setAutoConnect(autoConnectPreference.isChecked());
        connectionModel.setConnectionPort(connectionPortPreference.getValue());
        connectionModel.setBroadcastPort(broadcastPortPreference.getValue());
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

        // Load the connection preferences from an XML file
        addPreferencesFromResource(R.xml.connection_preferences);

        // find components
        wifiPreferences = (PreferenceCategory) findPreference("wifi_preferences");
        // Keys must match the connection_preferences XML. An unknown key yields null, and a
        // preference of another type fails the cast.
        connectionTypePreference = (ListPreference) findPreference("connection_type_preference");
        // Every listener here returns true, so a change is never vetoed at this stage.
        connectionTypePreference.setOnPreferenceChangeListener(this::onConnectionTypeChanged);
        autoConnectPreference = (CheckBoxPreference) findPreference("auto_connect_preference");
        // The cast needs the XML to declare this entry as a NumberPickerPreference.
        connectionPortPreference = (NumberPickerPreference) findPreference("connection_port");
        connectionPortPreference.setOnPreferenceChangeListener(this::onConnectionPortChanged);
        broadcastPortPreference = (NumberPickerPreference) findPreference("broadcast_port");
        broadcastPortPreference.setOnPreferenceChangeListener(this::onBroadcastPortChanged);
        resetPreference = findPreference("connection_preferences_reset");
        // The reset entry holds no value; only its click is used.
        resetPreference.setOnPreferenceClickListener(preference -> onResetClicked(preference));

        // initialize components
        initialize();
    }

    ///////////////////////////////////////////////////////////////////////

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Runs for any key, so a type or auto-connect change also goes through the port check.
        if ((settings != null) && !resetting)
        {
            // compare ports
            if (portsDiffer())
            {
                // Copies all four values, not just the one that changed. Example: with ports 5000
                // and 5001 and a new type of BLUETOOTH, all four are written and saved.
                applyPreferencesToModel();

                settings.saveConnectionPreferences();
            } else
            {
                // Without a context, neither the warning nor the revert happens, and nothing is
                // saved.
                if (context != null)
                {
                    Toast.makeText(context, R.string.port_already_taken, Toast.LENGTH_SHORT).show();

                    // Puts back the picker that left the model's value, so the saved model keeps
                    // two distinct ports.
                    revertChangedPort();
                }
            }
        }
    }
}
