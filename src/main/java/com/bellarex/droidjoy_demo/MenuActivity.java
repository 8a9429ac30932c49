package com.bellarex.droidjoy_demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarex.droidjoy_demo.connection.BluetoothConnection;
import com.bellarex.droidjoy_demo.connection.Connection;
import com.bellarex.droidjoy_demo.connection.NetworkConnector;
import com.bellarex.droidjoy_demo.model.ParcelableServer;
import com.bellarex.droidjoy_demo.enumeration.ActivityResult;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.PermissionRequest;
import com.bellarex.droidjoy_demo.request.ConnectRequest;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

public class MenuActivity extends Activity {

    RelativeLayout rootLayout;

    private ImageButton connectButton;
    private ImageButton gamepadPcButton;
    private ImageButton settingsButton;
    private ImageButton customizeButton;
    private ImageButton helpButton;

    private TextView joystickText;
    private TextView searchingText;
    private TextView connectingText;

    private ActivityResult[] activityResults;
    private PermissionRequest[] permissionRequests;

    Connection connection;
    PreferenceManager preferences;

    private boolean gamepadEnabled;
    private boolean searching;
    private boolean connecting;

    boolean useBluetooth;
    boolean destroyed;
    boolean firstRun = true;

    private boolean autoConnect;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);

    private View.OnClickListener connectClickListener = new ConnectClickListener(this);

    private View.OnClickListener gamepadClickListener = new GamepadClickListener(this);

    private View.OnClickListener settingsClickListener = new SettingsClickListener(this);

    private View.OnClickListener customizeClickListener = new CustomizeClickListener(this);

    private View.OnClickListener helpClickListener = new HelpClickListener(this);

    private final Handler handler = new Handler(new HandlerCallback(this));

    private void loadPreferences() {
        preferences = PreferenceManager.getInstance(this);
        autoConnect = preferences.connectModel.getAutoConnect();
        useBluetooth = preferences.connectModel.getUseBluetooth();
    }

    final void checkUpdates() {
        // Auto-connect is skipped when the update dialog or the first-run guide is shown, so it
        // does not start behind them.
        boolean callAutoConnect = true;
        if (preferences.showPleaseUpdateModel.getShowPleaseUpdate()) {

            showUpdateDialog();
            callAutoConnect = false;
        }
        if (preferences.showPleaseUpdateModel.getFirstTimeIndicator()) {
            callAutoConnect = false;
            // The flag is cleared before the guide starts, so the guide opens only on the first
            // run.
            preferences.disableOpenedByTheFirstTime();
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
            // The flag is cleared first, so auto-connect fires at most once until loadPreferences
            // reads the preference again in onCreate.
            autoConnect = false;
            startConnection();
        }
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.newVersionAvailable));
        // The dialog cannot be cancelled, so only the OK button dismisses it.
        builder.setMessage(this.getString(R.string.newServerInfo))
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.ok), new UpdateDialogListener(this));


        AlertDialog alert = builder.create();
        alert.show();
    }

    private void updateConnection() {
        connection = createConnection();
        connectButton.setImageResource(getConnectIcon());
    }

    final void startConnection() {
        // The Bluetooth search path needs ACCESS_COARSE_LOCATION; the network path starts
        // searching without any permission check.
        if (useBluetooth) {

            // A rationale dialog is shown when the permission was denied before; its listeners
            // decide whether to request again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(this.getString(R.string.newBluetoothPermission));
                builder.setMessage(this.getString(R.string.newBluetoothPermissionText))
                        .setCancelable(true)
                        .setPositiveButton(this.getString(R.string.ok), new BluetoothPermissionListener(this))
                        .setNegativeButton(this.getString(R.string.cancel), new BluetoothPermissionCancelListener(this));


                AlertDialog alert = builder.create();
                alert.show();

            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                startSearching();
            }

        } else {
            startSearching();
        }

    }

    private void startSearching() {
        showSearching();
        connection.startSearch();
    }

    /**
     * The searching flag makes onBackPressed refuse to leave until hideSearching clears it.
     */
    private void showSearching() {
        searching = true;
        searchingText.setVisibility(View.VISIBLE);
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

    }

    final void requestLocationPermission() {

        // The ordinal is the request code so onRequestPermissionsResult can map it back through
        // permissionRequests.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                PermissionRequest.ACCESS_COARSE_LOCATION_REQUEST.ordinal());

    }


    final void hideSearching() {
        searching = false;
        // loadingPanel is shared with the connecting state, so this hides the spinner even if
        // connecting is still true.
        searchingText.setVisibility(View.GONE);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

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

    private Connection createConnection() {
        // The previous connection is released before the next instance is obtained, so a transport
        // switch does not leave the old one in use.
        if (connection != null) {
            connection.release();
        }
        return (Connection) (useBluetooth ? BluetoothConnection.getInstance(handler, this) : NetworkConnector.getInstance(handler, this));
    }

    final void enableGamepad() {
        gamepadEnabled = true;
        gamepadPcButton.setEnabled(true);
        // White marks the joystick label as usable; enableGamepad and disableGamepad must stay
        // paired with the button state.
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
        // requestCode must be an ActivityResult ordinal, because it indexes the values() array
        // directly; any other code throws ArrayIndexOutOfBoundsException.
        switch (activityResults[requestCode]) {
            case CHOOSE_SERVER:
                if (resultCode == RESULT_OK) {
                    hideConnecting();
                    showConnecting();
                    ParcelableServer server = data.getParcelableExtra(IntentMsg.SAVE_SERVER_OBJECT.toString());
                    connection.connect(new ConnectRequest(0, server.getAddress(), server.getName(), useBluetooth));
                }
                break;

            case CONNECT_TO_SERVER:

                if (resultCode == RESULT_OK) {
                    enableGamepad();
                    String server = data.getStringExtra(IntentMsg.SERVER_ADDRESS.toString());
                    Toast.makeText(MenuActivity.this, getString(R.string.connectedWith) + " " + server, Toast.LENGTH_LONG).show();
                }
                // Runs whatever the result code is, pointing the connection's callbacks back at
                // this activity's handler and context.
                connection.setHandler(handler);
                connection.setContext(this);
                break;

            case GAMEPAD_RESULT:

                if (resultCode == RESULT_OK) {
                    disableGamepad();
                    Toast.makeText(MenuActivity.this, getString(R.string.lostConnection), Toast.LENGTH_SHORT).show();
                }
                // Same rebinding as after CONNECT_TO_SERVER; it runs even when the gamepad screen
                // did not report a lost connection.
                connection.setHandler(handler);
                connection.setContext(this);
                break;

            case SETTINGS_RESULT:
                if (resultCode == RESULT_OK) {
                    if (gamepadEnabled) {
                        connection.disconnect();
                        disableGamepad();
                        // The gamepad is disabled before the dialog, so the user must reconnect
                        // with the new ports.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.portChangeReconnect))
                                .setCancelable(false)
                                .setPositiveButton("OK", new PortChangeListener(this));
                        AlertDialog alert = builder.create();
                        alert.show();


                    }
                    // Only the network connector uses ports; a Bluetooth connection ignores the
                    // new port settings.
                    if (connection instanceof NetworkConnector) {
                        ((NetworkConnector) connection).setPorts(preferences.connectModel.getConnectPort(),
                                preferences.connectModel.getBroadcastPort());
                    }

                }

                // A transport switch is detected by comparing the cached flag with the stored
                // preference, whatever the result code.
                if (useBluetooth != preferences.connectModel.getUseBluetooth()) {
                    // useBluetooth must be updated before updateConnection, because both
                    // createConnection and getConnectIcon read it.
                    useBluetooth = preferences.connectModel.getUseBluetooth();

                    if (gamepadEnabled) {
                        connection.disconnect();
                        disableGamepad();
                        // The old session is dropped because it belongs to the previous transport.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.connectionChangeReconnect))
                                .setCancelable(false)
                                .setPositiveButton("OK", new ConnectionChangeListener(this));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                    updateConnection();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked while a search or a connection attempt is running; a toast tells the
        // user which one.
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
        getWindow().setWindowAnimations(0);
        overridePendingTransition(R.anim.custom_fadein, R.anim.custom_fadeout);
        setContentView(R.layout.activity_menu);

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

        // Preferences must load before updateConnection, because createConnection reads
        // useBluetooth.
        loadPreferences();

        // The gamepad stays disabled until CONNECT_TO_SERVER returns RESULT_OK.
        disableGamepad();// disable by default

        // This sets the first connection and the connect icon to match the stored transport.
        updateConnection();


        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

        // A disconnect is sent only while a gamepad session is active; release always runs.
        if (gamepadEnabled) {
            connection.disconnect();
        }

        connection.release();

        preferences = null;
        connection = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // requestCode indexes PermissionRequest.values(), so it must be the ordinal passed to
        // requestPermissions.
        switch (permissionRequests[requestCode]) {
            case ACCESS_COARSE_LOCATION_REQUEST: {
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


}
