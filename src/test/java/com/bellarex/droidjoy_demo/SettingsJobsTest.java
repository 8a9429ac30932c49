/*
 * Drives the settings screens through Robolectric as a user would and checks four jobs: the header
 * list and its back arrow, port changes used by the next connection, the switch to Bluetooth, and
 * that every page stores each change and resets to defaults. PAGES pairs each page class with its
 * reset row and with alternating preference keys and getters that read the matching model value. A
 * test applies one getter to live(), stored() and defaults() to compare that value in the running
 * models, in the settings file and in the defaults. Navigation and touches come from
 * SettingsScreens, whose home field keeps one Home activity across openSettings calls within a
 * test.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.fragments.preference.ActionButtonFragment;
import com.bellarex.droidjoy_demo.fragments.preference.BatterySaverFragment;
import com.bellarex.droidjoy_demo.fragments.preference.ConnectionFragment;
import com.bellarex.droidjoy_demo.fragments.preference.DigitalPadFragment;
import com.bellarex.droidjoy_demo.fragments.preference.MainAnalogStickFragment;
import com.bellarex.droidjoy_demo.fragments.preference.MenuButtonFragment;
import com.bellarex.droidjoy_demo.fragments.preference.OrientationFragment;
import com.bellarex.droidjoy_demo.fragments.preference.SecondAnalogStickFragment;
import com.bellarex.droidjoy_demo.fragments.preference.ShoulderButtonFragment;
import com.bellarex.droidjoy_demo.fragments.preference.TouchFragment;
import com.bellarex.droidjoy_demo.fragments.preference.TriggerButtonFragment;
import com.bellarex.droidjoy_demo.fragments.preference.VolumeButtonFragment;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

import pcserver.PcServer;

public class SettingsJobsTest extends SettingsScreens {

    /** A page, its reset row and its controls, each with the model value it edits. */
    static final class Page {
        /**
         * The page class, matched against each header's fragment name and used to find the shown
         * fragment.
         */
        final Class<? extends PreferenceFragment> type;
        /**
         * Key of the row that asks to reset the page; both stick pages use the same key.
         */
        final String reset;
        /**
         * Alternates a String key at each even index with its getter at the following odd index;
         * getter() and the loops that step by 2 rely on this layout.
         */
        final Object[] controls;

        /**
         * The varargs parameter lets stick() hand over an array it has already built.
         */
        Page(Class<? extends PreferenceFragment> type, String reset, Object... controls) {
            this.type = type;
            this.reset = reset;
            this.controls = controls;
        }
    }

    /**
     * Gives a lambda the target type Function<PreferenceManager, Object> so it can sit in an
     * Object varargs list; a bare lambda there has no functional target type and would not
     * compile.
     */
    static Function<PreferenceManager, Object> model(Function<PreferenceManager, Object> getter) {
        return getter;
    }

    /**
     * main chooses mainAnalogStickModel or secondAnalogStickModel inside each getter, so the
     * choice is made against whichever PreferenceManager the getter is later applied to.
     */
    static Object[] stick(boolean main) {
        Function<PreferenceManager, com.bellarex.droidjoy_demo.preference.AnalogStickPreferenceModel> m =
                p -> main ? p.mainAnalogStickModel : p.secondAnalogStickModel;
        return new Object[]{
                "input_mode_preference", model(p -> m.apply(p).getInputMode()),
                "auto_return_preference", model(p -> m.apply(p).getAutoReturnToCenter()),
                "high_accuracy", model(p -> m.apply(p).getHighAccuracy()),
                "vibration", model(p -> m.apply(p).getVibration()),
                "process_touch_x", model(p -> m.apply(p).isProcessTouchX()),
                "process_touch_y", model(p -> m.apply(p).isProcessTouchY()),
                "slowly_return_to_center", model(p -> m.apply(p).getSlowlyReturnToCenter()),
                "process_accel_x", model(p -> m.apply(p).isProcessAccelX()),
                "process_accel_y", model(p -> m.apply(p).isProcessAccelY()),
                "accel_sensitivity", model(p -> m.apply(p).getAccelSensitivity()),
                "accel_threshold", model(p -> m.apply(p).getAccelThresholdValue()),
                "accel_low_pass", model(p -> m.apply(p).getAccelLowPassValue())};
    }

    /** The twelve pages in the order of their headers. */
    static final Page[] PAGES = {
            new Page(ConnectionFragment.class, "connection_preferences_reset",
                    "connection_port", model(p -> p.connectModel.getConnectionPort()),
                    "broadcast_port", model(p -> p.connectModel.getBroadcastPort()),
                    "auto_connect_preference", model(p -> p.connectModel.getAutoConnect()),
                    "connection_type_preference", model(p -> p.connectModel.getConnectionType())),
            new Page(TouchFragment.class, "touch_preferences_reset",
                    "touch_behaviour_preference", model(p -> p.touchModel.getDragTouchMode()),
                    "toggle_touch_behaviour_preference", model(p -> p.touchModel.getToggleTouchMode())),
            new Page(OrientationFragment.class, "orientation_preferences_reset",
                    "orientation_type_preference", model(p -> p.orientationModel.getOrientationType())),
            new Page(MainAnalogStickFragment.class, "analog_preferences_reset", stick(true)),
            new Page(SecondAnalogStickFragment.class, "analog_preferences_reset", stick(false)),
            new Page(DigitalPadFragment.class, "digital_preferences_reset",
                    "vibrate_on_down_preference", model(p -> p.digitalPadModel.getVibrateOnDown()),
                    "vibrate_on_up_preference", model(p -> p.digitalPadModel.getVibrateOnUp()),
                    "eight_axis_preference", model(p -> p.digitalPadModel.getEightDirections())),
            new Page(ActionButtonFragment.class, "action_preferences_reset",
                    "vibrate_on_down_preference", model(p -> p.actionButtonModel.getVibrateOnDown()),
                    "vibrate_on_up_preference", model(p -> p.actionButtonModel.getVibrateOnUp()),
                    "touch_optimization_preference", model(p -> p.actionButtonModel.getTouchOptimization())),
            new Page(MenuButtonFragment.class, "menu_preferences_reset",
                    "vibrate_on_down_preference", model(p -> p.menuButtonModel.getVibrateOnDown()),
                    "vibrate_on_up_preference", model(p -> p.menuButtonModel.getVibrateOnUp())),
            new Page(TriggerButtonFragment.class, "trigger_preferences_reset",
                    "vibrate_on_down_preference", model(p -> p.triggerButtonModel.getVibrateOnDown()),
                    "vibrate_on_up_preference", model(p -> p.triggerButtonModel.getVibrateOnUp())),
            new Page(ShoulderButtonFragment.class, "shoulder_preferences_reset",
                    "vibrate_on_down_preference", model(p -> p.shoulderButtonModel.getVibrateOnDown()),
                    "vibrate_on_up_preference", model(p -> p.shoulderButtonModel.getVibrateOnUp())),
            new Page(VolumeButtonFragment.class, "volume_preferences_reset",
                    "vibrate_on_down_preference", model(p -> p.volumeButtonModel.getVibrateOnDown()),
                    "vibrate_on_up_preference", model(p -> p.volumeButtonModel.getVibrateOnUp())),
            new Page(BatterySaverFragment.class, "battery_saver_preferences_reset",
                    "battery_saver_on_preference", model(p -> p.batterySaverModel.getBatterySaverOn())),
    };

    /**
     * i is the index of a key, so its getter is at i + 1: i = 2 on the connection page gives the
     * broadcast port getter at index 3. With an odd i the cast would meet a String and throw
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    static Function<PreferenceManager, Object> getter(Page page, int i) {
        return (Function<PreferenceManager, Object>) page.controls[i + 1];
    }

    /** Job 1: the header list under a toolbar with a back arrow; each header opens its page. */
    @Test
    public void headerListOpensEveryPageAndBackArrowReturns() {
        SettingsActivity settings = openSettings();
        Toolbar toolbar = settings.findViewById(R.id.settingsContainerToolbar);
        assertNotNull("toolbar above the headers", toolbar);
        ActionBar bar = settings.getSupportActionBar();
        // The home-as-up bit in the display options is what puts the back arrow into the toolbar.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        ListAdapter headers = settings.getListView().getAdapter();
        // One header per entry of PAGES, and the loop then checks they come in the same order by
        // fragment class name.
        assertEquals(PAGES.length, headers.getCount());
        for (int i = 0; i < PAGES.length; i++) {
            assertEquals(PAGES[i].type.getName(), ((Header) headers.getItem(i)).fragment);
            // Finding the reset row proves the right page was opened, not just some fragment.
            assertNotNull(openPage(settings, PAGES[i].type).findPreference(PAGES[i].reset));
        }

        // After the loop a page is showing, so the header list must be hidden.
        assertFalse(settings.getListView().isShown());
        // The first ImageButton in the toolbar's view tree is taken as the back arrow.
        ImageButton back = find(toolbar, ImageButton.class);
        back.performClick(); // from the page to the header list
        // Lets the page's removal run before the list is checked again.
        idleFor(100);
        assertTrue(settings.getListView().isShown());
        // The first back press only leaves the page; only the second, from the header list,
        // finishes the settings and returns to Home.
        assertFalse(settings.isFinishing());
        back.performClick(); // from the header list to Home
        assertTrue(settings.isFinishing());
    }

    /**
     * Job 2, ports: changed while not connected they are used by the next search and connection;
     * changed while connected, Home drops the link and asks to reconnect, and only then.
     */
    @Test
    public void changedPortsAreUsedByTheNextConnectionAndAskToReconnect() throws Exception {
        loopbackWifi();
        int port = freePort();
        int broadcast = freePort();
        PcServer server = new PcServer("PC", port, broadcast).start();
        try {
            SettingsActivity settings = openSettings();
            ConnectionFragment page = openPage(settings, ConnectionFragment.class);
            // Both ports are changed before any connection exists, so Home has nothing to drop and
            // must not ask.
            pickNumber(page, "connection_port", port);
            pickNumber(page, "broadcast_port", broadcast);
            backToHome(settings);
            assertNull("no reconnect question while not connected", ShadowAlertDialog.getLatestAlertDialog());

            connectFromHome();
            // awaitLine waits up to 5000 ms for the server to log the connection, proving it used
            // the picked ports.
            assertTrue(server.awaitLine("connected 127.0.0.1", 5000));

            // Only auto connect changes here, so the link must survive and no question may appear.
            settings = openSettings(); // ports as they were: the link stays
            change(openPage(settings, ConnectionFragment.class), "auto_connect_preference");
            backToHome(settings);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(server.lines().contains("disconnected"));

            settings = openSettings();
            page = openPage(settings, ConnectionFragment.class);
            // Equal ports are refused, so the new port skips the broadcast port: with port 30000
            // and broadcast 30001 it picks 30002.
            pickNumber(page, "connection_port", port + 1 == broadcast ? port + 2 : port + 1);
            backToHome(settings);
            AlertDialog question = latestDialog();
            assertEquals(home.getString(R.string.alert_title_disconnect_changed), shadowOf(question).getTitle());
            // The changed port makes Home drop the link before asking, so the server logs the
            // disconnect.
            assertTrue(server.awaitLine("disconnected", 5000));
            // The disconnect button is Home's not-connected state, the one connectFromHome taps to
            // connect.
            assertEquals(View.VISIBLE, home.findViewById(R.id.disconnectButton).getVisibility());
        } finally {
            // Stops the server even when an assertion fails, so its ports are released for later
            // tests.
            server.stop();
        }
    }

    /** Job 2, type: Bluetooth hides the Wi-Fi ports; back on Home it asks to reconnect over Bluetooth. */
    @Test
    public void bluetoothHidesWifiPortsAndAsksToReconnect() throws Exception {
        loopbackWifi();
        int port = freePort();
        int broadcast = freePort();
        // Ports are set straight in the live models, so no settings change of ports is involved in
        // this test.
        live().connectModel.setConnectionPort(port);
        live().connectModel.setBroadcastPort(broadcast);
        PcServer server = new PcServer("PC", port, broadcast).start();
        try {
            // Home is started here so that openSettings reuses it rather than starting another.
            home = startAtHome();
            connectFromHome();

            SettingsActivity settings = openSettings();
            ConnectionFragment page = openPage(settings, ConnectionFragment.class);
            pickEntry(page, "connection_type_preference", "BLUETOOTH");
            // A row of -1 means the port preference is no longer in the page's list.
            assertEquals(-1, row(page, page.findPreference("connection_port")));
            // The pick updates the live model at once, before Home is reached.
            assertEquals(ConnectionType.BLUETOOTH, live().connectModel.getConnectionType());
            // Switching back to WiFi must bring the port row back, and Bluetooth is then picked
            // again so it is the final value.
            pickEntry(page, "connection_type_preference", "WiFi");
            assertTrue(row(page, page.findPreference("connection_port")) >= 0);
            pickEntry(page, "connection_type_preference", "BLUETOOTH");
            backToHome(settings);

            assertEquals(home.getString(R.string.alert_title_disconnect_changed),
                    shadowOf(latestDialog()).getTitle());
            assertTrue(server.awaitLine("disconnected", 5000));
            // After the disconnect, the connect button starts the next activity with the
            // connection type as an extra.
            home.findViewById(R.id.connectButton).performClick();
            assertEquals("BLUETOOTH", shadowOf(home).getNextStartedActivity()
                    .getStringExtra(IntentMsg.CONNECTION_TYPE.toString()));
        } finally {
            server.stop();
        }
    }

    /**
     * Jobs 3 to 5: on every page each change is kept in the models the gamepad reads and in the
     * settings file; Reset asks, and Yes brings back the defaults on the page, in the models and
     * in the file.
     */
    @Test
    public void everyPageStoresEachChangeAndResetsToDefaults() {
        SettingsActivity settings = openSettings();
        for (Page type : PAGES) {
            PreferenceFragment page = openPage(settings, type.type);
            // Steps by 2 over the key and getter pairs of the page.
            for (int i = 0; i < type.controls.length; i += 2) {
                String key = (String) type.controls[i];
                Object before = shown(page, key);
                // Changes the control a user's way: the next list entry (wrapping round), the
                // number plus 100, one seek bar step, or a check box tap.
                change(page, key);
                Object after = shown(page, key);
                String what = type.type.getSimpleName() + " " + key;
                // Proves the change took effect on the page before comparing it with the models.
                assertNotEquals(what, before, after);
                // asShown turns enums into names and numbers into int so a model value compares
                // with what the page shows.
                assertEquals(what, after, asShown(getter(type, i).apply(live())));
                // stored() builds fresh models from the settings file, so this checks the change
                // was written, not just held in memory.
                assertEquals(what, after, asShown(getter(type, i).apply(stored())));
            }

            tap(page, type.reset);
            AlertDialog ask = latestDialog();
            assertEquals(settings.getString(R.string.dialog_default_values_title), shadowOf(ask).getTitle());
            // No must keep the values: the first control, changed in the loop above, still differs
            // from its default.
            press(ask, DialogInterface.BUTTON_NEGATIVE);
            assertNotEquals(type.type.getSimpleName(), asShown(getter(type, 0).apply(defaults())),
                    asShown(getter(type, 0).apply(live())));

            tap(page, type.reset);
            // Clears the recorded toasts so the latest one must come from this reset.
            ShadowToast.reset();
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            assertEquals(settings.getString(R.string.toast_preferences_reset_finished), ShadowToast.getTextOfLatestToast());
            // After Yes, every control must be back at its default on the page, in the live models
            // and in the file.
            for (int i = 0; i < type.controls.length; i += 2) {
                String key = (String) type.controls[i];
                Object expected = asShown(getter(type, i).apply(defaults()));
                String what = type.type.getSimpleName() + " reset " + key;
                assertEquals(what, expected, shown(page, key));
                assertEquals(what, expected, asShown(getter(type, i).apply(live())));
                assertEquals(what, expected, asShown(getter(type, i).apply(stored())));
            }
        }
    }
}
