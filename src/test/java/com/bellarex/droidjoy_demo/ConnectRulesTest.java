/*
 * Tests WifiConnection on its own, without screens, and the saved-server store. Before each test,
 * a Handler on the main looper is given to WifiConnection.getInstance. It records each message it
 * receives as its HandlerMsg kind, its object and the link's state at arrival. next takes these
 * records in order and fails if none arrives within WAIT or if the kind differs. The tests cover
 * the 13-byte frame layout, the outcomes of search and connect against PcServer, the lines the
 * server logs for sent input, and which servers and flags survive a store reload.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.HandlerMsg;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.model.ServerModel;

import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bluetooth.WifiConnection;
import app.storage.ServerRepository;
import pcserver.PcServer;

/** The frame encoding, WifiConnection's messages against a loopback server, the saved-server store. */
public class ConnectRulesTest extends ConnectBase {

    private static final long WAIT = 6000;
    /**
     * Connect target: loopback, where startServer's PcServer listens on the saved port.
     */
    private static final ServerModel LOOPBACK = new ServerModel("id", "PC", "127.0.0.1", ConnectionType.WiFi);

    /** Each message as it arrived: its kind, its object and the link's state then. */
    private final List<Object[]> messages = new ArrayList<>();
    private WifiConnection link;

    @Before
    public void listen() {
        Handler recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is used as an index into HandlerMsg.values(), so the link's message
                // codes must be the enum ordinals. The state is read when the message is handled,
                // not when it was sent.
                messages.add(new Object[]{HandlerMsg.values()[msg.what], msg.obj, link.getState()});
            }
        };
        link = WifiConnection.getInstance(recorder, app);
    }

    private Object[] next(HandlerMsg expected) {
        assertTrue("no " + expected, idleUntil(() -> !messages.isEmpty(), WAIT));
        // Messages are taken first-in first-out, and an unexpected kind fails the test.
        Object[] message = messages.remove(0);
        assertEquals(expected, message[0]);
        return message;
    }

    private static byte[] frame(char type, int a, int b, int c) {
        // 13 bytes: one byte for the type letter, then three ints, which ByteBuffer writes
        // big-endian by default. Unused ints stay zero.
        return ByteBuffer.allocate(13).put((byte) type).putInt(a).putInt(b).putInt(c).array();
    }

    @Test
    public void framesAreATypeLetterAndThreeBigEndianInts() {
        // 0x01020304 lands as bytes 1, 2, 3, 4, which proves big-endian order.
        assertArrayEquals(new byte[]{'b', 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0}, link.encodeButtonPress(0x01020304));
        assertArrayEquals(frame('f', 7, 0, 0), link.encodeButtonRelease(7));
        assertArrayEquals(frame('p', 5, 0, 0), link.encodePovPress(5));
        // The main stick uses 'l' and the second stick 'r'. -32768 and 32768 pass through
        // unchanged, so axes are not narrowed to a short.
        assertArrayEquals(frame('l', 16384, -32768, 0), link.encodeJoystickAxes(JoystickType.MAIN_JOYSTICK, 16384, -32768));
        assertArrayEquals(frame('r', 1, 32768, 0), link.encodeJoystickAxes(JoystickType.SECOND_JOYSTICK, 1, 32768));
        assertArrayEquals(frame('g', 0, 0, 0), link.encodeJoystickRelease(JoystickType.MAIN_JOYSTICK));
        assertArrayEquals(frame('h', 0, 0, 0), link.encodeJoystickRelease(JoystickType.SECOND_JOYSTICK));
        assertArrayEquals(frame('o', 0, 0, 0), link.encodePovRelease());
    }

    @Test
    public void searchReportsWhatAnswersOnTheNetwork() throws Exception {
        // The state is DISCOVERING at once. With no server the search ends in SERVER_NOT_FOUND,
        // with the state back at NONE.
        link.searchServers();
        assertEquals(ConnectionState.STATE_DISCOVERING, link.getState());
        assertEquals(ConnectionState.STATE_NONE, next(HandlerMsg.SERVER_NOT_FOUND)[2]);

        startServer("Desk", "Laptop");
        link.searchServers();
        // Both servers arrive in a single SERVER_FOUND message as a list. Their order is not
        // fixed, hence containsAll.
        List<?> found = (List<?>) next(HandlerMsg.SERVER_FOUND)[1];
        assertEquals(2, found.size());
        List<String> seen = new ArrayList<>();
        for (Object server : found) {
            seen.add(((ServerModel) server).getServerName() + "@" + ((ServerModel) server).getServerAddress());
        }
        assertTrue(seen.containsAll(Arrays.asList("Desk@127.0.0.1", "Laptop@127.0.0.2")));

        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Replacing the loopback DHCP info with a fresh DhcpInfo makes the search end in
        // SEARCHING_ERROR.
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        link.searchServers();
        next(HandlerMsg.SEARCHING_ERROR);
        // With Wi-Fi off, both search and connect report WIFI_NOT_ACTIVATED.
        wifi.setWifiEnabled(false);
        link.searchServers();
        next(HandlerMsg.WIFI_NOT_ACTIVATED);
        link.connect(LOOPBACK);
        next(HandlerMsg.WIFI_NOT_ACTIVATED);
    }

    @Test
    public void connectionMessagesFollowTheLink() throws Exception {
        // No server is running yet, so the connect passes through CONNECTING and then fails at
        // NONE.
        link.connect(LOOPBACK);
        assertEquals(ConnectionState.STATE_CONNECTING, link.getState());
        assertEquals(ConnectionState.STATE_NONE, next(HandlerMsg.FAILED_TO_CONNECT)[2]);

        PcServer server = startServer("Desk", null);
        link.connect(LOOPBACK);
        // The success message carries the address string. Further connect or search calls while
        // connected give ALREADY_CONNECTED.
        Object[] connected = next(HandlerMsg.SUCCESSFUL_CONNECTED);
        assertEquals("127.0.0.1", connected[1]);
        assertEquals(ConnectionState.STATE_CONNECTED, connected[2]);
        link.connect(LOOPBACK);
        next(HandlerMsg.ALREADY_CONNECTED);
        link.searchServers();
        next(HandlerMsg.ALREADY_CONNECTED);

        link.sendButtonPressed(7);
        link.sendButtonReleased(7);
        link.sendJoystickMove(JoystickType.SECOND_JOYSTICK, -16384, 9);
        link.sendJoystickReleased(JoystickType.SECOND_JOYSTICK);
        link.sendPovPressed(2);
        link.sendPovReleased();
        // Waiting for the last input line and then a heartbeat means all six frames have reached
        // the server. Heartbeat, connect and discovery lines are removed before the order is
        // compared.
        assertTrue(server.awaitLine("pov-release", 3000));
        assertTrue(server.awaitLine("heartbeat", 3000));
        List<String> lines = server.lines();
        lines.removeIf(line -> line.equals("heartbeat") || line.startsWith("connected") || line.startsWith("discovery"));
        assertEquals(Arrays.asList("button-press 7", "button-release 7", "stick r -16384 9", "stick-release r",
                "pov-press 2", "pov-release"), lines);

        // Dropping the clients makes the link report CONNECTION_LOST at NONE. The sleep and idle
        // let any trailing messages arrive, and clear() then discards them before the reconnect.
        server.dropClients();
        assertEquals(ConnectionState.STATE_NONE, next(HandlerMsg.CONNECTION_LOST)[2]);
        Thread.sleep(300);
        idleFor(10);
        messages.clear();

        link.connect(LOOPBACK);
        next(HandlerMsg.SUCCESSFUL_CONNECTED);
        // disconnect sets NONE at once, and the server then logs "disconnected".
        link.disconnect();
        assertEquals(ConnectionState.STATE_NONE, link.getState());
        assertTrue(server.awaitLine("disconnected", 3000));
    }

    @Test
    public void savedServersAreKeptByTypeAcrossRestarts() throws Exception {
        ServerRepository store = ServerRepository.getInstance(app);
        store.addServer(new ServerModel("w1", "Desk", "127.0.0.1", ConnectionType.WiFi));
        store.addServer(new ServerModel("w2", "Den", "desk.local", ConnectionType.WiFi));
        store.addServer(new ServerModel("b1", "Phone", "AA:BB:CC:DD:EE:FF", ConnectionType.BLUETOOTH));
        // Removing w1 leaves Den as the only WiFi server. The flag is written twice, and the later
        // false must be the value read back.
        store.removeServer("w1");
        store.saveAppInfo("flag", true);
        store.saveAppInfo("flag", false);
        store.saveAppInfo("other", true);

        // After the reload: one WiFi entry with all four fields intact, Bluetooth entries listed
        // separately, and a flag never written reading false.
        restartStore();
        store = ServerRepository.getInstance(app);
        List<?> wifi = store.listServers(ConnectionType.WiFi);
        assertEquals(1, wifi.size());
        ServerModel den = (ServerModel) wifi.get(0);
        assertEquals(Arrays.asList("w2", "Den", "desk.local", ConnectionType.WiFi),
                Arrays.asList(den.getId(), den.getServerName(), den.getServerAddress(), den.getConnectionType()));
        assertEquals("Phone", ((ServerModel) store.listServers(ConnectionType.BLUETOOTH).get(0)).getServerName());
        assertFalse(store.getAppInfoFlag("flag"));
        assertTrue(store.getAppInfoFlag("other"));
        assertFalse(store.getAppInfoFlag("never"));
    }
}
