package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.customization.DragSurfaceLayout;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.PermissionRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import app.bluetooth.BluetoothConnection;
import app.bluetooth.GamepadConnection;
import app.storage.ServerRepository;

/**
 * Static helpers shared by the screens: purchase and consent flags, messages, permissions, sizes
 * and view geometry, and sensor values.
 */
public final class DisplayUtil {

    /** In-app product that removes the ads. */
    public static final String SKU_AD_FREE = "droidjoy_ad_free";
    /** In-app product that unlocks the saved profiles and the shop's layout packs. */
    public static final String SKU_LAYOUTS = "droidjoy_layouts";

    /** Share of a framed button's box that the button itself takes. */
    private static final float BUTTON_SCALE = 0.8f;

    private static volatile boolean consentGiven = false;

    private DisplayUtil() {
    }

    //Purchase and consent flags/////////////////////////////////////////////////////////////////

    /** Every in-app SKU, asked for on start and listed in the shop. */
    public static List<String> getSkus() {
        return Arrays.asList(SKU_AD_FREE, SKU_LAYOUTS);
    }

    public static boolean isAdFree(ServerRepository repository) {
        return repository.getAppInfoFlag(SKU_AD_FREE);
    }

    public static boolean areProfilesUnlocked(ServerRepository repository) {
        return repository.getAppInfoFlag(SKU_LAYOUTS);
    }

    public static void setConsentGiven(boolean given) {
        consentGiven = given;
    }

    /** True once the user has given the ad consent, which the app needs before it goes on. */
    public static boolean canProceed(Context context) {
        return consentGiven;
    }

    //Messages, permissions, connection///////////////////////////////////////////////////////////

    /** A short message over the activity's content in the given background colour. */
    public static void showMessage(Activity activity, String message, int color) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }

    private static String[] locationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    /** True when a permission that a Bluetooth search or connect needs is not granted. */
    public static boolean isLocationPermissionMissing(Activity activity) {
        for (String permission : locationPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Asks for the Bluetooth permissions; the answer comes to onRequestPermissionsResult. */
    public static void requestLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, locationPermissions(),
                PermissionRequest.BLUETOOTH_PERMISSIONS_REQUEST.ordinal());
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static ConnectionType getConnectionType(GamepadConnection connection) {
        return connection instanceof BluetoothConnection ? ConnectionType.BLUETOOTH : ConnectionType.WiFi;
    }

    public static UUID parseUuid(String uuid) {
        return UUID.fromString(uuid);
    }

    //Sizes and geometry//////////////////////////////////////////////////////////////////////////

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** A float resource, declared as <item type="dimen" format="float">. */
    public static float getFloat(Context context, int dimenRes) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(dimenRes, value, true);
        return value.getFloat();
    }

    /** Scale of drawn controls for a screen of the given smallest width in dp. */
    public static float getScaleFactor(int smallestWidthDp) {
        if (smallestWidthDp < 360) {
            return 0.75f;
        } else if (smallestWidthDp < 600) {
            return 1.0f;
        } else if (smallestWidthDp < 720) {
            return 1.5f;
        }
        return 2.0f;
    }

    /** Size of a menu, start or trigger button inside its box of the given size. */
    public static float scaleButtonSize(int size) {
        return size * BUTTON_SCALE;
    }

    /** The whole display in pixels, system bars included (the controls are laid out immersive). */
    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** The view's bounds in its parent's coordinates, translation included. */
    public static Rect getViewBounds(View view) {
        int left = (int) view.getX();
        int top = (int) view.getY();
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    public static Rect getChildBounds(DragSurfaceLayout.DragSurfaceChild child) {
        return new Rect(child.getLeftOfView(), child.getTopOfView(), child.getRightOfView(), child.getBottomOfView());
    }

    //Sensors/////////////////////////////////////////////////////////////////////////////////////

    /** Turns accelerometer x/y from the device's axes into the screen's axes for the rotation. */
    public static float[] adjustForRotation(int surfaceRotation, float[] values) {
        float x = values[0];
        float y = values[1];
        switch (surfaceRotation) {
            case Surface.ROTATION_90:
                values[0] = -y;
                values[1] = x;
                break;
            case Surface.ROTATION_180:
                values[0] = -x;
                values[1] = -y;
                break;
            case Surface.ROTATION_270:
                values[0] = y;
                values[1] = -x;
                break;
            default:
                break;
        }
        return values;
    }

    /** Smooths the input towards the previous output by alpha; the first input passes as it is. */
    public static float[] lowPassFilter(float[] input, float[] previous, float alpha) {
        if (previous == null) {
            return input;
        }
        float[] output = new float[input.length];
        for (int i = 0; i < input.length; i++) {
            output[i] = previous[i] + alpha * (input[i] - previous[i]);
        }
        return output;
    }

    public static boolean hasAccelerometer(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }
}
