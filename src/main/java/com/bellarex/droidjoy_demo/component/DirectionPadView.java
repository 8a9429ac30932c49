/*
 * Shows a direction pad whose background image follows the one direction currently pressed, and
 * reports direction changes and releases to one listener. A touch angle outside the dead zone maps
 * to one of four or eight PovDirection values, and the listener receives that value's ordinal.
 * Only one pointer drives the pad at a time: activePointerId claims the pad on the first press and
 * frees it on release. Raw MotionEvents always act as pointer 0, while the PointerTarget callbacks
 * pass the caller's pointer ID.
 */
package com.bellarex.droidjoy_demo.component;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseIntArray;
import android.view.MotionEvent;

import com.bellarex.droidjoy_demo.enumeration.PovDirection;

public class DirectionPadView extends BaseJoystickView implements MultiTouchLayout.PointerTarget {
    // ====== CLASSES ======

    public static class DirectionPadConfig {
        final boolean eightWay, touchEnabled, vibrateOnRelease, vibrateOnPress;
        public DirectionPadConfig(boolean eightWay, boolean touchEnabled, boolean vibrateOnRelease, boolean vibrateOnPress) {
            this.eightWay = eightWay;
            this.touchEnabled = touchEnabled;
            this.vibrateOnRelease = vibrateOnRelease;
            this.vibrateOnPress = vibrateOnPress;
        }
    }

    public interface DirectionPadListener {
        void onPressed(int direction);
        void onReleased();
    }

    // ====== VARIABLES ======

    // config
    private final DirectionPadConfig config;

    // listener
    private DirectionPadListener listener;

    // pressed/released handling
    private int defaultImageResource;
    /**
     * Marks that no pointer has claimed the pad; activeDirection uses -1 in the same way for no
     * direction.
     */
    private final int noPointerId = -1;
    private int activePointerId = -1;
    private int activeDirection = -1;

    /**
     * Direction ordinal to drawable resource ID. SparseIntArray.get yields 0 for a missing key,
     * which getDirectionPadImageResource treats as having no image.
     */
    private final SparseIntArray directionImages = new SparseIntArray();

    // ====== INIT ======

    public DirectionPadView(Context c, DirectionPadConfig config) {
        super(c);
        this.config = config;
        initDirectionImages();
    }

    // ====== TOUCH-EVENT ======

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touchEnabled off, raw touches are not consumed, while the PointerTarget callbacks
        // still work.
        if (!config.touchEnabled) return false;
        super.onTouchEvent(event);
        int action = event.getActionMasked();

