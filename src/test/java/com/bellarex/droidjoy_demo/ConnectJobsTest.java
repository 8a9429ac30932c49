/*
 * Runs the Wi-Fi connection flows through the real screens, against PcServer on the loopback ports
 * that ConnectBase reserves. The flows are: connecting from Home with one, several or no answering
 * servers; auto-connect on a later start; listing, adding, deleting and finding servers on the
 * connect screen; connecting to a saved server; disconnecting; and lost or failed links. Screens
 * started by a tap are taken with startNext, and their results go back with returnResult. A
 * connection counts when Home's buttons show it and, where a server runs, when PcServer logs the
 * matching line.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.model.ServerModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.bluetooth.WifiConnection;
import app.storage.ServerRepository;
import pcserver.PcServer;

/** The WiFi connection jobs, from MainActivity on, against the PC-server stand-in on loopback. */
public class ConnectJobsTest extends ConnectBase {

    /**
     * Upper bound in ms for each idleUntil wait. The searches and connects here go through real
     * sockets to PcServer.
     */
    private static final long WAIT = 8000;

    /**
     * Returns the ConnectActivity that Home's connect button starts.
     */
    private ConnectActivity connectScreen(HomeActivity home) {
        home.findViewById(R.id.connectButton).performClick();
        return startNext(home, ConnectActivity.class);
    }

    private static ListView savedList(ConnectActivity screen) {
        return screen.findViewById(R.id.serverList);
    }

    /** Home of a later start with auto-connect on, connected to the server. */
    private HomeActivity autoConnectedHome() {
        prefs.connectModel.setAutoConnect(true);
        HomeActivity home = home();
        assertTrue(idleUntil(() -> connectedAtHome(home), WAIT));
        return home;
    }

    private void saveServer(String name, String address) {
        // The id is the name plus "-id", so "Desk" gives "Desk-id". Only WiFi entries appear in
        // the connect screen's list.
        ServerRepository.getInstance(app).addServer(new ServerModel(name + "-id", name, address, ConnectionType.WiFi));
    }

