package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.bellarex.droidjoy_demo.enumeration.PermissionRequest;

import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests. Robolectric gives each test a new application but keeps
 * the classes, so the app's process-wide singletons are cleared before and after every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String[][] SINGLETONS = {
            {"com.bellarex.droidjoy_demo.preference.PreferenceManager", "managerInstance"},
            {"app.storage.ServerRepository", "instance"},
            {"app.bluetooth.WifiConnection", "instance"},
            {"app.bluetooth.BluetoothConnection", "instance"},
            {"managers.BillingManager", "instance"},
            {"advertising.AdManager", "instance"},
            {"consent.ConsentManager", "instance"},
    };

    /** What a Bluetooth search asks for on API 35: location, scan and connect. */
    static final String[] NEEDED = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT};

    @Before
    public void clearProcessState() throws Exception {
        for (String[] singleton : SINGLETONS) {
            setStatic(singleton[0], singleton[1], null);
        }
        setStatic("util.DisplayUtil", "consentGiven", false);
    }

    @After
    public void closeConnections() throws Exception {
        for (String type : new String[]{"app.bluetooth.WifiConnection", "app.bluetooth.BluetoothConnection"}) {
            Field field = Class.forName(type).getDeclaredField("instance");
            field.setAccessible(true);
            Object connection = field.get(null);
            if (connection != null) {
                ((app.bluetooth.GamepadConnection) connection).close();
            }
        }
        clearProcessState();
    }

    private static void setStatic(String type, String name, Object value) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper's tasks that fall due within the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work on other threads posts to it). */
    protected static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Starts the screen that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A later start of the app (privacy policy accepted): MainActivity moves on to Home by itself. */
    protected static HomeActivity startAtHome() {
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).acceptPrivacyPolicy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(6000);
        return startNext(main, HomeActivity.class);
    }

    /** The user grants what the screen asked for; the answer comes back as the system sends it. */
    protected static void grantRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionRequest.BLUETOOTH_PERMISSIONS_REQUEST.ordinal(), request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(NEEDED)));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[request.requestedPermissions.length]);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, answer);
    }

    /** What the radio reports for an inquiry: the devices, then its end once it has stopped. */
    protected static void discover(BluetoothDevice... devices) {
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        for (BluetoothDevice device : devices) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idleFor(100);
    }
}
