/*
 * Turns the phone screen into a gamepad. After the first layout pass it opens a profile chooser,
 * then builds joystick, direction pad and button views, either from a saved profile's stored
 * geometry or from template views in the activity layout. Every press, release and stick move from
 * those views is forwarded to a WiFi or Bluetooth connection chosen from preferences. Sticks set
 * to accelerometer or mixed input are kept in a shared list that the sensor callback feeds with
 * rotation-corrected, low-pass-filtered tilt readings. Hardware volume keys map to the on-screen
 * volume button ids, back must be pressed twice within two seconds to leave, and a handler given
 * to the connection closes the activity when the link is lost.
 */
package com.bellarex.droidjoy_demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.component.ActionButtonsView;
import com.bellarex.droidjoy_demo.component.DirectionPadView;
import com.bellarex.droidjoy_demo.component.GamepadButtonView;
import com.bellarex.droidjoy_demo.component.JoystickView;
import com.bellarex.droidjoy_demo.component.MultiTouchLayout;
import com.bellarex.droidjoy_demo.enumeration.ActionButtonLayoutType;
import com.bellarex.droidjoy_demo.enumeration.ActivityResult;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.GamepadButtonType;
import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.enumeration.HandlerMsg;
import com.bellarex.droidjoy_demo.enumeration.InputMode;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.enumeration.OrientationType;
import com.bellarex.droidjoy_demo.model.GamepadComponentProfileModel;
import com.bellarex.droidjoy_demo.preference.ActionButtonModel;
import com.bellarex.droidjoy_demo.preference.AnalogStickPreferenceModel;
import com.bellarex.droidjoy_demo.preference.DigitalPadModel;
import com.bellarex.droidjoy_demo.preference.MenuButtonModel;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;
import com.bellarex.droidjoy_demo.preference.ShoulderButtonModel;
import com.bellarex.droidjoy_demo.preference.TriggerButtonModel;
import com.bellarex.droidjoy_demo.preference.VolumeButtonModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import profile.ProfileStore;

import app.bluetooth.BluetoothConnection;
import app.bluetooth.GamepadConnection;
import app.bluetooth.WifiConnection;

import util.DisplayUtil;

/**
 * Acts as the listener for every component view it creates, so each callback below is a thin
 * bridge from a view to the connection.
 */
