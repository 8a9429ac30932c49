/*
 * Dialog-style picker that returns one server to its caller, either chosen from a list of servers
 * passed in or typed by hand and checked against the format of the connection type. The intent
 * supplies the server list, the connection type's enum name and whether a chosen server should be
 * opened for editing first. updatePattern fixes the regex once in onCreate; a list tap or a valid
 * save puts a ServerModel in the result and finishes with RESULT_OK, while cancel finishes with no
 * result data.
 */
package com.bellarex.droidjoy_demo;

import adapter.ServerAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.model.ServerModel;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerInfoActivity extends Activity {
    private Button saveButton;
    private EditText addressEdit;
    private EditText nameEdit;
    private ConnectionType connectionType;
    private LinearLayout manualLayout;
    private LinearLayout serverListLayout;
    private ListView serverList;
    private ServerAdapter serverAdapter;
    /**
     * True (the intent default) sends a list tap to the manual form for editing; false returns the
     * tapped server at once.
     */
    private boolean showSaveDialog;
    private Button cancelButton;

    private Pattern addressPattern;
    private Matcher addressMatcher;
    /**
     * Set only by updatePattern, which onCreate calls after the views exist.
     */
    private String addressRegex;
    private final AdapterView.OnItemClickListener itemClickListener = this::onServerItemClick;
    private final View.OnClickListener saveClickListener = this::onSaveClick;
    private final View.OnClickListener cancelClickListener = this::onCancelClick;

    private void showManualEntry() {
        serverListLayout.setVisibility(View.GONE);
        manualLayout.setVisibility(View.VISIBLE);
    }

    private String getAddress(){
        String address = addressEdit.getText().toString();

        // Bluetooth input is normalised before validation and saving: "aa-bb-cc-dd-ee-ff" becomes
        // "AA:BB:CC:DD:EE:FF".
        if(connectionType == ConnectionType.BLUETOOTH)
        {
            address = address.replace("-", ":").toUpperCase();
        }

        return address;
    }

    private String getServerName(){
        return nameEdit.getText().toString();
    }

    private void onServerItemClick(AdapterView adapterView, View view, int position, long id) {
        ServerModel server = serverAdapter.getItem(position);
        if (showSaveDialog) {
            // Let the user edit the selected server before saving it
            fillFields(server);
            showManualEntry();
        } else {
            returnServer(server);
        }
    }

    private void onSaveClick(View v) {
        // Wi-Fi also accepts anything Patterns.WEB_URL matches, such as a host name, besides a
        // dotted IPv4 address.
        if (isValidAddress(getAddress()) || (connectionType == ConnectionType.WiFi && Patterns.WEB_URL.matcher(getAddress()).matches())) {
            // Each save creates a new random id, even when the fields came from a listed server.
            returnServer(new ServerModel(UUID.randomUUID().toString(), getServerName(), getAddress(), connectionType));
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), ServerInfoActivity.this.getString(R.string.invalid_address), Snackbar.LENGTH_SHORT);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(ServerInfoActivity.this, R.color.snackbar_background));
            // Centres the snackbar's own text view, looked up by its material id.
            TextView textView = snackBarView.findViewById(R.id.snackbar_text);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            snackbar.show();
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    /**
     * The server goes back under the NEW_SERVER_OBJECT extra; the caller reads it in its activity
     * result.
     */
    private void returnServer(ServerModel server) {
        Intent resultData = new Intent();
        resultData.putExtra(IntentMsg.NEW_SERVER_OBJECT.toString(), server);
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    private void fillFields(ServerModel server) {
        addressEdit.setText(server.getServerAddress());
        nameEdit.setText(server.getServerName());
    }

    private void updatePattern() {
        switch (connectionType) {
            case BLUETOOTH:
                // Six two-digit hex groups joined by colons, which matches what getAddress
                // produces from dashed or lower-case input.
                addressRegex = "^([0-9A-Fa-f]{2}[:]){5}([0-9A-Fa-f]{2})$";
                ((TextInputLayout) ServerInfoActivity.this.findViewById(R.id.textInputLayout)).setHint(ServerInfoActivity.this.getString(R.string.bluetooth_address_hint));
                // Capitalising input keeps typed addresses in the upper-case form getAddress also
                // produces.
                addressEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;
            case WiFi:
                addressRegex = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\" +
                        ".([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\" +
                        ".([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\" +
                        ".([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
                ((TextInputLayout) ServerInfoActivity.this.findViewById(R.id.textInputLayout)).setHint(ServerInfoActivity.this.getString(R.string.wifi_address_hint));
                break;

            default:
                break;
        }
        addressPattern = Pattern.compile(addressRegex);
    }

    private boolean isValidAddress(String address) {
        addressMatcher = addressPattern.matcher(address);
        // matches() needs the whole string to fit, so leading or trailing spaces make the address
        // invalid.
        return addressMatcher.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_save_server);

        // Keeps a tap outside the dialog from closing it without a result.
        this.setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        ArrayList<ServerModel> serverModelList = intent.getParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString());
        showSaveDialog = intent.getBooleanExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), true);
        // valueOf needs the extra to be an exact constant name, or it throws.
        connectionType = ConnectionType.valueOf(getIntent().getStringExtra(IntentMsg.CONNECTION_TYPE.toString()));

        serverListLayout = findViewById(R.id.layout_server_list);
        manualLayout = findViewById(R.id.layout_manual_save);

        addressEdit = findViewById(R.id.edit_text_address);
        nameEdit = findViewById(R.id.edit_text_server_name);
        saveButton = findViewById(R.id.button_save);
        cancelButton = findViewById(R.id.button_cancel);

        saveButton.setOnClickListener(saveClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        serverList = findViewById(R.id.listview_found_servers);
        serverAdapter = new ServerAdapter(this, R.layout.list_item, serverModelList);

        serverList.setAdapter(serverAdapter);
        serverList.setOnItemClickListener(itemClickListener);

        // The list is shown only for two or more servers; with one or none the manual form is
        // shown straight away.
        serverListLayout.setVisibility(serverAdapter.getServerCount() > 1 ? View.VISIBLE : View.GONE);
        manualLayout.setVisibility(serverAdapter.getServerCount() > 1 ? View.GONE : View.VISIBLE);

        // Must run after addressEdit is found, since it changes that field's input type.
        updatePattern();

        // Prefills the first server once, so a return from the background keeps the user's edits.
        if (!serverAdapter.isEmpty()) {
            fillFields(serverAdapter.getServer(0));
        }
    }
}
