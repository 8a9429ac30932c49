/*
 * Main menu screen: it builds a Bluetooth or network connection from the stored connection type,
 * starts a server search (automatically after the first layout when auto-connect is set), and
 * turns the connection's Handler messages into indicator, button and toast changes. Child screens
 * are started with ActivityResult ordinals as request codes, and onActivityResult maps each code
 * back through the cached values array. The searching, connecting and gamepadEnabled flags are
 * shared by the click listeners, the Handler callback and the lifecycle methods. onCreate must
 * load preferences before it builds the connection, because the connection's kind comes from
 * useBluetooth.
 */
package com.bellarex.droidjoy_demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bluetooth.BluetoothConnection;
import app.bluetooth.GamepadConnection;
import app.bluetooth.WifiConnection;
import com.bellarex.droidjoy_demo.model.ServerModel;
import com.bellarex.droidjoy_demo.enumeration.ActivityResult;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.HandlerMsg;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.PermissionRequest;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import java.util.ArrayList;

import util.DisplayUtil;

public class MenuActivity extends Activity {

    /**
     * Its view tree observer fires the first-layout check that can trigger auto-connect.
     */
    RelativeLayout rootLayout;

    private ImageButton connectButton;
    private ImageButton gamepadPcButton;
    private ImageButton settingsButton;
    private ImageButton customizeButton;
    private ImageButton helpButton;

    private TextView joystickText;
    private TextView searchingText;
    private TextView connectingText;

    /**
     * Cached ActivityResult.values(), indexed by the request code, so every request code sent from
     * here must be an ActivityResult ordinal.
     */
    private ActivityResult[] activityResults;
    /**
     * Cached PermissionRequest.values(), indexed the same way by the permission request code.
     */
    private PermissionRequest[] permissionRequests;

    /**
     * Replaced by updateConnection, which closes the previous one first; set to null in onDestroy.
     */
    GamepadConnection connection;
    PreferenceManager preferences;

    /**
     * True from a successful connect until loss or disconnect; decides whether onDestroy and
     * settings changes send a disconnect.
     */
    private boolean gamepadEnabled;
    /**
     * searching and connecting drive the shared loading panel and block the back button while set.
     */
    private boolean searching;
    private boolean connecting;

    /**
     * Cached copy of the stored type, compared against preferences after settings return to detect
     * a change.
     */
    boolean useBluetooth;
    /**
     * Set in onDestroy so Handler messages arriving afterwards are dropped instead of touching
     * nulled fields.
     */
    boolean destroyed;
    /**
     * The global layout listener fires on every layout pass; this flag limits checkUpdates to the
     * first one.
     */
    boolean firstRun = true;

