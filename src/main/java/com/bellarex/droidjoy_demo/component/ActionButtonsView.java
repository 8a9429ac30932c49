/*
 * Shows one, two, four or six action buttons inside a joystick-style view and turns touch
 * positions into press and release callbacks keyed by button ID. Buttons are created once, after
 * the first global layout. They are sized from the view's width and height and placed with
 * RelativeLayout rules that depend on the configured layout type. Touches arrive either as raw
 * MotionEvents, when multi-touch is enabled, or through the PointerTarget callbacks. Both paths
 * set the delta and then pick a button, either by hit rectangle or by region and angle. In
 * momentary mode heldButtons maps each pointer to the one button it holds; in latching mode
 * latchedButtons records toggled-on buttons and pointerLatches stops a pointer from toggling a
 * button again while it stays on it.
 */
package com.bellarex.droidjoy_demo.component;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy_demo.enumeration.ActionButtonLayoutType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ActionButtonsView extends BaseJoystickView implements MultiTouchLayout.PointerTarget {

    // ====== CLASSES ======

    public static class ActionButtonsConfig {
        final ActionButtonLayoutType layoutType;
        /**
         * regionBased selects region and angle hit testing over button rectangles, multiTouch
         * enables raw touch handling in onTouchEvent, and latching makes a touch toggle a button
         * instead of holding it.
         */
        final boolean regionBased, multiTouch, vibrateOnRelease, vibrateOnPress, latching;
        public ActionButtonsConfig(ActionButtonLayoutType layoutType, boolean regionBased, boolean multiTouch, boolean vibrateOnRelease, boolean vibrateOnPress, boolean latching) {
            this.layoutType = layoutType;
            this.regionBased = regionBased;
            this.multiTouch = multiTouch;
            this.vibrateOnRelease = vibrateOnRelease;
            this.vibrateOnPress = vibrateOnPress;
            this.latching = latching;
        }
    }

    /**
     * Receives the ID set in addButton: 1 to 4 for indexes 0 to 3, and 13 and 14 for indexes 4 and
     * 5. In latching mode onReleased comes on the next toggle, not on lift.
     */
    public interface ActionButtonsListener {
        void onActionButtonPressed(int buttonID);
        void onReleased(int buttonID);
    }

    // ====== CONSTANTS ======

    private final int touchSlop = 10;

    // ====== VARIABLES ======

    // config
    private final ActionButtonsConfig config;

    // listener
    private ActionButtonsListener listener;

    // pressed/released handling
    private final List backgroundResources = new ArrayList();
    /**
     * Created ImageButtons in index order. The list stays empty until the first layout, and its
     * size selects the branch taken in pressRegion and latchRegion.
     */
    private final List buttons = new ArrayList();

    /**
     * Momentary mode: pointer ID to the button that pointer holds. pressButton keeps at most one
     * button per pointer and never lets two pointers hold buttons with the same ID.
     */
    private final SparseArray heldButtons = new SparseArray();
    /**
     * Latching mode: buttons currently toggled on. Membership alone decides whether the next
     * toggle turns a button off or on.
     */
    private final Set latchedButtons = new HashSet();
    /**
     * Latching mode: pointer ID to the last button that pointer reached. A button found here is
     * not toggled again, and the entry is dropped on pointer up or cancel.
     */
    private final SparseArray pointerLatches = new SparseArray();

    // ====== LISTENERS ======

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removing the listener inside its own callback makes layoutButtons run only once; a
            // later layout pass would otherwise add a second set of buttons to the view and to the
            // buttons list.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            layoutButtons();
        }
    };

    // ====== INIT ======

    public ActionButtonsView(Context c, ActionButtonsConfig config) {
        super(c);
        this.config = config;
        // Buttons are not built here, so until the first global layout the buttons list is empty
        // and touches press nothing.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        initBackgrounds();
    }

    // ====== TOUCH-EVENT ======

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With multiTouch off, raw touches are neither handled nor consumed, while onPointerEvent
        // and onPointerUp still work because they do not check this flag.
        if (!config.multiTouch) return false;
        super.onTouchEvent(event);
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        // The ID at the action index names the finger that went down or up; a move carries every
        // pointer, so the move branch reads IDs itself.
        int pointerID = event.getPointerId(actionIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                handleTouch(event, pointerID, actionIndex);
                break;

            case MotionEvent.ACTION_MOVE:
                // A move batches the current position of every pointer, so each one is hit-tested
                // again and a pointer that slid onto another button switches to it.
                int count = event.getPointerCount();
                for (int i = 0; i < count; i++) {
                    int id = event.getPointerId(i);
                    handleTouch(event, id, i);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Only the lifted pointer is affected: in momentary mode its button is released,
                // and in latching mode only its record is dropped while the toggled state stays.
                if (config.latching) {
                    releaseLatch(pointerID);
                } else {
                    releaseButton(pointerID);
                }
                break;
            // A cancel ends the whole gesture, so every pointer it carries is released or unlatched.
            case MotionEvent.ACTION_CANCEL:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (config.latching) {
                        releaseLatch(event.getPointerId(i));
                    } else {
                        releaseButton(event.getPointerId(i));
                    }
                }
                break;
        }

        // Every event that gets past the multiTouch check is consumed, including masked actions
        // not handled above.
        return true;
    }

    @Override
    public void onPointerEvent(PointF position, int pointerID) {
        // Same dispatch as handleTouch, but the position comes from the caller through setDelta
        // rather than from a MotionEvent.
        setDelta(position.x, position.y);
        if (config.regionBased) {
            if (config.latching) {
                latchRegion(pointerID);
            } else {
                pressRegion(pointerID);
            }
        } else {
            if (config.latching) {
                latchNearest(pointerID);
            } else {
                pressNearest(pointerID);
            }
        }
    }

    @Override
    public void onPointerUp(int pointerID) {
        if (config.latching) {
            releaseLatch(pointerID);
        } else {
            releaseButton(pointerID);
        }
    }

    // ====== USER-INPUT ======

    private void handleTouch(MotionEvent event, int pointerID, int pointerIndex) {
        // The index reads the position, while the ID keys the held and latched state, because
        // pointer indexes shift as fingers go up and down but IDs stay fixed for the gesture.
        setDeltaFromEvent(event, pointerIndex);
        if (config.regionBased) {
            if (config.latching) {
                latchRegion(pointerID);
            } else {
                pressRegion(pointerID);
            }
        } else {
            if (config.latching) {
                latchNearest(pointerID);
            } else {
                pressNearest(pointerID);
            }
        }
    }

    /**
     * Example: pointer 0 holds ID 1 and pointer 1 moves onto ID 1, so isIdAvailable fails and
     * pointer 1 keeps its old button. If pointer 0 then slides from ID 1 onto ID 2, ID 1 is
     * released and notified before ID 2 is pressed.
     */
    private void pressButton(int index, int pointerID) {
        ImageButton button = getButton(index);
        ImageButton oldButton = (ImageButton) heldButtons.get(pointerID);

        // Covers indexes past the built buttons, such as index 0 before layout.
        if (button == null) return;

        if (oldButton == null) { // new press
            if (!isIdAvailable(button, pointerID)) {
                return;
            }
        } else { // pressing on different button with same pointer ID
            // Staying on the same button does nothing, so repeated moves send no duplicate
            // presses.
            if (button.getId() == oldButton.getId()) return;

            if (isIdAvailable(button, pointerID)) {
                releaseButton(pointerID);
            } else return;
        }

        heldButtons.put(pointerID, button);

        button.setPressed(true);
        notifyPressed(button.getId());
    }

    /**
     * Returns false when a pointer other than pointerID holds a button with the same ID. The
     * pointer's own entry is skipped, so checking its current button passes.
     */
    private boolean isIdAvailable(ImageButton button, int pointerID) {
        for (int i = 0; i < heldButtons.size(); i++) {
            final int otherKey = heldButtons.keyAt(i);
            if (otherKey != pointerID && ((ImageButton)heldButtons.get(otherKey)).getId() == button.getId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing for a pointer with no held button, so calling it on every up, cancel or miss
     * sends no extra releases.
     */
    private void releaseButton(int pointerID) {
        ImageButton button = (ImageButton) heldButtons.get(pointerID);
        if (button != null) {
            button.setPressed(false);
            notifyReleased(button.getId());
            heldButtons.remove(pointerID);
        }
    }

    /**
     * Each button's frame is widened by touchSlop on the left and right only, and the point tested
     * is the center plus the delta. When frames overlap, every matching button goes to pressButton
     * in turn, so the later one replaces the earlier for this pointer. A miss on all buttons
     * releases whatever the pointer held.
     */
    private void pressNearest(int pointerID) {
        boolean foundButton = false;
        for (int i = 0; i < buttons.size(); i++) {
            if (new Rect(((ImageButton) buttons.get(i)).getLeft() - touchSlop, ((ImageButton) buttons.get(i)).getTop(), ((ImageButton) buttons.get(i)).getRight() + touchSlop, ((ImageButton) buttons.get(i)).getBottom()).contains(centerX + (int) deltaX, centerY + (int) deltaY)) {
                foundButton = true;
                pressButton(i, pointerID);
            }
        }
        if (!foundButton) releaseButton(pointerID);
    }

    /**
     * The branch depends on how many buttons were built; any count other than six, four or two
     * presses index 0, which does nothing while the list is empty. Inside the dead zone the method
     * reaches the final releaseButton. A six-button touch outside the dead zone that lies in no
     * region returns without releasing.
     */
    private void pressRegion(int pointerID) {
        if (buttons.size() == 6) {
            // Only the vertical delta is checked against the dead zone here.
            if (deltaY < -deadZone || deltaY > 0 + deadZone) {
                for (int i = 0; i < buttons.size(); i++) {
                    int top, bottom;
                    // Even indexes take the top half and odd indexes the bottom half, matching the
                    // rows set in createLayoutParams.
                    if (i % 2 == 0) {
                        top = 0;
                        bottom = height / 2;
                    } else {
                        top = height / 2;
                        bottom = bounds.bottom;
                    }

                    // Example with bounds from 0 to 300 and width 300: indexes 0 and 1 span 0 to
                    // 100 (300 − 199.8 truncates to 100), 2 and 3 span 99 to 200, and 4 and 5 span
                    // 199 to 300.
                    int left = (int)(bounds.left + width * getLeftFraction(i));
                    int right = (int)(bounds.right - width * getRightFraction(i));

                    Rect region = new Rect(left, top, right, bottom);
                    // The first containing region wins; because neighbouring columns share a
                    // pixel, the lower index takes a point on that edge.
                    if(region.contains(centerX + (int)deltaX, centerY + (int)deltaY)) {
                        pressButton(i, pointerID);
                        return;
                    }
                }
                return;
            }
        } else if (buttons.size() == 4) {
            // Sectors are down 45–135 (index 0), left 135–225 (index 2) and up 225–315 (index 3).
            // Everything else is right (index 1), so each spans 90°.
            if (deltaX < -deadZone || deltaX > deadZone || deltaY < -deadZone || deltaY > deadZone) {
                // The int cast truncates, so 45.9 counts as 45 and goes to index 1. Example:
                // degree 200 lies in 135–225 and presses index 2, while 10 or 330 matches no band
                // and presses index 1.
                int degree = (int) getTouchDegree();

                if (degree > 45 && degree <= 135) {
                    pressButton(0, pointerID);
                    return;
                } else if (degree > 225 && degree <= 315) {
                    pressButton(3, pointerID);
                    return;
                } else if (degree > 135 && degree <= 225) { // left
                    pressButton(2, pointerID);
                    return;
                }
                // default: right
                pressButton(1, pointerID);
                return;
            }
        } else if (buttons.size() == 2) {
            // Both deltas must be non-zero, with no dead-zone test, so a touch exactly on either
            // axis falls through to releaseButton. Example: degree 30 or 300 presses index 1, and
            // 100 or 200 presses index 0.
            if (deltaX != 0 && deltaY != 0) {
                int degree = (int) getTouchDegree();

                if (degree <= 45 || degree > 225) { // right
                    pressButton(1, pointerID);
                    return;
                }
                pressButton(0, pointerID);
                return;
            }
        } else {
            // single button
            pressButton(0, pointerID);
            return;
        }
        // Reached only when a six-, four- or two-button branch stayed inside its dead-zone or
        // zero-delta test.
        releaseButton(pointerID);
    }

    /**
     * Share of width trimmed from the left of a region. Together with getRightFraction it splits
     * the view into thirds, left to right, for the index pairs 0–1, 2–3 and 4–5.
     */
    private float getLeftFraction(int index) {
        if (index < 2) return 0f;
        if (index < 4) return 0.333f;
        if (index < 6) return 0.666f;
        return 0.0f;
    }

    /**
     * Returns 0 for indexes 4 and above, so the last column reaches bounds.right.
     */
    private float getRightFraction(int index) {
        if (index < 2) return 0.666f;
        if (index < 4) return 0.333f;
        return 0.0f;
    }

    /**
     * Uses the same widened rectangles as pressNearest, but a hit toggles instead of holding. A
     * miss only drops the pointer's record, so leaving a button and coming back onto it toggles it
     * again.
     */
    private void latchNearest(int pointerID) {
        boolean foundButton = false;
        for (int i = 0; i < buttons.size(); i++) {
            if (new Rect(((ImageButton) buttons.get(i)).getLeft() - touchSlop, ((ImageButton) buttons.get(i)).getTop(), ((ImageButton) buttons.get(i)).getRight() + touchSlop, ((ImageButton) buttons.get(i)).getBottom()).contains(centerX + (int) deltaX, centerY + (int) deltaY)) {
                foundButton = true;
                toggleButton(i, pointerID);
            }
        }
        if (!foundButton) releaseLatch(pointerID);
    }

    /**
     * Same regions, bands and dead-zone rules as pressRegion, with toggleButton in place of
     * pressButton and releaseLatch in place of releaseButton.
     */
    private void latchRegion(int pointerID) {
        if (buttons.size() == 6) {
            if (deltaY < -deadZone || deltaY > 0 + deadZone) {
                for (int i = 0; i < buttons.size(); i++) {
                    int top, bottom;
                    if (i % 2 == 0) {
                        top = 0;
                        bottom = height / 2;
                    } else {
                        top = height / 2;
                        bottom = bounds.bottom;
                    }

                    int left = (int)(bounds.left + width * getLeftFraction(i));
                    int right = (int)(bounds.right - width * getRightFraction(i));

                    Rect region = new Rect(left, top, right, bottom);
                    if(region.contains(centerX + (int)deltaX, centerY + (int)deltaY)) {
                        toggleButton(i, pointerID);
                        return;
                    }
                }
                return;
            }
        } else if (buttons.size() == 4) {
            if (deltaX < -deadZone || deltaX > deadZone || deltaY < -deadZone || deltaY > deadZone) {
                int degree = (int) getTouchDegree();

                if (degree > 45 && degree <= 135) {
                    toggleButton(0, pointerID);
                    return;
                } else if (degree > 225 && degree <= 315) {
                    toggleButton(3, pointerID);
                    return;
                } else if (degree > 135 && degree <= 225) { // left
                    toggleButton(2, pointerID);
                    return;
                }
                // default: right
                toggleButton(1, pointerID);
                return;
            }
        } else if (buttons.size() == 2) {
            if (deltaX != 0 && deltaY != 0) {
                int degree = (int) getTouchDegree();

                if (degree <= 45 || degree > 225) { // right
                    toggleButton(1, pointerID);
                    return;
                }
                toggleButton(0, pointerID);
                return;
            }
        } else {
            // single button
            toggleButton(0, pointerID);
            return;
        }
        releaseLatch(pointerID);
    }

    /**
     * Example: pointer 0 lands on button A, which latches on and notifies a press. Later moves
     * over A find it recorded and do nothing. After pointer 0 goes up the record is gone, so the
     * next touch on A unlatches it and notifies a release. Recording replaces the pointer's
     * previous button, so sliding onto B toggles B.
     */
    private void toggleButton(int index, int pointerID) {
        ImageButton button = getButton(index);
        if (button == null) return;

        if (!isRecordedByPointer(button)) {
            if (latchedButtons.contains(button)) {
                latchedButtons.remove(button);
                button.setPressed(false);
                notifyReleased(button.getId());
            } else {
                latchedButtons.add(button);
                button.setPressed(true);
                notifyPressed(button.getId());
            }
        }

        pointerLatches.put(pointerID, button);
    }

    /**
     * Checks the records of every pointer, so a button recorded by any pointer, not just the
     * current one, cannot be toggled.
     */
    private boolean isRecordedByPointer(ImageButton button) {
        boolean recorded = false;
        for (int j = 0; j < pointerLatches.size(); j++) {
            if (Objects.equals(pointerLatches.valueAt(j), button)) {
                recorded = true;
                break;
            }
        }
        return recorded;
    }

    /**
     * Drops only the pointer's record; latched buttons stay pressed.
     */
    private void releaseLatch(int pointerID) {
        pointerLatches.remove(pointerID);
    }

    // ====== LISTENER ======

    public void setListener(ActionButtonsListener listener) {
        // Only the first non-null listener is kept; later calls are ignored.
        if(this.listener == null) this.listener = listener;
    }

    /**
     * Vibration for 30 milliseconds follows only a callback that returned normally. With no
     * listener, or one that throws, nothing vibrates and the exception is dropped.
     */
    private void notifyPressed(int buttonID) {
        try {
            if (listener != null) {
                listener.onActionButtonPressed(buttonID);
                if (config.vibrateOnPress) vibrator.vibrate(30L);
            }
        } catch (Exception e) {
            // listener errors are ignored
        }
    }

    /**
     * Same pattern as notifyPressed, gated by vibrateOnRelease.
     */
    private void notifyReleased(int buttonID) {
        try {
            if (listener != null) {
                listener.onReleased(buttonID);
                if (config.vibrateOnRelease) vibrator.vibrate(30L);
            }
        } catch (Exception e) {
            // listener errors are ignored
        }
    }

    // ====== HELPER ======

    private ImageButton getButton(int index) {
        // Returns null for indexes at or past the end, which pressButton and toggleButton treat as
        // no button.
        if (index < buttons.size()) {
            return (ImageButton) buttons.get(index);
        } else return null;
    }

    // ====== BUILD UI ======

    // background drawables of the buttons
    private void initBackgrounds() {
        // Drawable resource IDs in button-index order, applied with setBackgroundResource in
        // addButton.
        backgroundResources.addAll(Arrays.asList(2131230842,
                2131230843,
                2131230845,
                2131230846,
                2131230847,
                2131230844));
    }

    /**
     * Indices past the end of the list fall back to the first drawable.
     */
    private int getBackgroundResource(int index) {
        if (index < backgroundResources.size()) {
            return (int)backgroundResources.get(index);
        }
        return 2131230842;
    }

    // build button layout
    private void layoutButtons() {
        // Scales from the mean of width and height. Example: width 200 and height 200 give 2, so
        // before the layout type adjusts them, buttons are 60 and the margin is 6.
        float scaleFactor = (width + height) / 2 / 100f;

        float buttonSize = 30f * scaleFactor;
        float margin = 3f * scaleFactor;
        // A layout type not listed below keeps four buttons with the default size and margin.
        int buttonAmount = 4;

        switch (config.layoutType) {
            case ONE_BUTTON_LAYOUT:
                buttonAmount = 1;
                buttonSize = 48f * scaleFactor;
                margin = 0f;
                break;
            case TWO_BUTTONS_LAYOUT:
                buttonAmount = 2;
                buttonSize = 38f * scaleFactor;
                margin = 9f * scaleFactor;
                break;
            case FOUR_BUTTONS_LAYOUT:
                buttonAmount = 4;
                margin = 2f * scaleFactor;
                break;
            case SIX_BUTTON_LAYOUT:
                buttonAmount = 6;
                margin = 2.5f * scaleFactor;
                break;
        }

        // Buttons must be added in index order, because createLayoutParams anchors later
        // six-button entries to the IDs of earlier ones.
        for (int i = 0; i < buttonAmount; i++) {
            this.addButton(i, buttonSize, margin, getBackgroundResource(i));
        }
    }

    private void addButton(int index, float buttonSize, float margin, int backgroundResource) {
        final RelativeLayout.LayoutParams lp = createLayoutParams(index, (int) buttonSize, (int) margin);
        ImageButton bt = new ImageButton(getContext());
        // These IDs go to the listener and serve as RIGHT_OF anchors in the six-button layout.
        bt.setId(index <= 3 ? index + 1 : index + 9);
        // A non-clickable button does not consume touches in its own onTouchEvent, so they reach
        // this view.
        bt.setClickable(false);
        bt.setBackgroundResource(backgroundResource);
        bt.setLayoutParams(lp);
        addView(bt);
        buttons.add(bt);
    }

    /**
     * In each typed branch, some indexes return early with their own margins, while the rest fall
     * through to one shared margin after the if chain.
     */
    private RelativeLayout.LayoutParams createLayoutParams(int index, int buttonSize, int margin) {
        // square button of the given size
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

        if (config.layoutType == ActionButtonLayoutType.SIX_BUTTON_LAYOUT) {
            // Anchor ID for RIGHT_OF. With the IDs from addButton, indexes 2 and 3 sit right of ID
            // 2 (index 1), and indexes 4 and 5 sit right of ID 4 (index 3).
            int lastCreatedIndex = getPairIndex(index);

            if (index == 0) {
                lp.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            } else if (index == 1) {
                lp.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.leftMargin = margin;
                // A third of the button size, so a 60-pixel button sits 20 pixels above the bottom
                // edge.
                lp.bottomMargin = buttonSize/3;
                return lp;
            } else if (index == 2 || index == 4) {
                lp.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                lp.addRule(RIGHT_OF, lastCreatedIndex);
            } else if (index == 3 || index == 5) {
                lp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.addRule(RIGHT_OF, lastCreatedIndex);
                lp.leftMargin = margin;
                lp.bottomMargin = buttonSize/3;
                return lp;
            } else {
                return lp;
            }
            // Only the top-row indexes 0, 2 and 4 reach this point; the bottom-row ones returned
            // above.
            lp.leftMargin = margin;
            lp.topMargin = buttonSize/3;
        } else if (config.layoutType == ActionButtonLayoutType.FOUR_BUTTONS_LAYOUT) {
            if (index == 0) {
                lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
                lp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            } else if (index == 1) {
                lp.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
                lp.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lp.rightMargin = margin;
                return lp;
            } else if (index == 2) {
                lp.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
                lp.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.leftMargin = margin;
                return lp;
            } else if (index == 3) {
                lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
                lp.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                lp.topMargin = margin;
                return lp;
            } else {
                return lp;
            }
            // Only index 0 reaches this, which lifts the bottom-centred button off the edge.
            lp.bottomMargin = margin;
        } else if (config.layoutType == ActionButtonLayoutType.TWO_BUTTONS_LAYOUT) {
            if (index == 0) {
                lp.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.leftMargin = margin;
            } else if (index == 1) {
                lp.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                lp.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                lp.rightMargin = margin;
                lp.topMargin = margin;
                return lp;
            } else {
                return lp;
            }
            // Only index 0 reaches this.
            lp.bottomMargin = margin;
        } else {
            // The one-button layout, and any other type, centres the button.
            lp.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
            lp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        return lp;
    }

    /**
     * Odd indexes map to index − 1 and even ones above 0 to themselves, so 3 gives 2 and 4 gives
     * 4; index 0 gives 1.
     */
    private int getPairIndex(int index) {
        if (index > 0) {
            return index % 2 != 0 ? index - 1 : index;
        } else return 1;
    }
}
