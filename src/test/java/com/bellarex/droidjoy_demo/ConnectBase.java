/*
 * Prepares every connect test. Before each test it points the shadowed Wi-Fi at loopback, reserves
 * two free local ports and saves them as the connection and broadcast ports, and clears the
 * first-start and update-notification flags. Tests start PcServer instances on those ports through
 * startServer, and the after-step stops each one. The static helpers do four jobs: they click
 * through screens and dialogs, pass a finished screen's result back to its caller, search a
 * window's views for text, and reach the shared connection and store singletons by reflection.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.bluetooth.GamepadConnection;
import pcserver.PcServer;

/** Set-up of the connect tests: Wi-Fi on loopback, free ports in the settings, no start dialogs. */
public abstract class ConnectBase extends AppTest {

    protected Application app;
    protected PreferenceManager prefs;
    protected int port;
    protected int broadcastPort;
    private final List<PcServer> servers = new ArrayList<>();

    @Before
    public void pointAtLoopback() throws IOException {
        app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Port 0 lets the system pick a free TCP and a free UDP port. Both sockets close at the
        // end of the block, so PcServer can later bind the same numbers.
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            port = tcp.getLocalPort();
            broadcastPort = udp.getLocalPort();
        }
        prefs = PreferenceManager.getInstance(app);
        prefs.connectModel.setConnectionPort(port);
        prefs.connectModel.setBroadcastPort(broadcastPort);
        // Saves the model so the stored connection settings carry both ports.
        prefs.saveConnectionPreferences();
        prefs.disableOpenedForTheFirstTime();
        prefs.disableShowServerUpdateNotification();
        // Together with the cleared first-start flag, a counter of 2 sets up the later start that
        // home() expects.
        prefs.setOpeningCounter(2);
    }

    @After
    public void stopServers() {
        for (PcServer server : servers) {
            server.stop();
        }
    }

    /**
     * The server is recorded before start() is called, so stopServers also stops a server whose
     * start or test failed. When secondName is non-null, PcServer is asked for a second server
     * under that name.
     */
    protected PcServer startServer(String name, String secondName) throws IOException {
        PcServer server = new PcServer(name, port, broadcastPort);
        if (secondName != null) {
            server.withSecondServer(secondName);
        }
        servers.add(server);
        return server.start();
    }

    /** Home after a later start, its first layout pass done (auto-connect runs there). */
    protected HomeActivity home() {
        HomeActivity home = startAtHome();
        idleFor(100);
        return home;
    }

    /** The not-connected button, then yes on "connect?". */
    protected static void askToConnect(HomeActivity home) {
        home.findViewById(R.id.disconnectButton).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
    }

    /** A button of the latest dialog; its listener runs on the main looper. */
    protected static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idleFor(10);
    }

    /**
     * Checks both buttons, so a screen that shows the gamepad button while still showing the
     * not-connected button does not count as connected.
     */
    protected static boolean connectedAtHome(HomeActivity home) {
        return home.findViewById(R.id.gamepadButton).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.disconnectButton).getVisibility() != View.VISIBLE;
    }

    protected static boolean isVisible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Hands the finished screen's result to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        // The result code and data are read from the finished screen's shadow and delivered with
        // its own intent, so the caller's result handler runs as after a real finish.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String text(int id) {
        return app.getString(id);
    }

    /** True when the activity's window shows the text (a snackbar, a label). */
    protected static boolean shows(Activity activity, String text) {
        // 50 ms of looper time lets a posted snackbar or label attach to the window before the
        // search.
        idleFor(50);
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first walk. A TextView matches when its text equals the string by content, so styled
     * text counts too. A ViewGroup matches when any child matches, and an empty group or any other
     * view gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++) {
                if (shows(((ViewGroup) view).getChildAt(k), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The process-wide connection of the type, as the screens share it. */
    protected static GamepadConnection liveConnection(Class<?> type) throws Exception {
        // Reads the private static field named instance, so the test holds the same object the
        // screens use. A type without that field throws NoSuchFieldException.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        return (GamepadConnection) field.get(null);
    }

    /** A later start of the process: the store is opened again from its file. */
    protected static void restartStore() throws Exception {
        Field field = app.storage.ServerRepository.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Nulling the cached singleton makes the next ServerRepository.getInstance build a new
        // store. Only servers and flags that were saved show up afterwards.
        field.set(null, null);
    }
}