@SuppressWarnings("deprecation")
public class GamepadActivity extends AppCompatActivity implements SensorEventListener, JoystickView.JoystickListener,
        GamepadButtonView.GamepadButtonListener, ActionButtonsView.ActionButtonsListener,
        DirectionPadView.DirectionPadListener {

    /**
     * Name returned by the profile chooser. It selects either a saved profile's components or a
     * built-in template set, and the POV branch of computeComponentLayoutParams compares it
     * against profile names in resources.
     */
    private String selectedProfile;
    /**
     * True until openProfileChooser runs, so the layout listener launches the chooser only once
     * per activity instance.
     */
    private boolean chooseProfileOnStart;
    /**
     * Set by the first back press and cleared by exitRunnable two seconds later; a back press
     * while it is set leaves the activity.
     */
    private volatile boolean exitPending;
    /**
     * Inverse of the drag touch-mode preference (see updateTouchMode). True places each component
     * directly in gameLayout; false routes them all through one shared MultiTouchLayout. It is
     * passed into every component config, so it must be set before any component is created.
     */
    private boolean toggleTouchMode;
    /**
     * Joysticks whose input mode is ACCELEROMETER or MIXED. onSensorChanged feeds each of them,
     * and registerSensorListener listens to the sensor only when this list is non-empty.
     */
    private final List tiltJoysticks;

    private RelativeLayout gameLayout;
    /**
     * Created on the first call to addGamepadView and reused for every later component; stays null
     * while toggleTouchMode is true.
     */
    private MultiTouchLayout gamepadView;
    private Toast exitToast;
    /**
     * Posted with a 2000 ms delay by onBackPressed to end the double-press window.
     */
    private final Runnable exitRunnable;
    /**
     * Bound in the constructor; cancelExitTimer removes the pending reset from it and then drops
     * it.
     */
    private Handler uiHandler;
    /**
     * Enum values indexed by ordinal, so a request code sent as an ActivityResult ordinal maps
     * back to its constant in onActivityResult.
     */
    private ActivityResult[] activityResults;
    private PreferenceManager preferences;
    /**
     * Receives messages from the connection objects; see ConnectionLostHandler.
     */
    private final ConnectionLostHandler connectionHandler;
    /**
     * Created in onCreate from the connection-type preference and used by every listener callback,
     * which expect it to be non-null.
     */
    private GamepadConnection connection;

    /**
     * Stays null unless registerSensorListener found an accelerometer and at least one tilt
     * joystick; onResume and onStop skip sensor work while it is null.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Filtered tilt state for the main stick. It starts null and is replaced by each lowPassFilter
     * result, so its history is kept apart from secondAccelValues.
     */
    private float[] accelValues;
    private float[] secondAccelValues;

    /**
     * Read once in onCreate and used to scale the shoulder button drawable size.
     */
    private int smallestScreenWidthDp;
    /**
     * Hides the status and navigation bars and lays content out behind them; the sticky immersive
     * flag lets a swipe show the bars briefly without leaving fullscreen. Applied in onCreate and
     * again whenever the window regains focus.
     */
    @SuppressLint("InlinedApi")
    private final int fullscreenFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Builds the objects that the lifecycle callbacks rely on: the handler bound to the
     * constructing thread's looper, the one-shot layout listener, the connection handler and the
     * exit runnable.
     */
    public GamepadActivity() {
        this.chooseProfileOnStart = true;
        this.toggleTouchMode = true;
        this.exitPending = false;
        this.uiHandler = new Handler();
        this.tiltJoysticks = new ArrayList();
        // Waits for the first layout pass, so the template views already have real positions by
        // the time the chooser returns and computeComponentLayoutParams reads their getX/getY.
        this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removed at once so later layout passes, such as those triggered by adding
                // component views, do not open the chooser again.
                gameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (chooseProfileOnStart) {
                    openProfileChooser();
                }
            }
        };
        // Built here, before onCreate calls createConnection, because that method hands this
        // handler to the connection.
        this.connectionHandler = new ConnectionLostHandler(this);

        // Only clears exitPending; the toast is left to expire on its own.
        exitRunnable = () -> GamepadActivity.this.resetExitPending();
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Intercepts keys at dispatch time, before focused views see them; every key other than the
     * two volume keys goes through the normal dispatch unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Volume keys are consumed for every action, so the system volume never changes while
            // the gamepad is shown. Key auto-repeat delivers repeated ACTION_DOWN events, and each
            // one sends another press. The keys send the ids of the on-screen volume buttons of the
            // same type: right (up) 12, left (down) 11.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    onButtonPressed(GamepadButtonType.SOFTWARE_VOLUME_BUTTON_RIGHT, 12);
                } else if (action == KeyEvent.ACTION_UP) {
                    onButtonReleased(GamepadButtonType.SOFTWARE_VOLUME_BUTTON_RIGHT, 12);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    onButtonPressed(GamepadButtonType.SOFTWARE_VOLUME_BUTTON_LEFT, 11);
                } else if (action == KeyEvent.ACTION_UP) {
                    onButtonReleased(GamepadButtonType.SOFTWARE_VOLUME_BUTTON_LEFT, 11);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * No action is needed on accuracy changes; tilt handling only uses the values delivered to
     * onSensorChanged.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The request code is used as an index into activityResults, so it must be an ActivityResult
     * ordinal, as openProfileChooser sends. Only CHOOSE_PROFILE results do anything; other
     * constants fall to the empty default.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (activityResults[requestCode]) {
            case CHOOSE_PROFILE:
                // Cancelling the chooser closes the gamepad too, since there is nothing to lay out
                // without a profile.
                if (resultCode == Activity.RESULT_OK) {
                    selectedProfile = data.getStringExtra(IntentMsg.SELECTED_PROFILE.toString());
                    // A name found in the saved profile list is rebuilt from its stored component
                    // geometry; any other name is treated as a built-in profile and laid out from
                    // templates.
                    if (preferences.profileNameModel.getProfileNameList().contains(selectedProfile)) {
                        try {
                            List profileComponentsList = preferences.loadProfilePreferences(selectedProfile);
                            addComponentsFromProfile(profileComponentsList);
                        } catch (Exception caught) {
                            showErrorDialog();
                        }
                    } else {
                        addDefaultComponents();
                    }
                    // Runs after the components exist, because it checks tiltJoysticks, which
                    // createComponent fills.
                    registerSensorListener();
                } else {
                    finish();
                }
                break;

            default:
                // Nothing to do
        }
    }

    /**
     * Two presses within 2000 ms leave the activity. Example: a press at 0 ms sets exitPending and
     * posts the reset for 2000 ms; a second press at 1500 ms cancels that reset, hides the toast
     * and lets the default back handling finish; a second press at 2500 ms instead finds the flag
     * already cleared and starts a new window.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            // Removes the pending reset so it cannot run after the activity starts finishing.
            cancelExitTimer();
            exitToast.cancel();
            super.onBackPressed();
        } else {
            exitPending = true;
            this.exitToast = Toast.makeText(this, getString(R.string.exit_hint), Toast.LENGTH_SHORT);
            this.exitToast.show();
            this.uiHandler.postDelayed(exitRunnable, 2000);
        }
    }

    /**
     * Order matters here: preferences must be loaded before createConnection, updateTouchMode,
     * applyOrientation and applyBatterySaverBackground read them, and gameLayout must be found
     * before the layout listener is attached. No components are created here; that waits for the
     * chooser result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamepad);
        activityResults = ActivityResult.values();
        preferences = PreferenceManager.getInstance(getApplicationContext());
        // The connection exists before any component is created, so callbacks from the views have
        // a target.
        connection = createConnection();

        smallestScreenWidthDp = this.getResources().getConfiguration().smallestScreenWidthDp;
        gameLayout = (RelativeLayout) findViewById(R.id.gamepad_layout);
        getWindow().getDecorView().setSystemUiVisibility(fullscreenFlags);

        // Fires after the first layout and opens the profile chooser.
        gameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);

        // Must run before components are built, as createComponent and addComponentView read
        // toggleTouchMode.
        updateTouchMode();
        applyOrientation();
        applyBatterySaverBackground();
    }

    @Override
    protected void onDestroy() {
        cancelExitTimer();
        super.onDestroy();
    }

    /**
     * Re-registers the accelerometer that onStop unregistered, with the same rate rule as
     * registerSensorListener: SENSOR_DELAY_GAME, or SENSOR_DELAY_NORMAL with battery saver on.
     * Nothing happens while sensorManager is null.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (sensorManager != null) {
            int speed = SensorManager.SENSOR_DELAY_GAME;
            if (preferences.batterySaverModel.getBatterySaverOn()) {
                speed = SensorManager.SENSOR_DELAY_NORMAL;
            }
            sensorManager.registerListener(this, this.accelerometer, speed);
        }
    }

    /**
     * Runs for each accelerometer reading. Every tilt joystick gets the reading remapped for the
     * current display rotation, smoothed with its own filter state, and passed to onTilt as x and
     * y. Any joystick that is not the main one uses the second stick's preference and state.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // Rotation is read on every reading, so switching between landscape and reverse landscape
        // is picked up without re-registering the sensor.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (wm != null) {

            int screenRotation = wm.getDefaultDisplay().getRotation();
            /* use joystick instances to calculate movement according the instance settings (inverted etc.) */
            for (Iterator it = this.tiltJoysticks.iterator(); it.hasNext();) {
                // The cast holds because createComponent only ever adds joystick views to
                // tiltJoysticks.
                JoystickView joystick = (JoystickView) it.next();

                // Passes a clone, so whatever adjustForRotation does to its input cannot alter
                // event.values, which later loop iterations read again.
                float[] values = DisplayUtil.adjustForRotation(screenRotation, event.values.clone());
                // Objects.equals also accepts a null joystick type, which then takes the
                // second-stick path.
                if (Objects.equals(joystick.getJoystickType(), JoystickType.MAIN_JOYSTICK)) {

                    int accelLowPassValue = preferences.mainAnalogStickModel.getAccelLowPassValue();
                    // alpha represents the smoothing factor for the low pass filter (values between 0-1)
                    float alpha = 0.6f;
                    // Preference values 1 to 10 map to alpha 0.1 to 1.0; for example 3 gives 0.3
                    // (as a float, about 0.3). A value of 0 or anything out of range keeps the
                    // default 0.6.
                    if (accelLowPassValue >= 1 && accelLowPassValue <= 10) {
                        alpha = accelLowPassValue * 0.1f;
                    }
                    // The returned array is stored and fed back on the next reading; that array is
                    // the main stick's filter history.
                    accelValues = DisplayUtil.lowPassFilter(values, accelValues, alpha);
                    joystick.onTilt(accelValues[0], accelValues[1]);

                } else {

                    int accelLowPassValue = preferences.secondAnalogStickModel.getAccelLowPassValue();
                    // alpha represents the smoothing factor for the low pass filter (values between 0-1)
                    float alpha = 0.6f;
                    if (accelLowPassValue >= 1 && accelLowPassValue <= 10) {
                        alpha = accelLowPassValue * 0.1f;
                    }
                    // Same filtering as the main stick, but with separate history, so two tilt
                    // sticks do not smooth each other's values.
                    secondAccelValues = DisplayUtil.lowPassFilter(values, secondAccelValues, alpha);
                    joystick.onTilt(secondAccelValues[0], secondAccelValues[1]);

                }
            }
        }
    }

    /**
     * Stops sensor delivery while the activity is not visible; onResume registers again.
     */
    @Override
    protected void onStop() {
        // Unregister the listener
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onStop();
    }

    /**
     * Re-applies the fullscreen flags each time focus returns, for example after the profile
     * chooser or the error dialog.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(fullscreenFlags);
        }
    }

    /**
     * Only the numeric id reaches the connection; the button type is not sent. dispatchKeyEvent
     * also calls this for the hardware volume keys.
     */
    @Override
    public void onButtonPressed(GamepadButtonType type, int button) {
        this.connection.sendButtonPressed(button);
    }

    /**
     * Direction pad release: sends a POV release with no direction.
     */
    @Override
    public void onReleased() {
        this.connection.sendPovReleased();
    }

    /**
     * Direction pad press, with the direction value chosen by the pad view.
     */
    @Override
    public void onPressed(int pov) {
        this.connection.sendPovPressed(pov);
    }

    /**
     * Stick position as computed by the joystick view, tagged with the stick that moved.
     */
    @Override
    public void onMove(JoystickType type, int x, int y) {
        this.connection.sendJoystickMove(type, x, y);
    }

    /**
     * Action button press: sent as the same message as any other button press, keyed only by id.
     */
    @Override
    public void onActionButtonPressed(int button) {
        this.connection.sendButtonPressed(button);
    }

    /**
     * Counterpart of onButtonPressed, also used for the hardware volume keys.
     */
    @Override
    public void onButtonReleased(GamepadButtonType type, int button) {
        this.connection.sendButtonReleased(button);
    }

    /**
     * Stick release, tagged with the stick type.
     */
    @Override
    public void onRelease(JoystickType type) {
        this.connection.sendJoystickReleased(type);
    }

    /**
     * Action button release, sent like any other button release.
     */
    @Override
    public void onReleased(int button) {
        this.connection.sendButtonReleased(button);
    }

    /**
     * Each stored model carries both the component type and its saved size and margins: the type
     * picks the view, and createLayoutParams turns the geometry into layout params. The list must
     * hold only GamepadComponentProfileModel items, and types that createComponent does not handle
     * are skipped.
     */
    private void addComponentsFromProfile(List profileComponentsList) {
        // translate model to view and add them to layout
        for (Iterator it = profileComponentsList.iterator(); it.hasNext();) {
            GamepadComponentProfileModel model = (GamepadComponentProfileModel) it.next();
            RelativeLayout.LayoutParams layoutParams = createLayoutParams(model);
            GamepadComponentType type = model.getGamepadComponentType();
            View component = createComponent(type, layoutParams);
            if (component != null) {
                this.addComponentView(component);
            }
        }
    }

    /**
     * Places a component according to toggleTouchMode: directly in gameLayout, or as a touch
     * target of the shared MultiTouchLayout. A null component is ignored.
     */
    private void addComponentView(View component) {
        if (component != null) {
            if (this.toggleTouchMode) {
                addViewToLayout(component);
            } else {
                addGamepadView(component);
            }
        }
    }

    /**
     * Builds a built-in profile. ProfileStore supplies the component types for the profile name,
     * and each one is positioned from its matching template view in the layout. With no selected
     * profile, nothing is added.
     */
    private void addDefaultComponents() {
        if (this.selectedProfile != null) {
            List components = ProfileStore.getComponentTypes(this.selectedProfile);
            for (Iterator it = components.iterator(); it.hasNext();) {
                GamepadComponentType type = (GamepadComponentType) it.next();
                RelativeLayout.LayoutParams layoutParams = computeComponentLayoutParams(type);
                final View component = createComponent(type, layoutParams);
                if (component != null) {
                    this.addComponentView(component);
                }
            }
        }
    }

    /**
     * Every component passed here must implement MultiTouchLayout.PointerTarget, or the cast
     * fails. Joysticks and direction pads are flagged as stick components; buttons are not.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addGamepadView(View component) {

        boolean isStickComponent = false;
        // Created once, sized to fill its parent, and added to gameLayout; every later component
        // is registered with the same instance.
        if (gamepadView == null) {
            gamepadView = new MultiTouchLayout(this, this.preferences.touchModel.getToggleTouchMode());
            gamepadView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            this.gameLayout.addView(gamepadView);
        }

        if (component instanceof JoystickView || component instanceof DirectionPadView) {
            isStickComponent = true;
        }

        gamepadView.addTouchTarget((MultiTouchLayout.PointerTarget) component, isStickComponent);
    }

    private void addViewToLayout(View view) {
        this.gameLayout.addView(view);
    }

    /**
     * With battery saver on the background becomes black; otherwise the layout's own background
     * stays.
     */
    private void applyBatterySaverBackground() {
        if (preferences.batterySaverModel.getBatterySaverOn()) {
            gameLayout.setBackgroundColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Any orientation preference other than STANDARD_LANDSCAPE selects reverse landscape, so the
     * screen is landscape in both branches.
     */
    private void applyOrientation() {
        if (!preferences.orientationModel.getOrientationType().equals(OrientationType.STANDARD_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Maps a component type to a configured view, registers this activity as its listener and
     * applies the given layout params. Fixed button ids: shoulder left 5, right 6, menu 7, start
     * 8, trigger left 9, right 10, volume left 11, right 12; the POV and action button views
     * supply their own values. Returns null for any type not handled here, and callers skip it.
     */
    private View createComponent(GamepadComponentType type, RelativeLayout.LayoutParams layoutParams) {

        View view;

        if (type == GamepadComponentType.JOYSTICK_MAIN) {

            AnalogStickPreferenceModel mainAnalogStickModel = preferences.mainAnalogStickModel;

            // accelFactor is 0 when high accuracy is on; otherwise it is 10, lowered to 5 when the
            // connection is a WifiConnection. For example, a Bluetooth link without high accuracy
            // gives 10.
            float accelFactor = 0.0f;
            if (!mainAnalogStickModel.getHighAccuracy()) {
                accelFactor = 10.0f;
                if (connection instanceof WifiConnection) {
                    accelFactor = 5.0f;
                }
            }
            JoystickView jsMain = new JoystickView(this, new JoystickView.JoystickConfig(mainAnalogStickModel.getInputMode(),
                    JoystickType.MAIN_JOYSTICK, mainAnalogStickModel.getAutoReturnToCenter(), mainAnalogStickModel.isXAxisInverted(),
                    mainAnalogStickModel.isYAxisInverted(), mainAnalogStickModel.isProcessTouchX(),
                    mainAnalogStickModel.isProcessTouchY(), mainAnalogStickModel.isProcessAccelX(),
                    mainAnalogStickModel.isProcessAccelY(), this.toggleTouchMode, mainAnalogStickModel.getAccelSensitivity(),
                    mainAnalogStickModel.getAccelThresholdValue(), mainAnalogStickModel.getVibration(), accelFactor,
                    mainAnalogStickModel.getSlowlyReturnToCenter()));

            view = jsMain;
            view.setLayoutParams(layoutParams);
            jsMain.setListener(this);
            // Only sticks that use the accelerometer join tiltJoysticks, so a touch-only stick
            // gets no onTilt calls from onSensorChanged.
            if (mainAnalogStickModel.getInputMode() == InputMode.ACCELEROMETER || mainAnalogStickModel.getInputMode() == InputMode.MIXED) {
                this.tiltJoysticks.add(jsMain);
            }

        } else if (type == GamepadComponentType.JOYSTICK_SECOND) {

            AnalogStickPreferenceModel secondAnalogStickModel = preferences.secondAnalogStickModel;

            // Same accelFactor rule as the main stick, applied to the second stick's preferences.
            float accelFactor = 0.0f;
            if (!secondAnalogStickModel.getHighAccuracy()) {
                accelFactor = 10.0f;
                if (connection instanceof WifiConnection) {
                    accelFactor = 5.0f;
                }
            }

            JoystickView jsSecond = new JoystickView(this, new JoystickView.JoystickConfig(secondAnalogStickModel.getInputMode(),
                    JoystickType.SECOND_JOYSTICK, secondAnalogStickModel.getAutoReturnToCenter(), secondAnalogStickModel.isXAxisInverted(),
                    secondAnalogStickModel.isYAxisInverted(), secondAnalogStickModel.isProcessTouchX(),
                    secondAnalogStickModel.isProcessTouchY(), secondAnalogStickModel.isProcessAccelX(),
                    secondAnalogStickModel.isProcessAccelY(), this.toggleTouchMode, secondAnalogStickModel.getAccelSensitivity(),
                    secondAnalogStickModel.getAccelThresholdValue(), secondAnalogStickModel.getVibration(), accelFactor,
                    secondAnalogStickModel.getSlowlyReturnToCenter()));

            view = jsSecond;
            view.setLayoutParams(layoutParams);
            jsSecond.setListener(this);

            if (secondAnalogStickModel.getInputMode() == InputMode.ACCELEROMETER || secondAnalogStickModel.getInputMode() == InputMode.MIXED) {
                this.tiltJoysticks.add(jsSecond);
            }

        } else if (type == GamepadComponentType.POV) {

            // The eight-direction setting comes from the digital pad preference; the layout params
            // are applied at the end of the method, as in the branches that do not set them here.
            DigitalPadModel digitalPadModel = preferences.digitalPadModel;

            DirectionPadView directionPadView = new DirectionPadView(this, new DirectionPadView.DirectionPadConfig(digitalPadModel.getEightDirections(),
                    this.toggleTouchMode, digitalPadModel.getVibrateOnUp(), digitalPadModel.getVibrateOnDown()));

            view = directionPadView;
            directionPadView.setListener(this);

        } else if (type == GamepadComponentType.MENU_BUTTON) {

            MenuButtonModel menuButtonModel = preferences.menuButtonModel;

            GamepadButtonView menuButton = new GamepadButtonView(this, new GamepadButtonView.GamepadButtonConfig(7, GamepadButtonType.MENU_BUTTON,
                    this.preferences.touchModel.getToggleTouchMode(), this.toggleTouchMode, menuButtonModel.getVibrateOnUp(), menuButtonModel.getVibrateOnDown()));

            view = menuButton;
            menuButton.setBackgroundResource(R.drawable.menu_button);
            menuButton.addListener(this);

        } else if (type == GamepadComponentType.START_BUTTON) {

            // The start button reads its vibration settings from the same menu button model as the
            // menu button.
            MenuButtonModel menuButtonModel = preferences.menuButtonModel;

            GamepadButtonView startButton = new GamepadButtonView(this, new GamepadButtonView.GamepadButtonConfig(8, GamepadButtonType.START_BUTTON,
                    this.preferences.touchModel.getToggleTouchMode(), this.toggleTouchMode, menuButtonModel.getVibrateOnUp(), menuButtonModel.getVibrateOnDown()));

            view = startButton;
            startButton.setBackgroundResource(R.drawable.start_button);
            startButton.addListener(this);

        } else if (type == GamepadComponentType.TRIGGER_BUTTON_LEFT) {

            TriggerButtonModel triggerButtonModel = preferences.triggerButtonModel;

            GamepadButtonView triggerButtonLeft = new GamepadButtonView(this, new GamepadButtonView.GamepadButtonConfig(9, GamepadButtonType.TRIGGER_BUTTON_LEFT,
                    this.preferences.touchModel.getToggleTouchMode(), this.toggleTouchMode, triggerButtonModel.getVibrateOnUp(), triggerButtonModel.getVibrateOnDown()));

            view = triggerButtonLeft;
            triggerButtonLeft.setBackgroundResource(R.drawable.trigger_button_left);
            triggerButtonLeft.addListener(this);

        } else if (type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {

            TriggerButtonModel triggerButtonModel = preferences.triggerButtonModel;

            GamepadButtonView triggerButtonRight = new GamepadButtonView(this, new GamepadButtonView.GamepadButtonConfig(10, GamepadButtonType.TRIGGER_BUTTON_RIGHT,
                    this.preferences.touchModel.getToggleTouchMode(), this.toggleTouchMode, triggerButtonModel.getVibrateOnUp(), triggerButtonModel.getVibrateOnDown()));

            view = triggerButtonRight;
            triggerButtonRight.setBackgroundResource(R.drawable.trigger_button_right);
            triggerButtonRight.addListener(this);

        } else if (type == GamepadComponentType.ACTION_BUTTONS_SIX) {

            ActionButtonModel actionButtonModel = preferences.actionButtonModel;

            // The four action-button branches differ only in the ActionButtonLayoutType they pass;
            // all of them read the same action button preferences.
            ActionButtonsView actionButtonsView = new ActionButtonsView(this, new ActionButtonsView.ActionButtonsConfig(ActionButtonLayoutType.SIX_BUTTON_LAYOUT,
                    actionButtonModel.getTouchOptimization(), this.toggleTouchMode, actionButtonModel.getVibrateOnUp(),
                    actionButtonModel.getVibrateOnDown(), this.preferences.touchModel.getToggleTouchMode()));

            view = actionButtonsView;
            actionButtonsView.setListener(this);

        } else if (type == GamepadComponentType.ACTION_BUTTONS_FOUR) {

            ActionButtonModel actionButtonModel = preferences.actionButtonModel;

            ActionButtonsView actionButtonsView = new ActionButtonsView(this, new ActionButtonsView.ActionButtonsConfig(ActionButtonLayoutType.FOUR_BUTTONS_LAYOUT,
                    actionButtonModel.getTouchOptimization(), this.toggleTouchMode, actionButtonModel.getVibrateOnUp(),
                    actionButtonModel.getVibrateOnDown(), this.preferences.touchModel.getToggleTouchMode()));

            view = actionButtonsView;
            actionButtonsView.setListener(this);

        } else if (type == GamepadComponentType.ACTION_BUTTONS_TWO) {

            ActionButtonModel actionButtonModel = preferences.actionButtonModel;

            ActionButtonsView actionButtonsView = new ActionButtonsView(this, new ActionButtonsView.ActionButtonsConfig(ActionButtonLayoutType.TWO_BUTTONS_LAYOUT,
                    actionButtonModel.getTouchOptimization(), this.toggleTouchMode, actionButtonModel.getVibrateOnUp(),
                    actionButtonModel.getVibrateOnDown(), this.preferences.touchModel.getToggleTouchMode()));

            view = actionButtonsView;
            actionButtonsView.setListener(this);

        } else if (type == GamepadComponentType.ACTION_BUTTONS_ONE) {

            ActionButtonModel actionButtonModel = preferences.actionButtonModel;

            ActionButtonsView actionButtonsView = new ActionButtonsView(this, new ActionButtonsView.ActionButtonsConfig(ActionButtonLayoutType.ONE_BUTTON_LAYOUT,
                    actionButtonModel.getTouchOptimization(), this.toggleTouchMode, actionButtonModel.getVibrateOnUp(),
                    actionButtonModel.getVibrateOnDown(), this.preferences.touchModel.getToggleTouchMode()));

            view = actionButtonsView;
            actionButtonsView.setListener(this);

        } else if (type == GamepadComponentType.SHOULDER_BUTTON_LEFT) {

            ShoulderButtonModel shoulderButtonModel = preferences.shoulderButtonModel;

            GamepadButtonView shoulderButton = new GamepadButtonView(this, new GamepadButtonView.GamepadButtonConfig(5, GamepadButtonType.SHOULDER_BUTTON_LEFT,
                    this.preferences.touchModel.getToggleTouchMode(), this.toggleTouchMode, shoulderButtonModel.getVibrateOnUp(), shoulderButtonModel.getVibrateOnDown()));

            view = shoulderButton;
            shoulderButton.setBackgroundResource(R.drawable.shoulder_button_left);
            shoulderButton.addListener(this);

        } else if (type == GamepadComponentType.SHOULDER_BUTTON_RIGHT) {

            ShoulderButtonModel shoulderButtonModel = preferences.shoulderButtonModel;

            GamepadButtonView shoulderButton = new GamepadButtonView(this, new GamepadButtonView.GamepadButtonConfig(6, GamepadButtonType.SHOULDER_BUTTON_RIGHT,
                    this.preferences.touchModel.getToggleTouchMode(), this.toggleTouchMode, shoulderButtonModel.getVibrateOnUp(), shoulderButtonModel.getVibrateOnDown()));

            view = shoulderButton;
            shoulderButton.setBackgroundResource(R.drawable.shoulder_button_right);
            shoulderButton.addListener(this);

        } else if (type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_LEFT) {

            VolumeButtonModel volumeButtonModel = preferences.volumeButtonModel;

            GamepadButtonView volumeButton = new GamepadButtonView(this, new GamepadButtonView.GamepadButtonConfig(11, GamepadButtonType.SOFTWARE_VOLUME_BUTTON_LEFT,
                    this.preferences.touchModel.getToggleTouchMode(), this.toggleTouchMode, volumeButtonModel.getVibrateOnUp(), volumeButtonModel.getVibrateOnDown()));

            view = volumeButton;
            volumeButton.setBackgroundResource(R.drawable.software_volume_button_left);
            volumeButton.addListener(this);

        } else if (type == GamepadComponentType.SOFTWARE_VOLUME_BUTTON_RIGHT) {

            VolumeButtonModel volumeButtonModel = preferences.volumeButtonModel;

            GamepadButtonView volumeButton = new GamepadButtonView(this, new GamepadButtonView.GamepadButtonConfig(12, GamepadButtonType.SOFTWARE_VOLUME_BUTTON_RIGHT,
                    this.preferences.touchModel.getToggleTouchMode(), this.toggleTouchMode, volumeButtonModel.getVibrateOnUp(), volumeButtonModel.getVibrateOnDown()));

            view = volumeButton;
            volumeButton.setBackgroundResource(R.drawable.software_volume_button_right);
            volumeButton.addListener(this);

        } else {
            return null;
        }

        // Applies the layout params to every created view, including the joysticks that already
        // received them above.
        view.setLayoutParams(layoutParams);
        return view;
    }

    /**
     * The dialog cannot be cancelled, so only its OK button dismisses it; after dismissal the
     * activity stays open with whatever components were built.
     */
    private void showErrorDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // Add the buttons
        dialogBuilder.setMessage(getResources().getString(R.string.dialog_message_error))
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    cancelDialog(dialog, which);
                });

        // Create the AlertDialog
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /* weak reference so the handler does not keep the activity alive */
    private static class ConnectionLostHandler extends Handler {
        /**
         * Held weakly; when the reference has been cleared, handleMessage does nothing.
         */
        private final WeakReference activityRef;

        public ConnectionLostHandler(GamepadActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        /**
         * On a CONNECTION_LOST message, closes the profile chooser if it is still open (matched by
         * its request code), sets RESULT_OK for any caller and finishes the activity. Other
         * message kinds, and messages that arrive after the activity has been collected, are
         * ignored.
         */
        @Override
        public void handleMessage(Message msg) {
            Activity activity = (GamepadActivity) this.activityRef.get();
            if (activity != null && msg.what == HandlerMsg.CONNECTION_LOST.ordinal()) {
                activity.finishActivity(ActivityResult.CHOOSE_PROFILE.ordinal());
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * Picks the connection class from the connection-type preference and passes it
     * connectionHandler, so a lost link can finish this activity, together with the application
     * context.
     */
    private GamepadConnection createConnection() {
        ConnectionType connectionType = preferences.connectModel.getConnectionType();
        // Any type not matched, including one added later, falls back to WiFi.
        switch(connectionType) {
            case WiFi:
                return WifiConnection.getInstance(this.connectionHandler, getApplicationContext());
            case BLUETOOTH:
                return BluetoothConnection.getInstance(this.connectionHandler, getApplicationContext());
            default:
                return WifiConnection.getInstance(this.connectionHandler, getApplicationContext());
        }
    }

    /**
     * Turns a saved profile model into absolute layout params: width and height as stored, left
     * and top margins as the position. Menu, start and trigger buttons are resized by
     * DisplayUtil.scaleButtonSize and re-centred inside their saved box.
     */
    private RelativeLayout.LayoutParams createLayoutParams(GamepadComponentProfileModel profileModel) {

        GamepadComponentType type = profileModel.getGamepadComponentType();

        int finalWidth = profileModel.getWidth();
        int finalHeight = profileModel.getHeight();
        int finalMarginLeft = profileModel.getMarginLeft();
        int finalMarginTop = profileModel.getMarginTop();

        RelativeLayout.LayoutParams componentParams;
        if (type == GamepadComponentType.MENU_BUTTON || type == GamepadComponentType.START_BUTTON ||
                type == GamepadComponentType.TRIGGER_BUTTON_LEFT || type == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {

                finalWidth = (int) DisplayUtil.scaleButtonSize(profileModel.getWidth());
                finalHeight = (int) DisplayUtil.scaleButtonSize(profileModel.getHeight());
                // Shifts by half the size difference to keep the centre. Example: saved left 200
                // with width 100 scaled to 80 gives 200 + (50 - 40) = 210; a scale that enlarges
                // the button gives a negative shift.
                finalMarginLeft = (int) (profileModel.getMarginLeft() +
                        (profileModel.getWidth() / 2.0f - finalWidth / 2.0f));
                finalMarginTop = (int) (profileModel.getMarginTop() +
                        (profileModel.getHeight() / 2.0f - finalHeight / 2.0f));
        }

        componentParams = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
        componentParams.setMargins(finalMarginLeft, finalMarginTop, 0, 0);

        return componentParams;
    }

    /**
     * Derives size and position for a built-in profile component from a template view in the
     * activity layout: width and height come from the template's layout params, and the left and
     * top margins from its current getX/getY. Those positions are only meaningful after layout,
     * which this method gets by running from the chooser result that follows the first layout
     * pass. Types without their own branch use the main joystick template.
     */
    private RelativeLayout.LayoutParams computeComponentLayoutParams(GamepadComponentType gamepadComponentType) {

        RelativeLayout.LayoutParams layoutParamsSrc;
        View src;
        if (gamepadComponentType == GamepadComponentType.JOYSTICK_MAIN) {

            src = findViewById(R.id.toggle_joystick);
            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_joystick).getLayoutParams();

        } else if (gamepadComponentType == GamepadComponentType.JOYSTICK_SECOND) {

            src = findViewById(R.id.toggle_second_joystick);
            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_second_joystick).getLayoutParams();

        } else if (gamepadComponentType == GamepadComponentType.POV) {

            // Xbox and dpad profiles use the eight-direction pad template, and every other profile
            // uses the plain pad template. Whether the pad really has eight directions is set
            // separately by the digital pad preference in createComponent.
            if (this.selectedProfile.equals(getResources().getString(R.string.preference_profile_xbox)) || this.selectedProfile.equals(
                    getResources().getString(R.string.preference_profile_dpad))) {

                src = findViewById(R.id.toggle_digital_pad_8);
                layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_digital_pad_8)
                        .getLayoutParams();

            } else {

                src = findViewById(R.id.toggle_digital_pad);
                layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_digital_pad)
                        .getLayoutParams();
            }

        } else if (gamepadComponentType == GamepadComponentType.MENU_BUTTON) {

            src = findViewById(R.id.toggle_menu);

            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_menu).getLayoutParams();

            // create a new view and set adjusted params and layout position according to original view
            View dest = new View(this);

            // The copy leaves the template's params untouched while its width and height are
            // replaced by the scaled size; dest is a detached view that only carries the computed
            // X and Y to the final margin step.
            RelativeLayout.LayoutParams layoutParamsDest = new RelativeLayout.LayoutParams(layoutParamsSrc);

            layoutParamsDest.width = (int) DisplayUtil.scaleButtonSize(layoutParamsDest.width);
            layoutParamsDest.height = (int) DisplayUtil.scaleButtonSize(layoutParamsDest.height);

            // Centres the scaled button on the template. Example: a template at x 300 and 120 px
            // wide, scaled to 90, gives 300 + (60 - 45) = 315.
            float left = src.getX() + ((float) src.getWidth() / 2.0f - layoutParamsDest.width / 2.0f);
            float top = src.getY() + ((float) src.getHeight() / 2.0f - layoutParamsDest.height / 2.0f);

            dest.setX(left);
            dest.setY(top);

            layoutParamsSrc = layoutParamsDest;
            src = dest;

        } else if (gamepadComponentType == GamepadComponentType.START_BUTTON) {

            src = findViewById(R.id.toggle_start);

            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_start).getLayoutParams();

            // create a new view and set adjusted params and layout position according to original view
            View dest = new View(this);

            RelativeLayout.LayoutParams layoutParamsDest = new RelativeLayout.LayoutParams(layoutParamsSrc);

            layoutParamsDest.width = (int) DisplayUtil.scaleButtonSize(layoutParamsDest.width);
            layoutParamsDest.height = (int) DisplayUtil.scaleButtonSize(layoutParamsDest.height);

            float left = src.getX() + ((float) src.getWidth() / 2.0f - layoutParamsDest.width / 2.0f);
            float top = src.getY() + ((float) src.getHeight() / 2.0f - layoutParamsDest.height / 2.0f);

            dest.setX(left);
            dest.setY(top);

            layoutParamsSrc = layoutParamsDest;
            src = dest;

        } else if (gamepadComponentType == GamepadComponentType.TRIGGER_BUTTON_LEFT) {

            src = findViewById(R.id.toggle_trigger_left);

            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_trigger_left).getLayoutParams();

            // create a new view and set adjusted params and layout position according to original view
            View dest = new View(this);

            RelativeLayout.LayoutParams layoutParamsDest = new RelativeLayout.LayoutParams(layoutParamsSrc);

            layoutParamsDest.width = (int) DisplayUtil.scaleButtonSize(layoutParamsDest.width);
            layoutParamsDest.height = (int) DisplayUtil.scaleButtonSize(layoutParamsDest.height);

            // Same centring as the menu button, applied to the left trigger template.
            float left = src.getX() + ((float) src.getWidth() / 2.0f - layoutParamsDest.width / 2.0f);
            float top = src.getY() + ((float) src.getHeight() / 2.0f - layoutParamsDest.height / 2.0f);

            dest.setX(left);
            dest.setY(top);

            layoutParamsSrc = layoutParamsDest;
            src = dest;

        } else if (gamepadComponentType == GamepadComponentType.TRIGGER_BUTTON_RIGHT) {

            src = findViewById(R.id.toggle_trigger_right);

            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_trigger_right).getLayoutParams();

            // create a new view and set adjusted params and layout position according to original view
            View dest = new View(this);

            RelativeLayout.LayoutParams layoutParamsDest = new RelativeLayout.LayoutParams(layoutParamsSrc);

            layoutParamsDest.width = (int) DisplayUtil.scaleButtonSize(layoutParamsDest.width);
            layoutParamsDest.height = (int) DisplayUtil.scaleButtonSize(layoutParamsDest.height);

            float left = src.getX() + ((float) src.getWidth() / 2.0f - layoutParamsDest.width / 2.0f);
            float top = src.getY() + ((float) src.getHeight() / 2.0f - layoutParamsDest.height / 2.0f);

            dest.setX(left);
            dest.setY(top);

            layoutParamsSrc = layoutParamsDest;
            src = dest;

        } else if (gamepadComponentType == GamepadComponentType.ACTION_BUTTONS_SIX) {

            // All action button layouts share the bClick template's size and position; the layout
            // type only changes the view built in createComponent.
            src = findViewById(R.id.bClick);
            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.bClick).getLayoutParams();

        } else if (gamepadComponentType == GamepadComponentType.ACTION_BUTTONS_FOUR) {

            src = findViewById(R.id.bClick);
            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.bClick).getLayoutParams();

        } else if (gamepadComponentType == GamepadComponentType.ACTION_BUTTONS_TWO) {

            src = findViewById(R.id.bClick);
            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.bClick).getLayoutParams();

        } else if (gamepadComponentType == GamepadComponentType.ACTION_BUTTONS_ONE) {

            src = findViewById(R.id.bClick);
            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.bClick).getLayoutParams();

        } else if (gamepadComponentType == GamepadComponentType.SHOULDER_BUTTON_LEFT || gamepadComponentType == GamepadComponentType.SHOULDER_BUTTON_RIGHT) {

            // Shoulder size comes from the drawable's intrinsic size times a scale factor for the
            // smallest screen width, not from the template's params.
            Drawable d = ContextCompat.getDrawable(this, R.drawable.shoulder_button);

            src = findViewById(gamepadComponentType == GamepadComponentType.SHOULDER_BUTTON_LEFT ?
                    R.id.toggle_shoulder_left : R.id.toggle_shoulder_right);

            layoutParamsSrc = (RelativeLayout.LayoutParams) src.getLayoutParams();

            // create a new view and set adjusted params and layout position according to original view
            View dest = new View(this);
            dest.setX(src.getX());
            dest.setY(src.getY());

            RelativeLayout.LayoutParams layoutParamsDest = new RelativeLayout.LayoutParams(layoutParamsSrc);

            layoutParamsDest.width = (int) ((float) d.getIntrinsicWidth() * DisplayUtil.getScaleFactor(smallestScreenWidthDp));
            layoutParamsDest.height = (int) ((float) d.getIntrinsicHeight() * DisplayUtil.getScaleFactor(smallestScreenWidthDp));

            // A template away from the left edge is treated as marking the button's right edge, so
            // the button moves left by its new width. Example: a template at x 1000 and a 150 px
            // wide button give x 850, while a template at x 0 stays at 0.
            if (dest.getX() > 0) {
                dest.setX(dest.getX() - layoutParamsDest.width);
            }

            layoutParamsSrc = layoutParamsDest;
            src = dest;

        } else {
            // Fallback for any type without its own branch: the main joystick template's size and
            // position.
            src = findViewById(R.id.toggle_joystick);
            layoutParamsSrc = (RelativeLayout.LayoutParams) findViewById(R.id.toggle_joystick).getLayoutParams();
        }

        // Only the width and height of layoutParamsSrc are used, so any rules or margins in the
        // template params are dropped; the float X and Y are truncated to int margins.
        RelativeLayout.LayoutParams componentParams = new RelativeLayout.LayoutParams(layoutParamsSrc.width, layoutParamsSrc.height);
        componentParams.setMargins((int) src.getX(), (int) src.getY(), 0, 0);

        return componentParams;
    }

    /**
     * Clears chooseProfileOnStart first, then starts the chooser with the CHOOSE_PROFILE ordinal
     * as request code, which onActivityResult maps back through activityResults.
     */
    private void openProfileChooser() {
        this.chooseProfileOnStart = false;
        startActivityForResult(new Intent(this, ChooseProfileActivity.class), ActivityResult.CHOOSE_PROFILE.ordinal());
    }

    /**
     * Starts tilt input only when the device has an accelerometer and at least one tilt joystick
     * exists; otherwise sensorManager stays null, and onResume and onStop skip the sensor. The
     * rate is SENSOR_DELAY_GAME, or SENSOR_DELAY_NORMAL with battery saver on.
     */
    private void registerSensorListener() {

        if (DisplayUtil.hasAccelerometer(this)) {
            if (tiltJoysticks.size() > 0) {
                this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                int speed = SensorManager.SENSOR_DELAY_GAME;
                if (preferences.batterySaverModel.getBatterySaverOn()) {
                    speed = SensorManager.SENSOR_DELAY_NORMAL;
                }
                this.sensorManager.registerListener(this, this.accelerometer, speed);
            }
        }
    }

    /**
     * Removes the pending exit reset and drops the handler. The null check makes a second call,
     * for example from onBackPressed and then onDestroy, do nothing.
     */
    private void cancelExitTimer() {
        if (this.uiHandler != null) {
            this.uiHandler.removeCallbacks(this.exitRunnable);
            this.uiHandler = null;
        }
    }

    private void resetExitPending() {
        exitPending = false;
    }

    /**
     * Drag touch mode on means toggleTouchMode off, which sends components into the shared
     * MultiTouchLayout.
     */
    private void updateTouchMode() {
        this.toggleTouchMode = !this.preferences.touchModel.getDragTouchMode();
    }

    /**
     * Handler for the dialog's OK button: cancels the dialog, whichever button index is passed.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {

        dialog.cancel();
    }
}
