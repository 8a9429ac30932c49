package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.bellarex.droidjoy_demo.patch.NumberPickerPreference;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;
import com.pavelsikun.seekbarpreference.SeekBarPreference;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Random;

/** Shared steps of the settings tests: Home → settings → a page, and a user's touches on a page. */
abstract class SettingsScreens extends AppTest {

    static final String SETTINGS_FILE = "DROIDJOY_SETTINGS_V2";

    HomeActivity home;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The models the gamepad reads. */
    static PreferenceManager live() {
        return PreferenceManager.getInstance(app());
    }

    /** The models as a later start of the app reads them from the settings file. */
    static PreferenceManager stored() {
        return readModels(SETTINGS_FILE);
    }

    /** The models read from an empty file: the defaults. */
    static PreferenceManager defaults() {
        return readModels("settings_test_empty");
    }

    private static PreferenceManager readModels(String file) {
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(android.content.SharedPreferences.class);
            c.setAccessible(true);
            return c.newInstance(app().getSharedPreferences(file, Context.MODE_PRIVATE));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Home's settings button. */
    SettingsActivity openSettings() {
        if (home == null) {
            home = startAtHome();
        }
        home.findViewById(R.id.settingsButton).performClick();
        return startNext(home, SettingsActivity.class);
    }

    /** Taps the header of the page and returns the page shown. */
    static <F extends PreferenceFragment> F openPage(SettingsActivity settings, Class<F> page) {
        ListView headers = settings.getListView();
        ListAdapter adapter = headers.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (page.getName().equals(((Header) adapter.getItem(i)).fragment)) {
                headers.performItemClick(adapter.getView(i, null, headers), i, adapter.getItemId(i));
                idleFor(100);
                for (Fragment shown : settings.getFragmentManager().getFragments()) {
                    if (page.isInstance(shown)) {
                        return page.cast(shown);
                    }
                }
                throw new AssertionError(page.getSimpleName() + " not shown");
            }
        }
        throw new AssertionError("no header for " + page.getSimpleName());
    }

    /** The row of the preference in the page's list, or -1 when it is not on the page. */
    static int row(PreferenceFragment page, Preference preference) {
        ListAdapter adapter = list(page).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                return i;
            }
        }
        return -1;
    }

    static ListView list(PreferenceFragment page) {
        return page.getView().findViewById(android.R.id.list);
    }

    static void tap(PreferenceFragment page, String key) {
        Preference preference = page.findPreference(key);
        int row = row(page, preference);
        assertTrue(key + " is on the page", row >= 0);
        ListView list = list(page);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        idleFor(100);
    }

    static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idleFor(100);
    }

    /** Picks a number in the port dialog and confirms it. */
    static void pickNumber(PreferenceFragment page, String key, int value) {
        tap(page, key);
        AlertDialog dialog = latestDialog();
        NumberPicker picker = find(dialog.getWindow().getDecorView(), NumberPicker.class);
        picker.setValue(value);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks the entry with the value in a list preference's dialog. */
    static void pickEntry(PreferenceFragment page, String key, String value) {
        ListPreference preference = (ListPreference) page.findPreference(key);
        tap(page, key);
        shadowOf(latestDialog()).clickOnItem(preference.findIndexOfValue(value));
        idleFor(100);
    }

    /** Moves the seek bar one step with the arrow keys, right unless it is at the end. */
    static void slide(PreferenceFragment page, String key) {
        ListView list = list(page);
        SeekBar bar = find(list.getAdapter().getView(row(page, page.findPreference(key)), null, list), SeekBar.class);
        int keyCode = bar.getProgress() < bar.getMax() ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        assertTrue(bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        idleFor(100);
    }

    /** Changes the preference as a user would: another box state, entry, number or step. */
    static void change(PreferenceFragment page, String key) {
        Preference preference = page.findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference list = (ListPreference) preference;
            CharSequence[] values = list.getEntryValues();
            pickEntry(page, key, values[(list.findIndexOfValue(list.getValue()) + 1) % values.length].toString());
        } else if (preference instanceof NumberPickerPreference) {
            pickNumber(page, key, ((NumberPickerPreference) preference).getValue() + 100);
        } else if (preference instanceof SeekBarPreference) {
            slide(page, key);
        } else {
            tap(page, key);
        }
    }

    /** What the page shows for the preference. */
    static Object shown(PreferenceFragment page, String key) {
        Preference preference = page.findPreference(key);
        if (preference instanceof CheckBoxPreference) {
            return ((CheckBoxPreference) preference).isChecked();
        } else if (preference instanceof ListPreference) {
            return ((ListPreference) preference).getValue();
        } else if (preference instanceof NumberPickerPreference) {
            return ((NumberPickerPreference) preference).getValue();
        }
        return ((SeekBarPreference) preference).getCurrentValue();
    }

    /** A model value in the form a page shows it. */
    static Object asShown(Object value) {
        return value instanceof Enum ? ((Enum<?>) value).name()
                : value instanceof Number ? (Object) ((Number) value).intValue() : value;
    }

    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Wi-Fi network of the test is the loopback one, where the PC-server stand-in runs. */
    static void loopbackWifi() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** A port in the settings' range that is free for TCP and UDP on loopback. */
    static int freePort() throws Exception {
        Random random = new Random();
        while (true) {
            int port = 20000 + random.nextInt(20000);
            try (ServerSocket tcp = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
                 DatagramSocket udp = new DatagramSocket(port, InetAddress.getByName("127.255.255.255"))) {
                return port;
            } catch (java.io.IOException busy) {
                // another one
            }
        }
    }

    /** Home's "not connected" button, yes in its dialog: search and connect to the one server. */
    void connectFromHome() {
        home.findViewById(R.id.disconnectButton).performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue("connected", idleUntil(() -> home.findViewById(R.id.gamepadButton).getVisibility() == View.VISIBLE, 15000));
    }

    /** Back from the settings to Home, which gets the settings' result as the system would. */
    void backToHome(SettingsActivity settings) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        settings.finish();
        system.callActivityOnPause(settings);
        system.callActivityOnStop(settings);
        system.callActivityOnDestroy(settings);
        ShadowAlertDialog.reset();
        shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
        system.callActivityOnResume(home);
        idleFor(100);
    }
}
