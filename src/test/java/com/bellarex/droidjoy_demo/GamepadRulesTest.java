/*
 * Checks the value rules behind the gamepad's frames. Stick positions map to 1..32768 under the
 * invert, processed-axis and return settings, and the four-way pad splits angles into sectors and
 * ignores its centre. A cancel and drag touch end every finger that is down. A saved profile must
 * take its stored places, and one whose stored value cannot be read must show an error dialog. As
 * in GamepadJobsTest, preferences are set before play and the server's frames are matched exactly.
 */
package com.bellarex.droidjoy_demo;

import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.JOYSTICK_MAIN;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.MENU_BUTTON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.bellarex.droidjoy_demo.component.ActionButtonsView;
import com.bellarex.droidjoy_demo.component.DirectionPadView;
import com.bellarex.droidjoy_demo.component.GamepadButtonView;
import com.bellarex.droidjoy_demo.component.JoystickView;
import com.bellarex.droidjoy_demo.enumeration.InputMode;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import util.DisplayUtil;

/** The rules the gamepad's jobs rest on: stick axes, pad sectors, building saved profiles. */
public class GamepadRulesTest extends GamepadBase {

    @Test
    public void stickAxesScaleAndEachFollowsItsOwnInvertAxisAndReturnSetting() throws Exception {
        prefs.mainAnalogStickModel.setXAxisInverted(true);
        prefs.mainAnalogStickModel.setProcessTouchY(false);
        prefs.mainAnalogStickModel.setAutoReturnToCenter(false);
        prefs.secondAnalogStickModel.setInputMode(InputMode.ACCELEROMETER);
        prefs.secondAnalogStickModel.setYAxisInverted(true);
        openChooser();
        SensorManager sensors = gamepad.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        pick("Game controller");
        play();

        // Half way right (18 of 36 px), inverted (mirrored in 1..32768); then down, an axis not
        // processed; then full left.
        JoystickView main = control(JoystickView.class, stick -> stick.getJoystickType() == JoystickType.MAIN_JOYSTICK);
        // From the centre 16384, half way right gives 24576, mirrored as 1 + 32768 - 24576 = 8193.
        // The move down changes only y, which is not processed, so it sends nothing. Full left is
        // 1, mirrored to 32768. With auto-return off, the lift sends no return or release frame.
        tap(at(main, 0.5f, 0.5f), at(main, 0.65f, 0.5f), at(main, 0.65f, 0.95f), at(main, 0.05f, 0.95f));
        idleFor(300);
        // Tilt on the device's x axis moves the stick's y axis, which Y-invert flips (X-invert did).
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{3, 0, 9.8f}).build());
        assertFrames("stick l 8193 16384", "stick l 32768 16384", "stick r 16384 32768");
    }

    @Test
    public void aCancelReleasesEveryFingerAndAHeldStickFollowsItsFingerOverTheOther() throws Exception {
        prefs.secondAnalogStickModel.setSlowlyReturnToCenter(false);
        play("Game controller");
        ActionButtonsView buttons = control(ActionButtonsView.class);
        float[][] centres = new float[2][];
        for (int k = 0; k < 2; k++) {
            View button = buttons.getChildAt(k);
            centres[k] = at(buttons, (button.getLeft() + button.getRight()) / 2f / buttons.getWidth(),
                    (button.getTop() + button.getBottom()) / 2f / buttons.getHeight());
        }
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, centres[0]);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, centres[0], centres[1]);
        // A cancel with two buttons held releases both, in pointer order.
        touch(MotionEvent.ACTION_CANCEL, centres[0], centres[1]);
        assertFrames("button-press 1", "button-press 2", "button-release 1", "button-release 2");

        // Drag touch: the layer routes the fingers; a cancel ends the stick's and the shoulder's.
        prefs.touchModel.setDragTouchMode(true);
        play("Game controller");
        JoystickView main = control(JoystickView.class, s -> s.getJoystickType() == JoystickType.MAIN_JOYSTICK);
        JoystickView right = control(JoystickView.class, s -> s.getJoystickType() == JoystickType.SECOND_JOYSTICK);
        // The left shoulder, id 5, is the button at x 0.
        float[] shoulder = at(control(GamepadButtonView.class, b -> b.getLeft() == 0), 0.5f, 0.5f);
        touch(MotionEvent.ACTION_DOWN, at(main, 0.5f, 0.5f));
        touch(MotionEvent.ACTION_POINTER_DOWN | second, at(main, 0.5f, 0.5f), shoulder);
        touch(MotionEvent.ACTION_CANCEL, at(main, 0.5f, 0.5f), shoulder);
        idleFor(300);
        // The cancel ends the shoulder before the stick; the stick was pressed at its own centre,
        // so it sends only its release.
        assertFrames("button-press 5", "button-release 5", "stick-release l");
        // The second stick, held, still follows its finger over the main stick (placed before it).
        tap(at(right, 0.5f, 0.5f), at(main, 0.5f, 0.5f));
        // Dragged onto the main stick's centre, far up-left of its own, the second stick saturates
        // at 1 1. It then snaps to the centre, since slow return is off, and releases.
        assertFrames("stick r 1 1", "stick r 16384 16384", "stick-release r");
    }

    @Test
    public void fourWayPadSectorsAndDeadZone() throws Exception {
        prefs.digitalPadModel.setEightDirections(false);
        play("Keyboard");
        DirectionPadView pad = control(DirectionPadView.class);
        // With eight directions off, the pad takes the four-way placeholder's place.
        assertEquals(gamepad.findViewById(R.id.toggle_digital_pad).getLeft(), pad.getLeft());
        // Down spans 45-135, left 135-225, up 225-315; right is the rest.
        tap(polar(pad, 40), polar(pad, 50), polar(pad, 130), polar(pad, 140), polar(pad, 230), polar(pad, 240),
                polar(pad, 320), polar(pad, 330), at(pad, 0.55f, 0.45f));
        // Trace: 40 is right (1), 50 down (2), 130 still down (no frame), 140 left (3), 230 still
        // left, 240 up (0), 320 right (1), 330 still right. The point near the centre falls in the
        // dead zone and releases; lifting there adds nothing.
        assertFrames("pov-press 1", "pov-press 2", "pov-press 3", "pov-press 0", "pov-press 1", "pov-release");
    }

    @Test
    public void savedProfileTakesItsStoredPlacesAndOneThatFailsToLoadShowsTheError() throws Exception {
        saveProfile("Mine", JOYSTICK_MAIN, 300, 100, 150, 150, MENU_BUTTON, 10, 10, 100, 50);
        prefs.createProfile("Broken");
        // Writes a value the loader cannot read under the profile's name straight into the
        // settings, so the profile is listed but fails to load.
        app.getSharedPreferences("DROIDJOY_SETTINGS_V2", Context.MODE_PRIVATE).edit().putString("Broken", "[{").commit();
        playSaved("Mine");
        JoystickView stick = control(JoystickView.class);
        // A stick keeps its stored left, top and width unscaled.
        assertEquals("300,100 150", stick.getLeft() + "," + stick.getTop() + " " + stick.getWidth());
        // Menu, start and triggers are scaled and stay centred on their stored box.
        GamepadButtonView menu = control(GamepadButtonView.class);
        int width = (int) DisplayUtil.scaleButtonSize(100), height = (int) DisplayUtil.scaleButtonSize(50);
        // Worked: the scaled size is centred in the stored 100 x 50 box, so left is 10 + (100 -
        // width) / 2 and top is 10 + (50 - height) / 2.
        assertEquals((10 + (100 - width) / 2) + "," + (10 + (50 - height) / 2) + " " + width,
                menu.getLeft() + "," + menu.getTop() + " " + menu.getWidth());

        play("Broken");
        AlertDialog error = latestDialog();
        assertEquals(text(R.string.dialog_message_error), shadowOf(error).getMessage());
        // The load error shows a dialog but keeps the gamepad open; the positive button only
        // dismisses it.
        assertFalse(gamepad.isFinishing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(error.isShowing());
    }
}