        // Raw touches use pointer index 0 and ID 0 throughout, so other fingers in the gesture are
        // not tracked, and actions such as POINTER_DOWN return false.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releases only when pointer 0 claimed the pad; a pad claimed by another ID
                // through onPointerEvent stays pressed.
                releaseIfActive(0);
                return true;
        }

        return false;
    }

    @Override
    public void onPointerEvent(PointF position, int pointerID) {
        // Events from other pointers are ignored while one pointer holds the pad. Example: pointer
        // 2 presses UP, and pointer 3's events then change nothing until pointer 2 goes up.
        if (activePointerId == noPointerId || activePointerId == pointerID) {
            setDelta(position.x, position.y);
            updateDirection(pointerID);
        }
    }

    @Override
    public void onPointerUp(int pointerID) {
        if (activePointerId != noPointerId && pointerID == activePointerId) {
            releaseIfActive(pointerID);
        }
    }

    // ====== USER-INPUT ======

    private void handleTouch(MotionEvent event) {
        setDeltaFromEvent(event, 0);
        updateDirection(0);
    }

    private void updateDirection(int pointerID) {
        // Inside the dead zone on both axes nothing happens, so the current direction stays
        // pressed until release.
        if (deltaX < -deadZone || deltaX > deadZone || deltaY < -deadZone || deltaY > deadZone) {
            int degree = (int) getTouchDegree();
            if (config.eightWay) {
                // The eight-way bands give 60° to each straight direction and 30° to each
                // diagonal. Example: degree 45 gives DOWN_RIGHT, 100 gives DOWN, and 350 or 10
                // falls through to RIGHT.
                if (degree > 30 && degree <= 60) {
                    pressDirection(PovDirection.DOWN_RIGHT.ordinal(), pointerID);
                    return;
                } else if (degree > 60 && degree <= 120) {
                    pressDirection(PovDirection.DOWN.ordinal(), pointerID);
                    return;
                } else if (degree > 120 && degree <= 150) {
                    pressDirection(PovDirection.DOWN_LEFT.ordinal(), pointerID);
                    return;
                } else if (degree > 150 && degree <= 210) {
                    pressDirection(PovDirection.LEFT.ordinal(), pointerID);
                    return;
                } else if (degree > 210 && degree <= 240) {
                    pressDirection(PovDirection.UP_LEFT.ordinal(), pointerID);
                    return;
                } else if (degree > 240 && degree <= 300) {
                    pressDirection(PovDirection.UP.ordinal(), pointerID);
                    return;
                } else if (degree > 300 && degree <= 330) {
                    pressDirection(PovDirection.UP_RIGHT.ordinal(), pointerID);
                    return;
                } else { // default: right
                    pressDirection(PovDirection.RIGHT.ordinal(), pointerID);
                    return;
                }
            } else {
                // Same sectors as the four-button ActionButtonsView: each spans 90°.
                if (degree > 45 && degree <= 135) {
                    pressDirection(PovDirection.DOWN.ordinal(), pointerID);
                } else if (degree > 225 && degree <= 315) {
                    pressDirection(PovDirection.UP.ordinal(), pointerID);
                } else if (degree > 135 && degree <= 225) { // left
                    pressDirection(PovDirection.LEFT.ordinal(), pointerID);
                } else { // default: right
                    pressDirection(PovDirection.RIGHT.ordinal(), pointerID);
                }
            }
        }
    }

    /**
     * Acts only for the claiming pointer, resetting both markers and the image before notifying.
     */
    private void releaseIfActive(int pointerID) {
        if (activePointerId == pointerID) {
            activePointerId = noPointerId;
            activeDirection = -1;
            setBackgroundResource(defaultImageResource);
            notifyDirectionReleased();
        }
    }

    /**
     * Acts only on a change of direction, and only for the claiming pointer or when no pointer has
     * claimed the pad. Moving from DOWN to DOWN_RIGHT sends a second onPressed with no onReleased
     * in between, while staying in DOWN sends nothing.
     */
    private void pressDirection(int direction, int pointerID) {
        if (activeDirection != direction && (activePointerId == pointerID || activePointerId < 0)) {
            activePointerId = pointerID;
            activeDirection = direction;
            setBackgroundResource(getDirectionPadImageResource());
            notifyDirectionPressed(direction);
        }
    }

    // ====== LISTENER ======

    public void setListener(DirectionPadListener listener) {
        // Only the first non-null listener is kept; later calls are ignored.
        if(this.listener == null) this.listener = listener;
    }

    /**
     * Vibrates for 30 milliseconds only after the callback returns normally; exceptions are
     * dropped.
     */
    private void notifyDirectionPressed(int direction) {
        try {
            if (listener != null) {
                listener.onPressed(direction);
                if (config.vibrateOnPress) vibrator.vibrate(30L);
            }
        } catch (Exception e) {
            // listener errors are ignored
        }
    }

    private void notifyDirectionReleased() {
        try {
            if (listener != null) {
                listener.onReleased();
                if (config.vibrateOnRelease) vibrator.vibrate(30L);
            }
        } catch (Exception e) {
            // listener errors are ignored
        }
    }

    // ====== HELPER ======

    private int getDirectionPadImageResource() {
        int resource = directionImages.get(activeDirection);
        return resource != 0 ? resource : defaultImageResource;
    }

    // ====== BUILD UI ======

    private void initDirectionImages() {
        // Shown while no direction is pressed, and for any direction with no entry.
        defaultImageResource = 2131230948;

        directionImages.put(PovDirection.UP.ordinal(), 2131230954);
        directionImages.put(PovDirection.LEFT.ordinal(), 2131230952);
        directionImages.put(PovDirection.DOWN.ordinal(), 2131230949);
        directionImages.put(PovDirection.RIGHT.ordinal(), 2131230953);
        directionImages.put(PovDirection.UP_LEFT.ordinal(), 2131230955);
        directionImages.put(PovDirection.UP_RIGHT.ordinal(), 2131230956);
        directionImages.put(PovDirection.DOWN_LEFT.ordinal(), 2131230950);
        directionImages.put(PovDirection.DOWN_RIGHT.ordinal(), 2131230951);

        // The pad shows the default image from construction on.
        setBackgroundResource(defaultImageResource);
    }
}
