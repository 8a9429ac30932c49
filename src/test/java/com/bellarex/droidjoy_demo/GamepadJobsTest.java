package com.bellarex.droidjoy_demo;

import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bellarex.droidjoy_demo.component.ActionButtonsView;
import com.bellarex.droidjoy_demo.component.DirectionPadView;
import com.bellarex.droidjoy_demo.component.GamepadButtonView;
import com.bellarex.droidjoy_demo.component.JoystickView;
import com.bellarex.droidjoy_demo.component.MultiTouchLayout;
import com.bellarex.droidjoy_demo.enumeration.InputMode;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.enumeration.OrientationType;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import profile.ProfileStore;

/** Issue 4: the gamepad's jobs, from MainActivity on, read as frames by the PC-server stand-in. */
public class GamepadJobsTest extends GamepadBase {

    /**
     * Finds the built stick of the given type; the Game controller profile builds both a main and
     * a second stick.
     */
    private JoystickView stick(JoystickType type) {
        return control(JoystickView.class, stick -> stick.getJoystickType() == type);
    }

    /**
     * Left and top are compared as one "left,top" string, so a failure shows both coordinates; the
     * placeholder id names the view whose place the built control must take.
     */
    private void assertPlaced(View control, int placeholder) {
        View place = gamepad.findViewById(placeholder);
        assertEquals(place.getLeft() + "," + place.getTop(), control.getLeft() + "," + control.getTop());
    }

    @Test
    public void chooserListsTheProfilesAndTheGamepadBuildsTheBuiltInPick() throws Exception {
        saveProfile("Mine", MENU_BUTTON, 10, 10, 80, 40);
        openChooser();
        ListView list = chooser.findViewById(R.id.create_detailed_profile_list);
        List<String> entries = new ArrayList<>();
        for (int k = 0; k < list.getCount(); k++) {
            entries.add((String) list.getItemAtPosition(k));
        }
        // Locked entries carry a newline and the locked label after their name, so the label is
        // stripped before a name is looked up.
        String locked = "\n" + text(R.string.lbl_locked);
        assertEquals(Arrays.asList("Pro controller" + locked, "Action pack" + locked, "12 buttons", "Dance pad",
                "Mouse", "Keyboard", "Game controller", "Mine"), entries);
        // The first seven entries are the built-in profiles, each of which must name at least one
        // component; the saved "Mine" comes last.
        for (String entry : entries.subList(0, 7)) {
            assertFalse(entry, ProfileStore.getComponentTypes(entry.replace(locked, "")).isEmpty());
        }
        // Leaving the chooser with back returns no pick, and the gamepad then finishes instead of
        // building controls.
        chooser.onBackPressed();
        returnResult(chooser, gamepad);
        assertTrue(gamepad.isFinishing());

        play("Game controller");
        assertPlaced(stick(JoystickType.MAIN_JOYSTICK), R.id.toggle_joystick);
        assertPlaced(stick(JoystickType.SECOND_JOYSTICK), R.id.toggle_second_joystick);
        assertPlaced(control(DirectionPadView.class), R.id.toggle_digital_pad_8);
        assertPlaced(control(ActionButtonsView.class), R.id.bClick);
        assertEquals(4, control(ActionButtonsView.class).getChildCount());
        // The left shoulder is the only button at x 0; the top button beyond x 500 must end at
        // 640, the right edge of the w640dp screen set in the base.
        assertPlaced(control(GamepadButtonView.class, b -> b.getLeft() == 0), R.id.toggle_shoulder_left);
        assertEquals(640, control(GamepadButtonView.class, b -> b.getLeft() > 500 && b.getTop() == 0).getRight());
    }

    @Test
    public void sticksSendTheirAxesAndReleaseOnReturn() throws Exception {
        // Only the second stick's slow return is turned off; the main stick keeps it, which gives
        // the stepped frames below.
        prefs.secondAnalogStickModel.setSlowlyReturnToCenter(false);
        play("Game controller");
        JoystickView main = stick(JoystickType.MAIN_JOYSTICK);
        tap(at(main, 0.5f, 0.5f), at(main, 0.95f, 0.5f));
        idleFor(300);
        // The press at the centre sends nothing, and the move to 0.95 saturates x at 32768. After
        // the lift the main stick steps back by about 3277 per frame (32768, 29491, ... 16384)
        // before its release frame.
        assertFrames("stick l 32768 16384", "stick l 29491 16384", "stick l 26214 16384", "stick l 22937 16384",
                "stick l 19661 16384", "stick l 16384 16384", "stick-release l");

        JoystickView second = stick(JoystickType.SECOND_JOYSTICK);
        tap(at(second, 0.5f, 0.5f), at(second, 0.05f, 0.05f));
        // Without slow return the second stick jumps from the corner value 1 1 straight to the
        // centre 16384 16384, then releases.
        assertFrames("stick r 1 1", "stick r 16384 16384", "stick-release r");
    }