    @Test
    public void homeConnectsTheOnlyServerFound() throws Exception {
        PcServer server = startServer("Desk", null);
        HomeActivity home = home();
        home.findViewById(R.id.disconnectButton).performClick();
        // The message check confirms the question is the connect one before the test answers yes.
        assertEquals(text(R.string.alert_message_connect), shadowOf(latestDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        // While searching, Home covers itself with the paused overlay. The help item only gives
        // the busy notice, and back does not finish Home.
        assertTrue(isVisible(home, R.id.paused_screen) && isVisible(home, R.id.searchingText));
        shadowOf(home).clickMenuItem(R.id.action_help);
        assertTrue(shows(home, text(R.string.toast_busy_message_discover)));
        home.onBackPressed();
        assertFalse(home.isFinishing());

        assertTrue(idleUntil(() -> connectedAtHome(home), WAIT));
        // With exactly one answer, Home connects without asking and names the address in the
        // toast.
        assertEquals(text(R.string.toast_connected) + " 127.0.0.1", ShadowToast.getTextOfLatestToast());
        assertFalse(isVisible(home, R.id.paused_screen));
        assertTrue(server.awaitLine("connected 127.0.0.1", 2000));
    }

    @Test
    public void homeLetsThePickOfSeveralServersConnect() throws Exception {
        PcServer server = startServer("Desk", "Laptop");
        HomeActivity home = home();
        askToConnect(home);

        // With two answers, Home starts ServerInfoActivity for the user to choose. The wait lasts
        // until that start is queued.
        assertTrue(idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, WAIT));
        ServerInfoActivity pick = startNext(home, ServerInfoActivity.class);
        ListView list = pick.findViewById(R.id.listview_found_servers);
        assertTrue(isVisible(pick, R.id.layout_server_list));
        assertEquals(2, list.getCount());
        // The found order is not fixed, so the Laptop row is found by name: 0 when row 0 is
        // Laptop, otherwise 1.
        int laptop = ((ServerModel) list.getItemAtPosition(0)).getServerName().equals("Laptop") ? 0 : 1;
        // Laptop is the second server, so it answers from PcServer.SECOND_ADDRESS, and PcServer
        // logs that address on connect.
        assertEquals(PcServer.SECOND_ADDRESS, ((ServerModel) list.getItemAtPosition(laptop)).getServerAddress());
        list.performItemClick(null, laptop, laptop);
        returnResult(pick, home);

        assertTrue(idleUntil(() -> connectedAtHome(home), WAIT));
        assertTrue(server.awaitLine("connected " + PcServer.SECOND_ADDRESS, 2000));
    }

    @Test
    public void homeOffersRetryAndHelpWhenNoServerAnswers() {
        // No server is started, so the search gets no answer.
        HomeActivity home = home();
        askToConnect(home);
        AlertDialog asked = latestDialog();
        // The not-found dialog replaces the connect question, and the overlay is gone by then.
        assertTrue(idleUntil(() -> latestDialog() != asked, WAIT));
        AlertDialog notFound = latestDialog();
        assertEquals(text(R.string.alert_message_server_not_found), shadowOf(notFound).getMessage());
        assertFalse(isVisible(home, R.id.paused_screen));

        // Retry searches again, shown by the searching text, and fails again. Choosing the
        // negative button on the second not-found dialog opens help.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(isVisible(home, R.id.searchingText));
        assertTrue(idleUntil(() -> latestDialog() != notFound, WAIT));
        press(AlertDialog.BUTTON_NEGATIVE);
        startNext(home, HelpActivity.class);
    }

    @Test
    public void autoConnectsOnALaterStartOnly() throws Exception {
        PcServer server = startServer("Desk", null);
        // With auto-connect saved and the first-start flag set, the first Home opens the
        // introduction guide and the link stays at STATE_NONE. The second Home is expected to
        // connect.
        prefs.connectModel.setAutoConnect(true);
        prefs.saveConnectionPreferences();
        prefs.applicationInfoModel.setWasOpenedForTheFirstTime(true);

        HomeActivity first = home();
        assertEquals(ConnectionState.STATE_NONE, liveConnection(WifiConnection.class).getState());
        assertEquals(IntroductionGuideActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        HomeActivity later = home();
        assertTrue(idleUntil(() -> connectedAtHome(later), WAIT));
        assertTrue(server.awaitLine("connected 127.0.0.1", 2000));
    }

    @Test
    public void connectScreenListsAddsAndDeletesSavedServers() throws Exception {
        saveServer("Office", "127.0.0.9");
        // Of the two saved servers, the connect screen lists only the WiFi one.
        ServerRepository.getInstance(app).addServer(new ServerModel("bt", "Phone", "AA:BB:CC:DD:EE:FF", ConnectionType.BLUETOOTH));
        ConnectActivity screen = connectScreen(home());
        assertEquals(1, savedList(screen).getCount());
        assertEquals("Office", ((ServerModel) savedList(screen).getItemAtPosition(0)).getServerName());

        // The menu button toggles both groups. After the second press, 1000 ms of looper time
        // passes before the first group must read INVISIBLE.
        screen.findViewById(R.id.menuButton).performClick();
        assertTrue(isVisible(screen, R.id.firstMenuGroup) && isVisible(screen, R.id.secondMenuGroup));
        screen.findViewById(R.id.menuButton).performClick();
        idleFor(1000);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.firstMenuGroup).getVisibility());

        screen.findViewById(R.id.addButton).performClick();
        ServerInfoActivity form = startNext(screen, ServerInfoActivity.class);
        assertTrue(isVisible(form, R.id.layout_manual_save));
        ((EditText) form.findViewById(R.id.edit_text_server_name)).setText("Den");
        ((EditText) form.findViewById(R.id.edit_text_address)).setText("no address!");
        form.findViewById(R.id.button_save).performClick();
        assertFalse(form.isFinishing());
        assertTrue(shows(form, text(R.string.invalid_address)));
        ((EditText) form.findViewById(R.id.edit_text_address)).setText("127.0.0.5");
        form.findViewById(R.id.button_save).performClick();
        returnResult(form, screen);
        // The list grows from 1 to 2 only once the form's result is handed back.
        assertEquals(2, savedList(screen).getCount());
        assertEquals(text(R.string.added_new_server), ShadowToast.getTextOfLatestToast());

        // A long press on row 0, Office, asks to delete it, and yes removes it.
        savedList(screen).getOnItemLongClickListener().onItemLongClick(savedList(screen), null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.string.server_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedList(screen).getCount());

        // After the store reload only Den remains with its typed address, so both the add and the
        // delete were saved.
        restartStore();
        ConnectActivity again = connectScreen(home());
        assertEquals(1, savedList(again).getCount());
        ServerModel kept = (ServerModel) savedList(again).getItemAtPosition(0);
        assertEquals("Den", kept.getServerName());
        assertEquals("127.0.0.5", kept.getServerAddress());
    }

