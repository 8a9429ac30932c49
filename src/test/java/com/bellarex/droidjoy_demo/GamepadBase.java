package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.model.GamepadComponentProfileModel;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import billing.TestPurchases;
import pcserver.PcServer;
import util.DisplayUtil;

/**
 * Set-up of the gamepad tests: a later start of the app, auto-connected to the PC-server stand-in,
 * then Home's gamepad button, the profile chooser and a pick. Touches go to the gamepad's layout.
 */
@Config(qualifiers = "w640dp-h360dp-land")
public abstract class GamepadBase extends ConnectBase {

    static final long WAIT = 8000;

    protected PcServer server;
    protected ActivityController<HomeActivity> homeScreen;
    protected GamepadActivity gamepad;
    protected ChooseProfileActivity chooser;
    private int seen;

    /** Home's gamepad button; the gamepad opens the chooser after its first layout. */
    protected ChooseProfileActivity openChooser() throws Exception {
        return chooser = startGamepad().setup().get();
    }

    /** Home's gamepad button up to the chooser that the gamepad starts, not yet created. */
    protected ActivityController<ChooseProfileActivity> startGamepad() throws Exception {
        if (homeScreen == null) {
            server = startServer("Desk", null);
            prefs.connectModel.setAutoConnect(true);
            prefs.acceptPrivacyPolicy();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleFor(6000);
            homeScreen = Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            assertTrue(idleUntil(() -> connectedAtHome(homeScreen.get()), WAIT));
        } else {
            homeScreen.pause().resume();
        }
        homeScreen.get().findViewById(R.id.gamepadButton).performClick();
        gamepad = startNext(homeScreen.get(), GamepadActivity.class);
        idleFor(100);
        Intent intent = shadowOf(gamepad).getNextStartedActivity();
        assertEquals(ChooseProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseProfileActivity.class, intent);
    }

    /** Taps the chooser's entry that starts with the text. */
    protected void pick(String entry) {
        ListView list = chooser.findViewById(R.id.create_detailed_profile_list);
        for (int k = 0; k < list.getCount(); k++) {
            if (((String) list.getItemAtPosition(k)).startsWith(entry)) {
                list.performItemClick(null, k, k);
                idleFor(100);
                return;
            }
        }
        throw new AssertionError(entry + " not listed");
    }

    /** The chosen profile goes back to the gamepad, which builds its controls. */
    protected GamepadActivity play() {
        returnResult(chooser, gamepad);
        idleFor(100);
        seen = server.lines().size();
        return gamepad;
    }

    protected GamepadActivity play(String entry) throws Exception {
        openChooser();
        pick(entry);
        return play();
    }

    /** Stores a profile as the editor does: name in the list, controls as (type, left, top, w, h). */
    protected void saveProfile(String name, Object... controls) {
        List<GamepadComponentProfileModel> models = new ArrayList<>();
        for (int k = 0; k < controls.length; k += 5) {
            int w = (int) controls[k + 3], h = (int) controls[k + 4];
            models.add(new GamepadComponentProfileModel((int) controls[k + 1], (int) controls[k + 2], w, h, w, h,
                    (GamepadComponentType) controls[k]));
        }
        prefs.createProfile(name);
        prefs.saveProfilePreferences(name, models);
    }

    /** A saved profile: locked at first, so the premium dialog's shop sells the layouts (paid). */
    protected GamepadActivity playSaved(String name) throws Exception {
        openChooser();
        pick(name);
        if (!chooser.isFinishing()) {
            press(AlertDialog.BUTTON_POSITIVE);
            ShopActivity shop = startNext(chooser, ShopActivity.class);
            idleFor(100);
            View root = shop.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            TestPurchases.pay(shop, DisplayUtil.SKU_LAYOUTS);
            ((RecyclerView) shop.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
            idleFor(100);
            pick(name);
        }
        return play();
    }

    /** The frames printed since the last call, up to the given one; heartbeats left out. */
    protected List<String> frames(String last) {
        assertTrue("no " + last + " in " + server.lines(),
                idleUntil(() -> server.lines().subList(seen, server.lines().size()).contains(last), WAIT));
        List<String> lines = server.lines();
        int end = lines.subList(seen, lines.size()).indexOf(last) + seen + 1;
        List<String> frames = new ArrayList<>(lines.subList(seen, end));
        frames.remove("heartbeat");
        seen = end;
        return frames;
    }

    protected void assertFrames(String... expected) {
        assertEquals(Arrays.asList(expected), frames(expected[expected.length - 1]));
    }

    /** The first built control that is of the type and passes the test. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T control(Class<T> type, Predicate<T> test) {
        List<View> views = new ArrayList<>();
        views.add(gamepad.findViewById(R.id.gamepad_layout));
        for (int k = 0; k < views.size(); k++) {
            View view = views.get(k);
            if (type.isInstance(view) && test.test((T) view)) {
                return (T) view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected <T extends View> T control(Class<T> type) {
        return control(type, v -> true);
    }

    /** The point at the fractions of the control's width and height (the layers lie at 0, 0). */
    protected static float[] at(View control, float fx, float fy) {
        return new float[]{control.getLeft() + fx * control.getWidth(), control.getTop() + fy * control.getHeight()};
    }

    /** The point 40 px from the control's centre at the angle (0 right, 90 down). */
    protected static float[] polar(View control, double degrees) {
        float[] centre = at(control, 0.5f, 0.5f);
        return new float[]{centre[0] + (float) (40 * Math.cos(Math.toRadians(degrees))),
                centre[1] + (float) (40 * Math.sin(Math.toRadians(degrees)))};
    }

    /** A touch event on the gamepad's layout; the points are the pointers 0, 1, ... */
    protected void touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int k = 0; k < points.length; k++) {
            properties[k] = new MotionEvent.PointerProperties();
            properties[k].id = k;
            properties[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = points[k][0];
            coords[k].y = points[k][1];
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        gamepad.findViewById(R.id.gamepad_layout).dispatchTouchEvent(event);
        event.recycle();
    }

    /** Down, optional moves, up: one finger. */
    protected void tap(float[]... path) {
        touch(MotionEvent.ACTION_DOWN, path[0]);
        for (int k = 1; k < path.length; k++) {
            touch(MotionEvent.ACTION_MOVE, path[k]);
        }
        touch(MotionEvent.ACTION_UP, path[path.length - 1]);
    }
}