    @Test
    public void eightWayPadSendsEachDirectionAndTheRelease() throws Exception {
        play("Game controller");
        DirectionPadView pad = control(DirectionPadView.class);
        // With 0 right and 90 down, this path goes up, up-right, down, down-right. Each change
        // sends one press with that direction's number, and the lift sends one release.
        tap(polar(pad, 270), polar(pad, 315), polar(pad, 90), polar(pad, 135));
        assertFrames("pov-press 0", "pov-press 4", "pov-press 2", "pov-press 6", "pov-release");
    }

    @Test
    public void everyKindOfButtonSendsItsIdOnPressAndRelease() throws Exception {
        // Each control is five values (type, left, top, width, height); the single buttons sit in
        // two rows at y 150 and 220, spaced 90 px apart.
        saveProfile("Buttons", ACTION_BUTTONS_ONE, 0, 0, 100, 100, ACTION_BUTTONS_TWO, 110, 0, 120, 100,
                ACTION_BUTTONS_FOUR, 240, 0, 120, 120, ACTION_BUTTONS_SIX, 370, 0, 160, 120,
                SHOULDER_BUTTON_LEFT, 0, 150, 80, 40, SHOULDER_BUTTON_RIGHT, 90, 150, 80, 40,
                MENU_BUTTON, 180, 150, 80, 40, START_BUTTON, 270, 150, 80, 40,
                TRIGGER_BUTTON_LEFT, 360, 150, 80, 40, TRIGGER_BUTTON_RIGHT, 450, 150, 80, 40,
                SOFTWARE_VOLUME_BUTTON_LEFT, 0, 220, 80, 40, SOFTWARE_VOLUME_BUTTON_RIGHT, 90, 220, 80, 40);
        // A saved profile starts locked, so playSaved pays for the layouts in the shop before the
        // pick goes through.
        playSaved("Buttons");
        // One button; the right one of two; the top one of four; the top right one of six.
        float[][] groups = {{50, 50}, {200, 70}, {300, 10}, {510, 20}};
        List<String> expected = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            tap(groups[k]);
            // Expected ids for the tapped button of the one-, two-, four- and six-button groups.
            int id = new int[]{1, 2, 4, 13}[k];
            expected.addAll(Arrays.asList("button-press " + id, "button-release " + id));
        }
        for (int id = 5; id <= 12; id++) {
            // Centres of the single buttons in saved order: id 5 at (40, 170) is the left shoulder
            // and id 10 at (490, 170) the right trigger. Ids 11 and 12 at y 240 are the left and
            // right volume buttons. Menu and start are scaled but stay centred, so their centres
            // still hit them.
            tap(new float[]{40 + 90 * ((id - 5) % 6), 170 + 70 * ((id - 5) / 6)});
            expected.addAll(Arrays.asList("button-press " + id, "button-release " + id));
        }
        assertFrames(expected.toArray(new String[0]));

