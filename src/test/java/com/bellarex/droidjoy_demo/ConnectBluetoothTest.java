/*
 * Drives the Bluetooth path through Home and the connect screen: the permission prompts, the
 * discovery results, the device pick, the RFCOMM link and the frames it carries, a lost link, and
 * the wait while a connect is held. Before each test the device shadows are reset, the saved
 * connection type becomes Bluetooth, and the default adapter is enabled. Frames the app writes are
 * read back from the socket's output sink and turned into PcServer's text lines, skipping
 * heartbeats. The tests treat the socket from rfcommSocket as the app's link: they check it is
 * connected, read from it and close its input.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.model.ServerModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.UUID;

import app.bluetooth.BluetoothConnection;
import app.bluetooth.GamepadConnection;
import app.storage.ServerRepository;
import pcserver.PcServer;

/** The Bluetooth jobs on Robolectric's Bluetooth shadows (API 35: scan and connect permissions). */
public class ConnectBluetoothTest extends ConnectBase {

    /**
     * Upper bound in ms for each idleUntil wait on the connect and lost-link steps.
     */
    private static final long WAIT = 5000;

    private BluetoothAdapter adapter;

    @Before
    public void useBluetooth() {
        // Clears the static state the device shadows keep, so devices and sockets from an earlier
        // test do not carry over.
        ShadowBluetoothDevice.reset();
        prefs.connectModel.setConnectionType(ConnectionType.BLUETOOTH);
        prefs.saveConnectionPreferences();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private BluetoothSocket rfcommSocket() throws IOException {
        // The tests read the app's frames from the socket this returns and end the link through
        // it.
        return adapter.getRemoteDevice("AA:BB:CC:DD:EE:01").createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** The next frame on the socket that is not a heartbeat, as the PC server prints it. */
    private static String nextFrame(DataInputStream in) throws IOException {
        String line;
        do {
            // Each frame is one type byte read as a char, followed by three big-endian ints. For
            // example, 'b' then 7, 0, 0 comes back as "button-press 7". The loop repeats until a
            // line other than "heartbeat" appears.
            line = PcServer.decode((char) in.read(), in.readInt(), in.readInt(), in.readInt());
        } while (line.equals("heartbeat"));
        return line;
    }

    @Test
    public void homeAsksPermissionsThenSearchesConnectsSendsAndLosesTheLink() throws Exception {
        HomeActivity home = home();
        askToConnect(home);
        // No search starts before the requested permissions are granted.
        assertFalse(adapter.isDiscovering());
        grantRequested(home);
        discover(device("AA:BB:CC:DD:EE:01", "Desk"), device("AA:BB:CC:DD:EE:02", "Laptop"));

        ServerInfoActivity pick = startNext(home, ServerInfoActivity.class);
        ListView list = pick.findViewById(R.id.listview_found_servers);
        assertEquals(2, list.getCount());
        assertEquals("Laptop", ((ServerModel) list.getItemAtPosition(1)).getServerName());
        // The permissions are withdrawn before the pick, so the connect must ask again. The link
        // stays at STATE_NONE until grantRequested runs.
        shadowOf(app).denyPermissions(NEEDED);
        list.performItemClick(null, 1, 1);
        returnResult(pick, home);
        assertEquals(ConnectionState.STATE_NONE, liveConnection(BluetoothConnection.class).getState());
        grantRequested(home);

        // Laptop, the second row, was picked, so the connected toast names its address, ...:02.
        assertTrue(idleUntil(() -> connectedAtHome(home), WAIT));
        assertEquals(text(R.string.toast_connected) + " AA:BB:CC:DD:EE:02", ShadowToast.getTextOfLatestToast());
        BluetoothSocket socket = rfcommSocket();
        assertTrue(socket.isConnected());

        GamepadConnection link = liveConnection(BluetoothConnection.class);
        link.sendButtonPressed(7);
        // The decoded line shows 16384 and 120 unchanged, so axis values are sent as given.
        link.sendJoystickMove(JoystickType.MAIN_JOYSTICK, 16384, 120);
        link.sendPovReleased();
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        assertEquals("button-press 7", nextFrame(in));
        assertEquals("stick l 16384 120", nextFrame(in));
        assertEquals("pov-release", nextFrame(in));

        // Closing the input feeder ends the socket's input stream. Home must then fall back to the
        // not-connected button and toast.
        shadowOf(socket).getInputStreamFeeder().close();
        assertTrue(idleUntil(() -> isVisible(home, R.id.disconnectButton), WAIT));
        assertEquals(text(R.string.toast_not_connected), ShadowToast.getTextOfLatestToast());

        // A second connect request registers the discovery receiver again. Finishing and
        // destroying Home must remove it.
        askToConnect(home);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        assertTrue(shadowOf(app).hasReceiverForIntent(found));
        home.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        assertFalse("a search left running is let go with Home", shadowOf(app).hasReceiverForIntent(found));
    }

    @Test
    public void connectScreenNeedsLocationAndWaitsWhileConnecting() throws Exception {
        ServerRepository.getInstance(app).addServer(new ServerModel("bt", "Desk", "AA:BB:CC:DD:EE:01", ConnectionType.BLUETOOTH));
        HomeActivity home = home();
        home.findViewById(R.id.connectButton).performClick();
        ConnectActivity screen = startNext(home, ConnectActivity.class);
        LocationManager location = app.getSystemService(LocationManager.class);

        // With location off, search opens the location settings instead of searching.
        shadowOf(location).setLocationEnabled(false);
        screen.findViewById(R.id.searchButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(location).setLocationEnabled(true);
        screen.findViewById(R.id.searchButton).performClick();
        grantRequested(screen);
        screen.findViewById(R.id.searchButton).performClick();
        // The third click starts a fresh search after the grant. A finished broadcast arriving now
        // must leave its searching label up.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleFor(100);
        assertTrue("the cancelled run's end is not the new run's", isVisible(screen, R.id.searchingLabel));
        // Discovery ending with no devices brings up the no-server dialog.
        discover();
        assertEquals(text(R.string.no_server_found_message), shadowOf(latestDialog()).getTitle());

        BluetoothSocket socket = rfcommSocket();
        // blockConnect holds the connect call, so the screen stays in its connecting state. Back
        // is then refused with the connecting notice rather than finishing.
        shadowOf(socket).blockConnect();
        ((ListView) screen.findViewById(R.id.serverList)).performItemClick(null, 0, 0);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(shows(screen, text(R.string.notifyOnConnecting)));

        // Once released, the connect completes and the screen finishes itself. Home then shows
        // connected after it receives the result.
        shadowOf(socket).unblockConnect();
        assertTrue(idleUntil(screen::isFinishing, WAIT));
        returnResult(screen, home);
        assertTrue(connectedAtHome(home));
    }
}
