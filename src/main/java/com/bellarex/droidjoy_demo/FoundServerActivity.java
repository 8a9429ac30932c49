package com.bellarex.droidjoy_demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.model.ServerModel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adapter.ServerAdapter;

// This Activity is used, to edit a manually entered or a found server address.
// If it has found several servers, they will be displayed in a ListView until one of them has been selected.
// The user can choose to save the server, if so, the user must enter a correct address.

public class FoundServerActivity extends Activity {

    // two RelativeLayouts allow to switch between the found server list and the edit view.
    private RelativeLayout foundLayout;
    private RelativeLayout editLayout;

    private ListView serverList; // View that contains found server
    ArrayAdapter<ServerModel> serverAdapter; // Adapter used for found server
    private List<ServerModel> foundServers;
    private TextView addressLabel; // IP or MAC Label, depending on the current connection mode.
    private EditText addressField; // address Edit text that holds set address.
    private EditText serverNameField; // server name edit text.
    private Button saveButton;
    private Button cancelButton;
    boolean showSaveDialog; // whether the save dialog should be shown
    boolean useBluetooth; // Holds the connection mode

    // Matcher and Pattern are used in order to match correct IP and MAC address syntax.
    // The pattern is created from the regex of the current connection mode in updateAddressMode().
    private Pattern addressPattern; // Pattern of correct IP or MAC address syntax, that is created from the specific regex.
    private Matcher addressMatcher; // Matches String address's from a specific Pattern.
    private String addressRegex; // represents the regular expression of the actual pattern

    private final String ipRegex = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." +
            "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
    /**
     * Six hex pairs joined only by ':', in either case: "0a:1B:2c:3D:4e:5F" matches,
     * "0A-1B-2C-3D-4E-5F" does not.
     */
    private final String macRegex ="^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$";

    // ClickListener
    private AdapterView.OnItemClickListener serverClickListener = new FoundServerItemClickListener(this);
    private View.OnClickListener saveClickListener = new SaveServerClickListener(this);
    private View.OnClickListener cancelClickListener = new CancelServerClickListener(this);