        // The six of a built-in profile, at the bClick place: each one's centre sends its own id.
        play("Keyboard");
        // The Keyboard profile's action group holds six buttons; each child's centre is turned
        // into fractions of the group's size for at().
        ActionButtonsView six = control(ActionButtonsView.class);
        expected.clear();
        for (int k = 0; k < 6; k++) {
            View button = six.getChildAt(k);
            tap(at(six, (button.getLeft() + button.getRight()) / 2f / six.getWidth(),
                    (button.getTop() + button.getBottom()) / 2f / six.getHeight()));
            // Child order maps to the ids 1, 2, 3, 4, 13, 14.
            int id = new int[]{1, 2, 3, 4, 13, 14}[k];
            expected.addAll(Arrays.asList("button-press " + id, "button-release " + id));
        }
        assertFrames(expected.toArray(new String[0]));
    }

    @Test
    public void hardwareVolumeKeysAreSentAsTheVolumeButtonsAndLeaveTheVolume() throws Exception {
        play("Mouse");
        AudioManager audio = app.getSystemService(AudioManager.class);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        View window = gamepad.getWindow().getDecorView();
        // Each key must be consumed, so dispatch returns true. Volume up is sent as id 12 and
        // volume down as id 11, and the music stream volume must stay as it was.
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            assertTrue(window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        assertFrames("button-press 12", "button-release 12", "button-press 11", "button-release 11");
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tiltMovesTheSticksSetToAccelerometerOrMixed() throws Exception {
        prefs.mainAnalogStickModel.setInputMode(InputMode.ACCELEROMETER);
        prefs.secondAnalogStickModel.setInputMode(InputMode.MIXED);
        openChooser();
        // The accelerometer is added after the chooser opens but before the pick, so it exists
        // when play builds the controls and registers the gamepad as its listener.
        SensorManager sensors = gamepad.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        pick("Game controller");
        play();
        assertTrue(shadowOf(sensors).hasListener(gamepad, accelerometer));
        // Landscape (rotation 90): the device's y axis is the stick's x axis.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 3, 9.8f}).build());
        // A tilt of 3 on the device's y axis moves both sticks to full x, 32768, while their y
        // stays at the centre 16384; the main stick is accelerometer-only and the second mixed.
        assertFrames("stick l 32768 16384", "stick r 32768 16384");
    }

    @Test
    public void dragTouchRoutesFingersAndTheSettingsApply() throws Exception {
        prefs.touchModel.setDragTouchMode(true);
        prefs.actionButtonModel.setVibrateOnDown(false);
        prefs.actionButtonModel.setVibrateOnUp(true);
        // Battery saver shows as a black layout background and the orientation setting as reverse
        // landscape, both checked below.
        prefs.batterySaverModel.setBatterySaverOn(true);
        prefs.orientationModel.setOrientationType(OrientationType.REVERSE_LANDSCAPE);
        play("Game controller");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, gamepad.getRequestedOrientation());
        assertEquals(Color.BLACK, ((ColorDrawable) gamepad.findViewById(R.id.gamepad_layout).getBackground()).getColor());

        JoystickView main = stick(JoystickType.MAIN_JOYSTICK);
        ActionButtonsView buttons = control(ActionButtonsView.class);
        // In drag-touch mode the stick and the buttons share one MultiTouchLayout parent, which
        // routes each finger.
        assertTrue(main.getParent() instanceof MultiTouchLayout && buttons.getParent() == main.getParent());
        Vibrator vibrator = gamepad.getSystemService(Vibrator.class);
        float[] centre = at(main, 0.5f, 0.5f), right = at(main, 0.95f, 0.5f), button = at(buttons, 0.9f, 0.5f);
        // Pointer index 1, shifted into the action's index bits, marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, centre);
        touch(MotionEvent.ACTION_POINTER_DOWN | second, centre, button);
        // Vibrate-on-down is off, so the button press must not vibrate; vibrate-on-up makes it
        // vibrate once the second finger lifts.
        assertFalse(shadowOf(vibrator).isVibrating());
        touch(MotionEvent.ACTION_MOVE, right, button);
        touch(MotionEvent.ACTION_POINTER_UP | second, right, button);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The first finger never lifts, so the stick sends its move but no release frame.
        assertFrames("button-press 2", "stick l 32768 16384", "button-release 2");
    }

    @Test
    public void backTwiceLeavesAndALostConnectionClosesTheGamepad() throws Exception {
        play("Mouse");
        gamepad.onBackPressed();
        assertEquals(text(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        // Waiting 2.1 s lets the exit hint lapse, so the next back only shows it again and the
        // third back, soon after, leaves.
        idleFor(2100);
        gamepad.onBackPressed();
        assertFalse(gamepad.isFinishing());
        gamepad.onBackPressed();
        HomeActivity home = homeScreen.get();
        // Leaving by back keeps the connection, as Home shows.
        returnResult(gamepad, home);
        assertTrue(connectedAtHome(home));

        play("Mouse");
        // Dropping the server's clients must close the gamepad on its own, after which Home no
        // longer shows a connection.
        server.dropClients();
        assertTrue(idleUntil(gamepad::isFinishing, WAIT));
        returnResult(gamepad, home);
        assertFalse(connectedAtHome(home));
        assertTrue(isVisible(home, R.id.disconnectButton));
    }

    @Test
    public void lockedEntriesOfferTheShopAndTheShopEntryUnlocksByARewardedAd() throws Exception {
        saveProfile("Mine", MENU_BUTTON, 10, 10, 80, 40);
        // Tapped before the chooser's rewarded ad has loaded (it loads on the main looper).
        chooser = startGamepad().create().start().postCreate(null).resume().get();
        pick("Pro controller");
        assertEquals(text(R.string.text_choose_profile_activity_pack_dialog_message), shadowOf(latestDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        startNext(chooser, ShopActivity.class);
        pick("Mine");
        assertEquals(text(R.string.text_choose_profile_activity_purchase), shadowOf(latestDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        startNext(chooser, ShopActivity.class);

        // Loaded now: the entry shows it, and the earned reward returns the profile.
        pick("Pro controller");
        assertEquals("Pro controller", shadowOf(chooser).getResultIntent().getStringExtra(IntentMsg.SELECTED_PROFILE.toString()));
        play();
        // Pro controller builds a six-button action group.
        assertEquals(6, control(ActionButtonsView.class).getChildCount());
    }
}
