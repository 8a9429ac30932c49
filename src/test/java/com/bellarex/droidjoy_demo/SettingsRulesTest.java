/*
 * Checks rules of the settings screens besides the user jobs: pages show non-default model values,
 * equal ports are refused, a port row starts at its XML default, and only listed fragments are
 * valid. It reuses SettingsJobsTest.PAGES and getter to pair each key with its model value,
 * together with the navigation and touch steps of SettingsScreens.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.InputMode;
import com.bellarex.droidjoy_demo.enumeration.OrientationType;
import com.bellarex.droidjoy_demo.fragments.preference.AnalogStickBaseFragment;
import com.bellarex.droidjoy_demo.fragments.preference.ConnectionFragment;
import com.bellarex.droidjoy_demo.patch.NumberPickerPreference;
import com.bellarex.droidjoy_demo.preference.AnalogStickPreferenceModel;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsRulesTest extends SettingsScreens {

    /**
     * Sets every stick value away from the usual; shift lets the two sticks differ: shift 0 gives
     * sensitivity 7, threshold 5, low pass 9, and shift 1 gives 8, 6, 8.
     */
    private static void stick(AnalogStickPreferenceModel m, InputMode mode, int shift) {
        m.setInputMode(mode);
        m.setAutoReturnToCenter(false);
        m.setHighAccuracy(true);
        m.setVibration(true);
        m.setProcessTouchX(false);
        m.setProcessTouchY(false);
        m.setSlowlyReturnToCenter(false);
        m.setProcessAccelX(false);
        m.setProcessAccelY(false);
        m.setAccelSensitivity(7 + shift);
        m.setAccelThresholdValue(5 + shift);
        m.setAccelLowPassValue(9 - shift);
    }

    /** Every page shows the values its models hold, none of them the defaults. */
    @Test
    public void everyPageShowsItsModelValues() {
        // The models are set before the settings open, so each page must read them when created.
        PreferenceManager p = live();
        p.connectModel.setConnectionPort(5000);
        p.connectModel.setBroadcastPort(5001);
        p.connectModel.setAutoConnect(true);
        p.touchModel.setDragTouchMode(true);
        p.touchModel.setToggleTouchMode(true);
        p.orientationModel.setOrientationType(OrientationType.REVERSE_LANDSCAPE);
        stick(p.mainAnalogStickModel, InputMode.ACCELEROMETER, 0);
        stick(p.secondAnalogStickModel, InputMode.MIXED, 1);
        p.digitalPadModel.setVibrateOnDown(false);
        p.digitalPadModel.setVibrateOnUp(true);
        p.digitalPadModel.setEightDirections(false);
        p.actionButtonModel.setVibrateOnDown(false);
        p.actionButtonModel.setVibrateOnUp(true);
        p.actionButtonModel.setTouchOptimization(false);
        p.menuButtonModel.setVibrateOnUp(true);
        p.triggerButtonModel.setVibrateOnDown(false);
        p.shoulderButtonModel.setVibrateOnUp(true);
        p.volumeButtonModel.setVibrateOnDown(false);
        p.batterySaverModel.setBatterySaverOn(true);

        SettingsActivity settings = openSettings();
        for (SettingsJobsTest.Page type : SettingsJobsTest.PAGES) {
            PreferenceFragment page = openPage(settings, type.type);
            boolean differs = false;
            for (int i = 0; i < type.controls.length; i += 2) {
                String key = (String) type.controls[i];
                Object model = asShown(SettingsJobsTest.getter(type, i).apply(p));
                assertEquals(type.type.getSimpleName() + " " + key, model, shown(page, key));
                // One control differing from its default is enough; a page whose shown values all
                // equal the defaults fails below.
                differs |= !model.equals(asShown(SettingsJobsTest.getter(type, i).apply(defaults())));
            }
            assertTrue(type.type.getSimpleName(), differs);
        }

        // Set after the pages were shown; opening the page again must read the new type and leave
        // out the Wi-Fi group.
        p.connectModel.setConnectionType(ConnectionType.BLUETOOTH); // no Wi-Fi ports on a Bluetooth page
        PreferenceFragment page = openPage(settings, ConnectionFragment.class);
        assertEquals("BLUETOOTH", shown(page, "connection_type_preference"));
        assertNull(page.findPreference("wifi_preferences"));
    }

    /** Either port set to the other one is refused with a message and put back; nothing is saved. */
    @Test
    public void equalPortsAreRefusedAndReverted() {
        ConnectionFragment page = openPage(openSettings(), ConnectionFragment.class);
        String[][] cases = {{"connection_port", "broadcast_port"}, {"broadcast_port", "connection_port"}};
        for (String[] ports : cases) {
            Object before = shown(page, ports[0]);
            // Picks the value the other port row shows, so both would be equal.
            pickNumber(page, ports[0], (Integer) shown(page, ports[1]));
            assertEquals(page.getString(R.string.port_already_taken), ShadowToast.getTextOfLatestToast());
            // The refused row must show its old value again.
            assertEquals(ports[0], before, shown(page, ports[0]));
            for (PreferenceManager models : new PreferenceManager[]{live(), stored()}) {
                // Both the live models and the settings file must still hold the starting pair
                // 4268 and 4269.
                assertEquals(4268, models.connectModel.getConnectionPort());
                assertEquals(4269, models.connectModel.getBroadcastPort());
            }
            // Clears the toast so the second case's message is checked on its own.
            ShadowToast.reset();
        }
    }

    /** A port row with an XML default and nothing stored yet starts at that default. */
    @Test
    public void portRowStartsAtItsXmlDefault() {
        ConnectionFragment page = openPage(openSettings(), ConnectionFragment.class);
        // The attribute set gives the row the key new_port and an XML default of 5000; nothing is
        // stored under that key.
        NumberPickerPreference port = new NumberPickerPreference(page.getActivity(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "new_port").addAttribute(android.R.attr.defaultValue, "5000").build());
        page.getPreferenceScreen().addPreference(port);
        // The value is checked after the row is added to the page's screen.
        assertEquals(5000, port.getValue());
    }

    /** Only the fragments named in the header list may be shown, by their full names. */
    @Test
    public void onlyTheListedPagesAreValidFragments() {
        SettingsActivity settings = openSettings();
        for (SettingsJobsTest.Page type : SettingsJobsTest.PAGES) {
            // Each listed page is valid by its full class name.
            assertTrue(settings.isValidFragment(type.type.getName()));
        }
        // null, a short class name, the shared stick base class and the plain PreferenceFragment
        // are all refused.
        assertFalse(settings.isValidFragment(null));
        assertFalse(settings.isValidFragment("ConnectionFragment"));
        assertFalse(settings.isValidFragment(AnalogStickBaseFragment.class.getName()));
        assertFalse(settings.isValidFragment(PreferenceFragment.class.getName()));
    }
}
