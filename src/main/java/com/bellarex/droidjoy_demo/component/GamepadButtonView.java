/*
 * A single image button that reports presses and releases, tagged with its configured type and ID,
 * to every added listener, with optional vibration on each. In momentary mode a raw touch down
 * notifies a press, and an up or cancel notifies a release. In latching mode each touch down flips
 * the pressed state and reports the matching change. The PointerTarget callbacks press on any
 * pointer event and release on pointer up, with isPressed preventing repeated notifications.
 */
package com.bellarex.droidjoy_demo.component;

import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.bellarex.droidjoy_demo.enumeration.GamepadButtonType;

import java.util.ArrayList;
import java.util.List;

public class GamepadButtonView extends AppCompatImageButton implements MultiTouchLayout.PointerTarget {

    // ====== CLASSES ======

    public static class GamepadButtonConfig {
        final int buttonId;
        final GamepadButtonType buttonType;
        final boolean latching, touchEnabled, vibrateOnRelease, vibrateOnPress;
        public GamepadButtonConfig(int buttonID, GamepadButtonType buttonType, boolean latching, boolean touchEnabled, boolean vibrateOnRelease, boolean vibrateOnPress) {
            this.buttonId = buttonID;
            this.buttonType = buttonType;
            this.latching = latching;
            this.touchEnabled = touchEnabled;
            this.vibrateOnRelease = vibrateOnRelease;
            this.vibrateOnPress = vibrateOnPress;
        }
    }

    public interface GamepadButtonListener {
        void onButtonPressed(GamepadButtonType buttonType, int buttonID);
        void onButtonReleased(GamepadButtonType buttonType, int buttonID);
    }

    // ====== VARIABLES ======

    // config
    private final GamepadButtonConfig config;

    // pressed/released handling
    private final int noPointerId = -1;
    /**
     * GamepadButtonListener instances in the order added; each event goes to all of them.
     */
    private final List listeners = new ArrayList();

    // vibration
    protected final int vibrationMillis = 30;
    protected Vibrator vibrator;

    // ====== INIT ======

    public GamepadButtonView(Context c, GamepadButtonConfig config) {
        super(c);
        this.config = config;
        vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        resetStyle();
    }

    // ====== TOUCH-EVENT ======

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!config.touchEnabled) return false;
        // Latching skips the base handling, so the base class's own pressed-state changes on down
        // and up cannot alter the toggled state.
        if (!config.latching) super.onTouchEvent(event);

        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down on a pressed button releases it and a down on a released one presses it.
                // Up and cancel are ignored, so the state holds between touches.
                if (config.latching) {
                    if (isPressed()) {
                        release();
                    } else {
                        press();
                    }
                } else {
                    // This path bypasses press(), so the pressed flag is not checked and every
                    // down notifies.
                    handlePress();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!config.latching) handleRelease();
                break;
        }
        return true;
    }

    @Override
    public void onPointerEvent(PointF position, int pointerID) {
        // Repeated pointer events notify only once, because press() returns early when the button
        // is already pressed.
        press();
    }

    @Override
    public void onPointerUp(int pointerID) {
        // Releases on pointer up in both modes, including latching.
        release();
    }

    // ====== USER-INPUT ======

    private void press() {
        if (!isPressed()) {
            setPressed(true);
            handlePress();
        }
    }

    private void release() {
        if (isPressed()) {
            setPressed(false);
            handleRelease();
        }
    }

    // ====== LISTENER ======

    public void addListener(GamepadButtonListener listener) {
        listeners.add(listener);
    }

    private void notifyListenersPressed() {
        try {
            // One throwing listener ends the loop, so listeners after it miss this event.
            for (Object l : listeners) {
                ((GamepadButtonListener)l).onButtonPressed(config.buttonType, config.buttonId);
            }
        } catch (Exception e) {
            // listener errors are ignored
        }
    }

    private void notifyListenersReleased() {
        try {
            for (Object l : listeners) {
                ((GamepadButtonListener)l).onButtonReleased(config.buttonType, config.buttonId);
            }
        } catch (Exception e) {
            // listener errors are ignored
        }
    }

    // ====== HELPER ======

    private void handlePress() {
        notifyListenersPressed();
        // vibrationMillis is widened to the long that Vibrator.vibrate takes, giving 30
        // milliseconds.
        if (config.vibrateOnPress) vibrator.vibrate(vibrationMillis);
    }

    private void handleRelease() {
        notifyListenersReleased();
        if (config.vibrateOnRelease) vibrator.vibrate(vibrationMillis);
    }

    // ====== BUILD UI ======

    private void resetStyle() {
        // With no background and no padding, the image alone fills the view, scaled to fit with
        // its aspect ratio kept.
        setBackground(null);
        setPadding(0, 0, 0, 0);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
