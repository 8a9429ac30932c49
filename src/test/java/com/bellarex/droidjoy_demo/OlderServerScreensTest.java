/*
 * Exercises the older MenuActivity and the older connection, server-choice and delete screens, all
 * talking to a local PcServer. Before each test, the Wi-Fi DHCP info is set, and free TCP and UDP
 * port numbers are picked and stored in connectModel. startServer builds the PcServer from those
 * same stored ports, so the app and the server agree, and @After stops the server if one was
 * started. Child screens report back through activity results, which returnResult carries by hand
 * from a finished child to its parent. Waits on the server's lines and on view state are bounded
 * by time limits.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.model.ServerModel;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.List;

import app.bluetooth.BluetoothConnection;
import app.storage.ServerRepository;
import pcserver.PcServer;

/** The older hub (MenuActivity) and the older server screens, started directly, against the PC-server stand-in. */
public class OlderServerScreensTest extends AppTest {

    private Context app;
    private PreferenceManager preferences;
    /**
     * Stays null in tests that never call startServer, which is why stopServer checks it.
     */
    private PcServer server;

    @Before
    public void pointWifiAtLoopback() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        preferences = PreferenceManager.getInstance(app);
        // Binding to port 0 lets the system choose free ports; try-with-resources closes both
        // sockets before the numbers are stored, so PcServer can bind the same ports later.
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
            preferences.connectModel.setConnectionPort(tcp.getLocalPort());
            preferences.connectModel.setBroadcastPort(udp.getLocalPort());
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Reads the ports from connectModel, so it must run after pointWifiAtLoopback. A non-null name
     * adds a second server; the several-servers test passes "PC2" and expects two entries.
     */
    private void startServer(String secondName) throws Exception {
        server = new PcServer("PC", preferences.connectModel.getConnectionPort(), preferences.connectModel.getBroadcastPort());
        if (secondName != null) {
            server.withSecondServer(secondName);
        }
        server.start();
    }

    /** Hands the finished child's result back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing. receiveResult then hands its result code and intent
        // to the parent's onActivityResult, matched to the request by the child's own starting
        // intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private MenuActivity startMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idleFor(100);
        return menu;
    }

    /**
     * With auto-connect on and the first-run flags still set, the menu first shows the
     * introduction guide and the server notice. It connects only after the notice is accepted, and
     * the gamepad button then starts GamepadActivity.
     */
    @Test
    public void menuFirstRunShowsNoticeAndGuideThenAutoConnects() throws Exception {
        startServer(null);
        preferences.connectModel.setAutoConnect(true);
        MenuActivity menu = startMenu();

        startNext(menu, GuideIntroductionActivity.class);
        assertFalse(PreferenceManager.getInstance(app).applicationInfoModel.getWasOpenedForTheFirstTime());
        // No line has reached the server while the first-run screens are up, so the connection
        // waits for the notice.
        assertTrue(server.lines().isEmpty());

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertFalse(preferences.applicationInfoModel.getShowServerUpdateNotification());

        // The wait allows 8000 ms for the server to log the connection, and then a further 5000 ms
        // for the gamepad button to be enabled.
        assertTrue(idleUntil(() -> server.lines().contains("connected 127.0.0.1"), 8000));
        View gamepad = menu.findViewById(R.id.btnGamepadPc);
        assertTrue(idleUntil(gamepad::isEnabled, 5000));
        gamepad.performClick();
        assertEquals(GamepadActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuLetsTheUserChooseBetweenSeveralServers() throws Exception {
        startServer("PC2");
        preferences.disableShowServerUpdateNotification();
        preferences.disableOpenedForTheFirstTime();
        preferences.connectModel.setAutoConnect(true);
        MenuActivity menu = startMenu();

        // peek leaves the intent in place, so startNext can still take the chooser it names.
        assertTrue(idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null, 8000));
        ServerInfoActivity choose = startNext(menu, ServerInfoActivity.class);
        ListView found = choose.findViewById(R.id.listview_found_servers);
        assertEquals(2, found.getAdapter().getCount());
        // The order of the found servers is not fixed, so the position of "PC2" is found by name
        // before it is clicked.
        int second = ((ServerModel) found.getAdapter().getItem(0)).getServerName().equals("PC2") ? 0 : 1;
        found.performItemClick(null, second, 0);
        returnResult(menu, choose);

        assertTrue(server.awaitLine("connected 127.0.0.2", 8000));
        assertTrue(idleUntil(() -> menu.findViewById(R.id.btnGamepadPc).isEnabled(), 5000));
    }

    /**
     * Each of the four menu buttons must start its screen. A settings result with Bluetooth chosen
     * must then replace the menu's connection with a BluetoothConnection.
     */
    @Test
    public void menuButtonsOpenTheCurrentScreens() {
        preferences.disableShowServerUpdateNotification();
        preferences.disableOpenedForTheFirstTime();
        MenuActivity menu = startMenu();
        Object[][] buttons = {
                {R.id.btnConnect, ConnectActivity.class},
                {R.id.btnSettings, SettingsActivity.class},
                {R.id.btnCustomize, CustomizeActivity.class},
                {R.id.btnHelp, HelpActivity.class},
        };
        for (Object[] button : buttons) {
            menu.findViewById((Integer) button[0]).performClick();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) button[1];
            assertNotNull(startNext(menu, screen));
        }

        // Back from the settings with Bluetooth chosen: the menu switches its link
        preferences.connectModel.setConnectionType(ConnectionType.BLUETOOTH);
        // SettingsActivity was started by the loop above, so an intent for it matches that request
        // when the result comes back.
        shadowOf(menu).receiveResult(new Intent(menu, SettingsActivity.class), Activity.RESULT_OK, null);
        assertTrue(menu.connection instanceof BluetoothConnection);
    }