    // Selects the address syntax (regex) depends on the currently selected connection mode.
    // Uses capital characters for the MAC address input.
    private void updateAddressMode()
    {
        addressLabel.setText(useBluetooth ? getString(R.string.macAddress) : getString(R.string.ipAddress));
        addressRegex = useBluetooth ? macRegex : ipRegex;
        // matchesAddress() relies on this having run; before it, addressPattern is null.
        addressPattern = Pattern.compile(addressRegex);
        addressField.setHint(useBluetooth ? getString(R.string.macAddressExample) : getString(R.string.ipAddressExample));
        if (useBluetooth)
        {
            // Capitals are only a keyboard hint, since the MAC regex accepts lowercase too. In IP
            // mode the input type from the layout is kept.
            addressField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
    }

    // Hides the list view and shows a EditPanel with the address and server name of the given server.
    private void showEditPanel(ServerModel server)
    {
        foundLayout.setVisibility(RelativeLayout.GONE);
        editLayout.setVisibility(RelativeLayout.VISIBLE);
        addressField.setText(server.getServerAddress());
        serverNameField.setText(server.getServerName());
    }

    // Matches the given address against the pattern of the current connection mode.
    // Returns true, if the address syntax (regex) was correct.
    private boolean matchesAddress(String address) {
        // matches() tests the whole string, not a substring.
        addressMatcher = addressPattern.matcher(address);
        return addressMatcher.matches();
    }

    // Adds the found server to the serverAdapter to be displayed in the ListView
    private void addFoundServers()
    {
        // Cleared first, because onStart runs again after the screen comes back to the front.
        serverAdapter.clear();
        for (ServerModel server : foundServers)
            serverAdapter.add(server);
    }

    // Returns the current server name from the serverNameField.
    final String getServerName() {
        return serverNameField.getText().toString();
    }

    // Returns the current address from the addressField and replaces all '-' with ':' depends on the connection mode.
    final String getAddress() {
        String address = addressField.getText().toString();
        // In Bluetooth mode "0A-1B-2C-3D-4E-5F" becomes "0A:1B:2C:3D:4E:5F", because ':' is the
        // only separator the MAC regex accepts. IP input is returned unchanged.
        return useBluetooth ? address.replace("-", ":") : address;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_server);
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        // FOUND_SERVERS must hold at least one server: onCreate() reads element 0 whenever there is
        // not more than one, so an empty list throws and a missing extra gives null.
        foundServers = intent.getParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString());
        // Both flags default to true when their extras are missing.
        showSaveDialog = intent.getBooleanExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), true);
        useBluetooth = intent.getBooleanExtra(IntentMsg.USE_BLUETOOTH.toString(), true);

        // Creates the Adapter and it's ListView with the found servers.
        serverAdapter = new ServerAdapter(this, R.layout.single_text_list_item, new ArrayList<>());
        serverList = (ListView)findViewById(R.id.listViewServer);
        serverList.setAdapter(serverAdapter);
        serverList.setOnItemClickListener(serverClickListener);

        // get references of the buttons and server address and name EditText's.
        saveButton = (Button)findViewById(R.id.btnSaveServer);
        cancelButton = (Button)findViewById(R.id.btnCancel);
        addressField = (EditText)findViewById(R.id.editTextAddress);
        serverNameField = (EditText)findViewById(R.id.editTextServerName);

        // get references of the two RelativeLayouts and the address label
        foundLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutFound);
        editLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutEdit);
        addressLabel = (TextView)findViewById(R.id.txtViewServerAddress);

        // Set ClickListener for the save and cancel button an update the address mode.
        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        // Must run after addressLabel and addressField are looked up, since it writes to both.
        updateAddressMode();

        // With exactly one server the list is skipped and its data goes straight into the edit
        // fields, once, so a return from the background keeps the user's edits.
        if (foundServers.size() <= 1)
        {
            showEditPanel(foundServers.get(0));
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // If more than one server has been found, then add them to the ListView
        if (foundServers.size() > 1)
        {
            addFoundServers();
        }
    }

    // Returns the server to the caller as NEW_SERVER_OBJECT, with the connection mode as
    // USE_BLUETOOTH.
    final void returnServer(ServerModel server)
    {
        Intent data = new Intent();
        data.putExtra(IntentMsg.NEW_SERVER_OBJECT.toString(), server);
        data.putExtra(IntentMsg.USE_BLUETOOTH.toString(), useBluetooth);
        setResult(RESULT_OK, data);
        finish();
    }

    // A tapped server is opened for editing when saving, otherwise returned as it is.
    static class FoundServerItemClickListener implements AdapterView.OnItemClickListener {
        private final FoundServerActivity activity;

        FoundServerItemClickListener(FoundServerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ServerModel server = activity.serverAdapter.getItem(position);
            if (activity.showSaveDialog)
                activity.showEditPanel(server);
            else
                activity.returnServer(server);
        }
    }

    // Returns the edited server if its address matches the connection mode, else shows a hint.
    static class SaveServerClickListener implements View.OnClickListener {
        private final FoundServerActivity activity;

        SaveServerClickListener(FoundServerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            String address = activity.getAddress();
            if (activity.matchesAddress(address))
                activity.returnServer(new ServerModel(UUID.randomUUID().toString(), activity.getServerName(), address,
                        activity.useBluetooth ? ConnectionType.BLUETOOTH : ConnectionType.WiFi));
            else
                Toast.makeText(activity, activity.getString(R.string.invalidAddress), Toast.LENGTH_SHORT).show();
        }
    }

    // Closes the screen without a server.
    static class CancelServerClickListener implements View.OnClickListener {
        private final FoundServerActivity activity;

        CancelServerClickListener(FoundServerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }
}