    /**
     * Consumed once: autoConnectIfNeeded clears it before connecting.
     */
    private boolean autoConnect;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);

    private View.OnClickListener connectClickListener = new ConnectClickListener(this);

    private View.OnClickListener gamepadClickListener = new GamepadClickListener(this);

    private View.OnClickListener settingsClickListener = new SettingsClickListener(this);

    private View.OnClickListener customizeClickListener = new CustomizeClickListener(this);

    private View.OnClickListener helpClickListener = new HelpClickListener(this);

    /**
     * Created during construction on the main thread, so connection messages run through
     * HandlerCallback on that thread's looper.
     */
    private final Handler handler = new Handler(new HandlerCallback(this));

    /**
     * Must run before updateConnection, which reads useBluetooth to choose the connection kind.
     */
    private void loadPreferences() {
        preferences = PreferenceManager.getInstance(this);
        autoConnect = preferences.connectModel.getAutoConnect();
        useBluetooth = preferences.connectModel.getConnectionType() == ConnectionType.BLUETOOTH;
    }

    /**
     * Both the update notice and the first-run guide hold auto-connect back; only the update
     * dialog's OK button calls autoConnectIfNeeded later, so a first run with no notice skips
     * auto-connect for this activity instance.
     */
    final void checkUpdates() {
        boolean callAutoConnect = true;
        if (preferences.applicationInfoModel.getShowServerUpdateNotification()) {

            showUpdateDialog();
            callAutoConnect = false;
        }
        if (preferences.applicationInfoModel.getWasOpenedForTheFirstTime()) {
            callAutoConnect = false;
            // The flag is cleared before the guide starts, so the guide opens only on this first
            // run.
            preferences.disableOpenedForTheFirstTime();
            Intent open = new Intent(this, GuideIntroductionActivity.class);
            startActivity(open);
        }
        if (callAutoConnect) {
            autoConnectIfNeeded();
        }
    }

    final void autoConnectIfNeeded()
    {
        if (autoConnect) {
            // Clearing the flag first makes any later call a no-op, e.g. if the update dialog runs
            // it after checkUpdates already did.
            autoConnect = false;
            startConnection();
        }
    }

    /**
     * Not cancelable, so the only way out is OK, whose listener clears the notice and resumes
     * auto-connect.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.newVersionAvailable));
        builder.setMessage(this.getString(R.string.newServerInfo))
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.ok), new UpdateDialogListener(this));


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * createConnection closes the previous connection; the connect button icon follows the new
     * type.
     */
    private void updateConnection() {
        connection = createConnection();
        connectButton.setImageResource(getConnectIcon());
    }

    final void startConnection() {
        // The Bluetooth search path needs the Bluetooth permissions; the network path starts
        // searching without any permission check.
        if (useBluetooth) {

            // True only when the system advises a rationale, typically after an earlier denial; OK
            // then requests the permission, Cancel drops the search.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getString(R.string.newBluetoothPermission));
                builder.setMessage(this.getString(R.string.newBluetoothPermissionText))
                        .setCancelable(true)
                        .setPositiveButton(this.getString(R.string.ok), new BluetoothPermissionListener(this))
                        .setNegativeButton(this.getString(R.string.cancel), new BluetoothPermissionCancelListener(this));


                AlertDialog alert = builder.create();
                alert.show();

            } else if (DisplayUtil.isLocationPermissionMissing(this)) {
                // The search starts later, from onRequestPermissionsResult, only if the permission
                // is granted.
                requestLocationPermission();
            } else {
                startSearching();
            }

        } else {
            startSearching();
        }

    }

    private void startSearching() {
        // Indicators come first so the Handler's hide calls, run on this thread after
        // searchServers returns, can undo them.
        showSearching();
        connection.searchServers();
    }

    private void showSearching() {
        searching = true;
        searchingText.setVisibility(View.VISIBLE);
        // The loading panel is shared with the connecting state, so hiding either state hides the
        // spinner for both.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

    }

    final void requestLocationPermission() {

        DisplayUtil.requestLocationPermission(this);

    }


    /**
     * Called from HandlerCallback once a search ends, whether it found servers or failed.
     */
    final void hideSearching() {
        searching = false;
        searchingText.setVisibility(View.GONE);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    /**
     * In SERVER_FOUND with one server, hideSearching hides the panel and this call shows it again.
     */
    final void showConnecting() {
        connecting = true;
        connectingText.setVisibility(View.VISIBLE);
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
    }

    final void hideConnecting() {
        connecting = false;
        connectingText.setVisibility(View.GONE);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    /**
     * Returns a BluetoothConnection or WifiConnection bound to this activity's handler, closing
     * any existing connection first.
     */
    private GamepadConnection createConnection() {
        if (connection != null) {
            connection.close();
        }
        return useBluetooth ? BluetoothConnection.getInstance(handler, this) : WifiConnection.getInstance(handler, this);
    }

    /**
     * White label text marks the gamepad button as usable; the grey in disableGamepad marks it
     * unavailable.
     */
    final void enableGamepad() {
        gamepadEnabled = true;
        gamepadPcButton.setEnabled(true);
        joystickText.setTextColor(Color.parseColor("#ffffff"));
    }

    final void disableGamepad() {
        gamepadEnabled = false;
        gamepadPcButton.setEnabled(false);
        joystickText.setTextColor(Color.parseColor("#979797"));
    }

    final void openHelp() {
        Intent open = new Intent(this, HelpActivity.class);
        startActivity(open);
    }

    private int getConnectIcon() {
        return useBluetooth ? R.drawable.button_connect_bluetooth : R.drawable.button_connect_wifi;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes come from the click listeners and HandlerCallback; CUSTOMIZE_JOYSTICK
        // has no case, so the editor's result is ignored.
        switch (activityResults[requestCode]) {
            case CHOOSE_SERVER:
                if (resultCode == RESULT_OK) {
                    // The net effect is the connecting state shown while connect runs for the
                    // server the user picked.
                    hideConnecting();
                    showConnecting();
                    // ServerInfoActivity returns the chosen server as a parcelable under
                    // NEW_SERVER_OBJECT.
                    ServerModel server = data.getParcelableExtra(IntentMsg.NEW_SERVER_OBJECT.toString());
                    connection.connect(server);
                }
                break;

            case CONNECT_TO_SERVER:

                if (resultCode == RESULT_OK) {
                    // A RESULT_OK from ConnectActivity means it already connected; SERVER_ADDRESS
                    // carries the address shown in the toast.
                    enableGamepad();
                    String server = data.getStringExtra(IntentMsg.SERVER_ADDRESS.toString());
                    Toast.makeText(MenuActivity.this, getString(R.string.connectedWith) + " " + server, Toast.LENGTH_LONG).show();
                }
                // Runs whatever the result code is, pointing the connection's callbacks back at
                // this activity's handler.
                connection.setHandler(handler);
                break;

            case GAMEPAD_RESULT:

                // RESULT_OK from the gamepad screen means the connection was lost while it was
                // open.
                if (resultCode == RESULT_OK) {
                    disableGamepad();
                    Toast.makeText(MenuActivity.this, getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();
                }
                connection.setHandler(handler);
                break;

            case SETTINGS_RESULT:
                if (resultCode == RESULT_OK) {
                    // With an active session, changed settings drop the connection and the dialog
                    // tells the user to reconnect.
                    if (gamepadEnabled) {
                        connection.disconnect();
                        disableGamepad();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.portChangeReconnect))
                                .setCancelable(false)
                                .setPositiveButton("OK", new PortChangeListener(this));
                        AlertDialog alert = builder.create();
                        alert.show();


                    }
                }

                // Example: cached true but stored type WIFI gives true != false, so useBluetooth
                // becomes false, any active session is disconnected, and a WifiConnection with the
                // network icon replaces the Bluetooth one.
                if (useBluetooth != (preferences.connectModel.getConnectionType() == ConnectionType.BLUETOOTH)) {
                    useBluetooth = preferences.connectModel.getConnectionType() == ConnectionType.BLUETOOTH;

                    if (gamepadEnabled) {
                        connection.disconnect();
                        disableGamepad();
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.connectionChangeReconnect))
                                .setCancelable(false)
                                .setPositiveButton("OK", new ConnectionChangeListener(this));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    // Runs after useBluetooth is updated so createConnection builds the new kind.
                    updateConnection();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while a search or connect is in progress; if both flags are set, the
        // searching message is shown.
        if (!searching && !connecting) {
            super.onBackPressed();
        } else {
            if (searching) {
                Toast.makeText(this, getString(R.string.waitWhileSearching), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.waitWhileConnecting), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        System.gc();

        super.onCreate(savedInstanceState);
        // Window animations are turned off and the custom fade transition is used instead.
        getWindow().setWindowAnimations(0);
        overridePendingTransition(R.anim.custom_fadein, R.anim.custom_fadeout);
        setContentView(R.layout.activity_menu);

        // Both arrays must exist before any result callback, which indexes them.
        activityResults = ActivityResult.values();
        permissionRequests = PermissionRequest.values();

        rootLayout = (RelativeLayout) findViewById(R.id.menuRootView);

        connectButton = (ImageButton) findViewById(R.id.btnConnect);
        connectButton.setOnClickListener(connectClickListener);

        gamepadPcButton = (ImageButton) findViewById(R.id.btnGamepadPc);
        gamepadPcButton.setOnClickListener(gamepadClickListener);

        settingsButton = (ImageButton) findViewById(R.id.btnSettings);
        settingsButton.setOnClickListener(settingsClickListener);

        customizeButton = (ImageButton) findViewById(R.id.btnCustomize);
        customizeButton.setOnClickListener(customizeClickListener);

        helpButton = (ImageButton) findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(helpClickListener);

        joystickText = (TextView) findViewById(R.id.txtViewJoystick);
        searchingText = (TextView) findViewById(R.id.txtSearching);
        connectingText = (TextView) findViewById(R.id.txtConnecting);

        loadPreferences();

        // The gamepad stays unavailable until SUCCESSFUL_CONNECTED or a RESULT_OK from
        // ConnectActivity.
        disableGamepad();// disable by default

        updateConnection();


        // The listener is never removed; firstRun keeps checkUpdates to one call.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the connection is torn down, so HandlerCallback ignores any
        // message handled afterwards.
        destroyed = true;

        // A disconnect is sent only while a gamepad session is active; close always runs.
        if (gamepadEnabled) {
            connection.disconnect();
        }

        connection.close();

        preferences = null;
        connection = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only BLUETOOTH_PERMISSIONS_REQUEST is handled; a denial leaves no indicator shown and no
        // search started.
        switch (permissionRequests[requestCode]) {
            case BLUETOOTH_PERMISSIONS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, start search

                    startSearching();
                }
                break;
            }
        }
    }

    /**
     * Runs the update and first-run checks once, after the first layout pass.
     */
    static class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final MenuActivity activity;

        GlobalLayoutListener(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGlobalLayout() {
            // firstRun is cleared before checkUpdates so a layout pass caused by the dialog or
            // guide cannot run it again.
            if (activity.firstRun) {
                activity.firstRun = false;
                activity.checkUpdates();
            }
        }
    }

    /**
     * Opens the connect screen for the stored connection type; its result comes back as
     * CONNECT_TO_SERVER.
     */
    static class ConnectClickListener implements View.OnClickListener {
        private final MenuActivity activity;

        ConnectClickListener(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            Intent open = new Intent(activity, ConnectActivity.class);
            // ConnectActivity receives the stored type as the enum's string form.
            open.putExtra(IntentMsg.CONNECTION_TYPE.toString(), activity.preferences.connectModel.getConnectionType().toString());
            activity.startActivityForResult(open, ActivityResult.CONNECT_TO_SERVER.ordinal());
        }
    }

    /**
     * Opens the gamepad; its result comes back as GAMEPAD_RESULT.
     */
    static class GamepadClickListener implements View.OnClickListener {
        private final MenuActivity activity;

        GamepadClickListener(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Any connected session is used by the gamepad screen; afterwards the handler is
            // pointed back here in onActivityResult.
            activity.startActivityForResult(new Intent(activity, GamepadActivity.class), ActivityResult.GAMEPAD_RESULT.ordinal());
        }
    }

    /**
     * Opens the settings; their result comes back as SETTINGS_RESULT.
     */
    static class SettingsClickListener implements View.OnClickListener {
        private final MenuActivity activity;

        SettingsClickListener(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.startActivityForResult(new Intent(activity, SettingsActivity.class), ActivityResult.SETTINGS_RESULT.ordinal());
        }
    }

    /**
     * Opens the gamepad editor.
     */
    static class CustomizeClickListener implements View.OnClickListener {
        private final MenuActivity activity;

        CustomizeClickListener(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Started for a result, but onActivityResult has no case for CUSTOMIZE_JOYSTICK.
            activity.startActivityForResult(new Intent(activity, CustomizeActivity.class), ActivityResult.CUSTOMIZE_JOYSTICK.ordinal());
        }
    }

    /**
     * Opens the help.
     */
    static class HelpClickListener implements View.OnClickListener {
        private final MenuActivity activity;

        HelpClickListener(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.openHelp();
        }
    }

    /**
     * Clears the update notice, so it shows once, and runs the auto-connect it held back.
     */
    static class UpdateDialogListener implements DialogInterface.OnClickListener {
        private final MenuActivity activity;

        UpdateDialogListener(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The notice is cleared before auto-connect so it is not shown again on a later first
            // layout.
            activity.preferences.disableShowServerUpdateNotification();
            dialog.cancel();
            activity.autoConnectIfNeeded();
        }
    }

    /**
     * Asks for the location permission after the rationale dialog.
     */
    static class BluetoothPermissionListener implements DialogInterface.OnClickListener {
        private final MenuActivity activity;

        BluetoothPermissionListener(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // The permission result arrives in onRequestPermissionsResult, which starts the search
            // on grant.
            activity.requestLocationPermission();
        }
    }

    /**
     * Closes the rationale dialog without asking.
     */
    static class BluetoothPermissionCancelListener implements DialogInterface.OnClickListener {
        BluetoothPermissionCancelListener(MenuActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Closes the notice that the ports changed; the user connects again.
     */
    static class PortChangeListener implements DialogInterface.OnClickListener {
        PortChangeListener(MenuActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Closes the notice that the connection type changed; the user connects again.
     */
    static class ConnectionChangeListener implements DialogInterface.OnClickListener {
        ConnectionChangeListener(MenuActivity activity) {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Handles the connection's messages (msg.what is a HandlerMsg ordinal) for the search and
     * connect started here: one found server is connected at once, several go to
     * ServerInfoActivity and come back as CHOOSE_SERVER; the others end with a toast.
     */
    static class HandlerCallback implements Handler.Callback {
        private final MenuActivity activity;

        HandlerCallback(MenuActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message handled while doing nothing, since connection and
            // preferences are null after onDestroy.
            if (activity.destroyed) {
                return true;
            }
            int text;
            // msg.what must be a HandlerMsg ordinal, matching how the connection classes post
            // their messages.
            switch (HandlerMsg.values()[msg.what]) {
                case SERVER_FOUND:
                    activity.hideSearching();
                    // msg.obj must be an ArrayList of ServerModel for SERVER_FOUND.
                    ArrayList<ServerModel> servers = (ArrayList<ServerModel>) msg.obj;
                    // Example: one server connects directly; three open the chooser; an empty list
                    // does neither, leaving the search hidden with no toast.
                    if (servers.size() == 1) {
                        activity.showConnecting();
                        activity.connection.connect(servers.get(0));
                    } else if (servers.size() > 1) {
                        Intent choose = new Intent(activity, ServerInfoActivity.class);
                        choose.putParcelableArrayListExtra(IntentMsg.FOUND_SERVERS.toString(), servers);
                        // The chooser is told not to offer saving the server; the type string lets
                        // it label the servers.
                        choose.putExtra(IntentMsg.SHOW_SAVE_DIALOG.toString(), false);
                        choose.putExtra(IntentMsg.CONNECTION_TYPE.toString(), activity.preferences.connectModel.getConnectionType().toString());
                        activity.startActivityForResult(choose, ActivityResult.CHOOSE_SERVER.ordinal());
                    }
                    return true;
                case SUCCESSFUL_CONNECTED:
                    activity.hideConnecting();
                    activity.enableGamepad();
                    // msg.obj is appended as text, so any object's toString is shown after the
                    // connectedWith string.
                    Toast.makeText(activity, activity.getString(R.string.connectedWith) + " " + msg.obj, Toast.LENGTH_LONG).show();
                    return true;
                case CONNECTION_LOST:
                    // The search and connect indicators are left as they are; only the gamepad is
                    // disabled.
                    activity.disableGamepad();
                    Toast.makeText(activity, activity.getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();
                    return true;
                // Each failure picks a message and falls through to the shared teardown below,
                // which hides both indicators.
                case SERVER_NOT_FOUND:
                    text = R.string.serverNotFound;
                    break;
                case FAILED_TO_CONNECT:
                    text = R.string.failedToConnect;
                    break;
                case ALREADY_CONNECTED:
                    text = R.string.alreadyConnected;
                    break;
                case WIFI_NOT_ACTIVATED:
                    text = R.string.wifiNotActivated;
                    break;
                case BLUETOOTH_NOT_ACTIVATED:
                    text = R.string.bluetoothNotActivated;
                    break;
                default:
                    // Any other HandlerMsg value is reported as a generic search error.
                    text = R.string.searchingError;
            }
            // Both states are cleared because the same failure messages can end either a search or
            // a connect.
            activity.hideSearching();
            activity.hideConnecting();
            Toast.makeText(activity, activity.getString(text), Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}