    private ConnectionActivity startConnection() {
        // USE_BLUETOOTH set to false puts the connection screen in Wi-Fi mode.
        Intent wifi = new Intent(app, ConnectionActivity.class).putExtra(IntentMsg.USE_BLUETOOTH.toString(), false);
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class, wifi).setup().get();
        idleFor(100);
        return screen;
    }

    /**
     * Only the Wi-Fi entries of the repository are listed, matching what the Wi-Fi connection
     * screen shows.
     */
    private List<?> storedServers() {
        return ServerRepository.getInstance(app).listServers(ConnectionType.WiFi);
    }

    @Test
    public void connectionListsStoredServersAndConnectsToTheTappedOne() throws Exception {
        startServer(null);
        ServerRepository.getInstance(app).addServer(new ServerModel("id-1", "Desk", "127.0.0.1", ConnectionType.WiFi));
        ServerRepository.getInstance(app).addServer(new ServerModel("id-2", "Phone", "00:11:22:33:44:55", ConnectionType.BLUETOOTH));
        ConnectionActivity screen = startConnection();

        ListView list = screen.findViewById(R.id.list_Server);
        // Of the two stored servers, only the Wi-Fi one is listed, so the count is 1 and the
        // Bluetooth address is left out.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Desk", ((ServerModel) list.getAdapter().getItem(0)).getServerName());
        list.performItemClick(null, 0, 0);

        assertTrue(server.awaitLine("connected 127.0.0.1", 8000));
        // After connecting, the screen finishes with RESULT_OK and puts the tapped server's
        // address in the SERVER_ADDRESS extra.
        assertTrue(idleUntil(screen::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("127.0.0.1", shadowOf(screen).getResultIntent().getStringExtra(IntentMsg.SERVER_ADDRESS.toString()));
    }

    @Test
    public void connectionSearchesAndSavesTheFoundServer() throws Exception {
        startServer(null);
        ConnectionActivity screen = startConnection();

        screen.findViewById(R.id.btnSearchServer).performClick();
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 8000));
        // The found-server screen is built from the intent the search started, so it gets whatever
        // extras the search put there, including the pre-filled address.
        ActivityController<FoundServerActivity> foundScreen =
                Robolectric.buildActivity(FoundServerActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        FoundServerActivity found = foundScreen.get();
        assertEquals("127.0.0.1", ((EditText) found.findViewById(R.id.editTextAddress)).getText().toString());
        ((EditText) found.findViewById(R.id.editTextServerName)).setText("Desk");
        // Typed text outlives a trip to the background.
        foundScreen.pause().stop().restart().start().resume();
        found.findViewById(R.id.btnSaveServer).performClick();
        // Saving finishes the found-server screen; passing its result back is what makes the
        // connection screen store the server and refresh its list.
        returnResult(screen, found);

        List<?> stored = storedServers();
        assertEquals(1, stored.size());
        assertEquals("Desk", ((ServerModel) stored.get(0)).getServerName());
        assertEquals("127.0.0.1", ((ServerModel) stored.get(0)).getServerAddress());
        assertEquals(1, ((ListView) screen.findViewById(R.id.list_Server)).getAdapter().getCount());
    }

    @Test
    public void connectionDeletesTheHeldServerAfterConfirmation() {
        ServerRepository.getInstance(app).addServer(new ServerModel("id-1", "Desk", "127.0.0.3", ConnectionType.WiFi));
        ServerRepository.getInstance(app).addServer(new ServerModel("id-2", "Laptop", "127.0.0.4", ConnectionType.WiFi));
        ConnectionActivity screen = startConnection();
        ListView list = screen.findViewById(R.id.list_Server);
        // List order is not fixed, so Laptop's position is looked up by name before the long
        // click.
        int laptop = ((ServerModel) list.getAdapter().getItem(0)).getServerName().equals("Laptop") ? 0 : 1;

        // The listener is called directly with a null view, so it has only the position to tell
        // which server is held.
        list.getOnItemLongClickListener().onItemLongClick(list, null, laptop, 0);
        DeleteServerActivity confirm = startNext(screen, DeleteServerActivity.class);
        confirm.findViewById(R.id.btnYes).performClick();
        returnResult(screen, confirm);

        List<?> stored = storedServers();
        assertEquals(1, stored.size());
        assertEquals("Desk", ((ServerModel) stored.get(0)).getServerName());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Desk", ((ServerModel) list.getAdapter().getItem(0)).getServerName());
    }

    @Test
    public void bluetoothSearchesOfMenuAndConnectionListTheDevicesAfterAllow() {
        // Clears shadow Bluetooth device state left by earlier tests before any device is looked
        // up.
        ShadowBluetoothDevice.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        preferences.connectModel.setConnectionType(ConnectionType.BLUETOOTH);
        preferences.disableShowServerUpdateNotification();
        preferences.disableOpenedForTheFirstTime();
        preferences.connectModel.setAutoConnect(true);
        MenuActivity menu = startMenu();
        // The menu, set to Bluetooth and auto-connect, asks for permissions; the two devices
        // discovered after the grant both appear in the chooser it starts.
        grantRequested(menu);
        discover(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), adapter.getRemoteDevice("AA:BB:CC:DD:EE:02"));
        ServerInfoActivity choose = startNext(menu, ServerInfoActivity.class);
        assertEquals(2, ((ListView) choose.findViewById(R.id.listview_found_servers)).getCount());

        // Permissions are denied again so that the connection screen must make its own request on
        // search rather than rely on the menu's grant.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(NEEDED);
        Intent bluetooth = new Intent(app, ConnectionActivity.class).putExtra(IntentMsg.USE_BLUETOOTH.toString(), true);
        ConnectionActivity screen = Robolectric.buildActivity(ConnectionActivity.class, bluetooth).setup().get();
        screen.findViewById(R.id.btnSearchServer).performClick();
        grantRequested(screen);
        discover(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"), adapter.getRemoteDevice("AA:BB:CC:DD:EE:04"));
        FoundServerActivity found = startNext(screen, FoundServerActivity.class);
        assertEquals(2, ((ListView) found.findViewById(R.id.listViewServer)).getCount());
    }
}