    @Test
    public void connectScreenSearchSavesTheFoundServer() throws Exception {
        startServer("Desk", null);
        ConnectActivity screen = connectScreen(home());
        screen.findViewById(R.id.searchButton).performClick();
        assertTrue(isVisible(screen, R.id.searchingLabel));
        // Back is refused during a search and shows the searching notice.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(shows(screen, text(R.string.notifyOnSearching)));

        // A found server opens the save form, filled with its name and address.
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, WAIT));
        ServerInfoActivity form = startNext(screen, ServerInfoActivity.class);
        assertEquals("Desk", ((EditText) form.findViewById(R.id.edit_text_server_name)).getText().toString());
        assertEquals("127.0.0.1", ((EditText) form.findViewById(R.id.edit_text_address)).getText().toString());
        form.findViewById(R.id.button_save).performClick();
        returnResult(form, screen);
        assertEquals(1, savedList(screen).getCount());
        assertEquals(text(R.string.added_new_server), ShadowToast.getTextOfLatestToast());
        // The store holds exactly one WiFi server, so the save went through ServerRepository and
        // not only the list.
        assertEquals(1, ServerRepository.getInstance(app).listServers(ConnectionType.WiFi).size());
    }

    @Test
    public void tappedSavedServerConnectsAndHomeShowsIt() throws Exception {
        PcServer server = startServer("Desk", null);
        saveServer("Desk", "127.0.0.1");
        HomeActivity home = home();
        ConnectActivity screen = connectScreen(home);
        // Tapping a saved row connects straight away. The screen shows its connecting label and
        // finishes once connected.
        savedList(screen).performItemClick(null, 0, 0);
        assertTrue(isVisible(screen, R.id.connectingLabel));

        assertTrue(idleUntil(screen::isFinishing, WAIT));
        returnResult(screen, home);
        assertTrue(connectedAtHome(home));
        assertEquals(text(R.string.toast_connected) + " 127.0.0.1", ShadowToast.getTextOfLatestToast());
        assertTrue(server.awaitLine("connected 127.0.0.1", 2000));
    }

    @Test
    public void alreadyConnectedOffersToDisconnect() throws Exception {
        PcServer server = startServer("Desk", null);
        HomeActivity home = autoConnectedHome();

        ConnectActivity screen = connectScreen(home);
        // Searching while connected gives the already-connected dialog. Yes disconnects, PcServer
        // logs "disconnected", and the link returns to STATE_NONE.
        screen.findViewById(R.id.searchButton).performClick();
        idleFor(100);
        assertEquals(text(R.string.already_connected_message), shadowOf(latestDialog()).getTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(server.awaitLine("disconnected", 3000));
        assertEquals(ConnectionState.STATE_NONE, liveConnection(WifiConnection.class).getState());
    }

    @Test
    public void lostConnectionShowsHomeNotConnected() throws Exception {
        PcServer server = startServer("Desk", null);
        HomeActivity home = autoConnectedHome();

        // Stopping the server ends the link. Home then shows the not-connected button, hides the
        // gamepad button and toasts it.
        server.stop();
        assertTrue(idleUntil(() -> isVisible(home, R.id.disconnectButton), WAIT));
        assertFalse(isVisible(home, R.id.gamepadButton));
        assertEquals(text(R.string.toast_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedConnectAndWifiOffAreReported() {
        // "Gone" points at loopback with no server started, so the connect attempt fails.
        saveServer("Gone", "127.0.0.1");
        ConnectActivity screen = connectScreen(home());
        savedList(screen).performItemClick(null, 0, 0);
        assertTrue(idleUntil(() -> latestDialog() != null, WAIT));
        assertEquals(text(R.string.connection_failed_message), shadowOf(latestDialog()).getTitle());
        // On failure the connecting label is hidden and the screen stays open, showing the failed
        // dialog.
        assertFalse(isVisible(screen, R.id.connectingLabel));
        assertFalse(screen.isFinishing());

        // With Wi-Fi off, search only reports it by toast and never shows the searching label.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        screen.findViewById(R.id.searchButton).performClick();
        idleFor(100);
        assertEquals(text(R.string.wifi_not_activated), ShadowToast.getTextOfLatestToast());
        assertFalse(isVisible(screen, R.id.searchingLabel));
    }
}
