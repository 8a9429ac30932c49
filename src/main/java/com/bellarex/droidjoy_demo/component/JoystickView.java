/*
 * Square on-screen joystick that turns a touch pointer or accelerometer tilt into a thumb offset,
 * clamped to maxRadius, and reports it as two integer axes in 1..32768. Touch arrives through
 * onTouchEvent or from MultiTouchLayout through onPointerEvent and onPointerUp, and tilt through
 * onTilt. Every path writes stickX and stickY and then calls updateOutput, which maps the offset
 * to the output range, notifies the listener once movement passes moveThreshold, and moves the
 * drawn thumb. onLayout derives the radii and scale, and a one-shot layout listener squares the
 * view and builds the rectangles onDraw needs. Releasing the owning pointer recenters the stick,
 * either at once or in five handler-timed steps.
 */
package com.bellarex.droidjoy_demo.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.enumeration.InputMode;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;

public class JoystickView extends View implements MultiTouchLayout.PointerTarget {



    /**
     * Receives the joystick type and both axes in the 1..32768 range produced by updateOutput.
     */
    public interface JoystickListener {
        void onMove(JoystickType type, int x, int y);
        void onRelease(JoystickType type);
    }

    private JoystickListener listener;
    /**
     * The last edge the vibration fired for, so that staying at one edge vibrates only once.
     */
    public enum Direction { LEFT, TOP, RIGHT, BOTTOM }

    private final JoystickConfig config;
    private final Vibrator vibrator;
    private Bitmap backgroundBitmap, thumbBitmap;
    private Paint backgroundPaint, thumbPaint;
    private Rect srcBackgroundRect, dstBackgroundRect, srcThumbRect, dstThumbRect;

    /**
     * Runs the recenter animation steps; it is cleared whenever a new pointer takes the joystick.
     */
    private Handler handler;

    private int width, height, centerX, centerY, thumbRadius, maxRadius;

    /**
     * lastSent holds the stick offset at the last onMove call; scale comes from onLayout and
     * tiltThreshold from computeBounds.
     */
    private float lastSentX, lastSentY, scale, tiltThreshold;
    /**
     * Offsets from the centre in pixels. stick is the thumb as drawn and reported; tilt is the
     * latest clamped tilt reading.
     */
    private float stickX, stickY, tiltX, tiltY;
    private int outputX, outputY;

    private Direction direction;
    private final int NO_POINTER = -1;
    /**
     * While this is NO_POINTER, touch does not move the stick, and pending animation steps are
     * allowed to run.
     */
    private volatile int activePointerId = NO_POINTER;


    public JoystickView(Context context, JoystickConfig config) {
        super(context);

        this.config = config;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        initialize();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
    // EVENTS
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // View ist jetzt bereit für korrekte Größen
            getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // Removing the listener first keeps the layout pass that setLayoutParams triggers from
            // running this again. The shorter side wins, so 300x200 becomes 200x200.
            int size = Math.min(getWidth(), getHeight());
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            layoutParams.width = size;
            layoutParams.height = size;
            setLayoutParams(layoutParams);

            // Relies on width, height and centre from the onLayout of the pass that fired this
            // listener.
            computeBounds();
        }
    };

    // Pointer-Logik
    @Override
    public void onPointerEvent(PointF pos, int pointerId) {

        // The first event after a release only claims the joystick and cancels pending recenter
        // steps, without moving the thumb. Later events clamp each allowed axis to plus or minus
        // maxRadius, so with maxRadius 60 a deltaX of 90 becomes 60. A disallowed axis keeps its
        // previous value.
        if(config.inputMode == InputMode.ACCELEROMETER)
            return;

        if (activePointerId == NO_POINTER) {
            // Joystick gehört diesem Pointer
            setCurrentPointerId(pointerId);
            handler.removeCallbacksAndMessages(null);
        } else if (activePointerId != NO_POINTER) {
            float deltaX = pos.x - centerX;
            float deltaY = pos.y - centerY;

            stickX = config.allowX ? Math.max(Math.min(deltaX, maxRadius), -maxRadius) : stickX;
            stickY = config.allowY ? Math.max(Math.min(deltaY, maxRadius), -maxRadius) : stickY;

            updateOutput();
        }
    }

    @Override
    public void onPointerUp(int pointerId) {
        // Lifts of pointers that do not own the joystick are ignored.
        if (activePointerId == NO_POINTER || pointerId != activePointerId)
            return;

        setCurrentPointerId(NO_POINTER);
        recenter();
    }

    public void setListener(JoystickListener l) {
        // Only the first listener is kept; later calls do nothing.
        if (listener == null) listener = l;
    }

    private void setCurrentPointerId(int id) {
        activePointerId = id;
    }

    public void onTilt(float rawX, float rawY) {

        // Tilt is only used in ACCELEROMETER or MIXED mode.
        if(config.inputMode != InputMode.ACCELEROMETER && config.inputMode != InputMode.MIXED)
            return;

        rawX *= -1;
        rawY *= -1;

        // Each axis follows its own invert setting in updateOutput, as touch does; flipping the
        // tilt here as well would undo it.

        tiltX = rawX / config.tiltSensitivity * maxRadius;
        // A reading equal to tiltSensitivity gives full deflection. With sensitivity 5 and
        // maxRadius 60, a raw -2.5 is flipped to 2.5 and gives 30.
        tiltY = rawY / config.tiltSensitivity * maxRadius;

        tiltX = Math.max(Math.min(tiltX, maxRadius), -maxRadius);
        tiltY = Math.max(Math.min(tiltY, maxRadius), -maxRadius);

        // Tilt replaces the stick only when it differs by at least tiltThreshold on either axis,
        // so small jitter is dropped. A 200 px view with a deadZonePercent of 10 gives a threshold
        // of 20 px.
        if( (tiltX - stickX) <= -tiltThreshold ||
            (tiltX - stickX) >= tiltThreshold ||
            (tiltY - stickY) <= -tiltThreshold ||
            (tiltY - stickY) >= tiltThreshold ) {

            // Only the axes allowed for tilt take the new values.
            stickX = config.tiltAllowX ? tiltX : stickX;
            stickY = config.tiltAllowY ? tiltY : stickY;

            updateOutput();
        }
    }

    public JoystickType getJoystickType() {
        return config.joystickType;
    }

    private void initialize() {
        loadBitmaps();
        // new Handler() binds to the Looper of the thread that runs the constructor.
        createHandler();
    }

    private void loadBitmaps() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_round_background);
        // MAIN_JOYSTICK gets the blue thumb and every other type the red one.
        thumbBitmap = BitmapFactory.decodeResource(getResources(),
                config.joystickType == JoystickType.MAIN_JOYSTICK
                        ? R.drawable.ic_round_thumb_blue
                        : R.drawable.ic_round_thumb_red);
        // FILTER_BITMAP_FLAG smooths the bitmaps when they are scaled into rectangles of another
        // size.
        backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        thumbPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    private void createHandler() {
        handler = new Handler();
    }

    private void recenter() {
        // Without autoCenter, the stick stays where it was released and onRelease is not sent.
        if (!config.autoCenter) return;

        if (config.animateReturn) {
            // Five steps run 40 ms apart, at 0, 40, 80, 120 and 160 ms. Each step moves a fifth of
            // the starting distance, so stickX 50 goes down by 10 per step to 0.
            int steps = 5;
            double dx = (0 - stickX) / steps;
            double dy = (0 - stickY) / steps;
            for (int i = 0; i < steps; i++) {
                final int s = i;
                handler.postDelayed(() -> animateStep(dx, dy, s), 40 * i);
            }
        } else {
            // The non-animated path zeroes the stick, reports it and then sends onRelease at once.
            stickX = 0;
            stickY = 0;
            updateOutput();
            listener.onRelease(config.joystickType);
        }
    }

    private void animateStep(double dx, double dy, int step) {
        // Stops if a pointer has taken the joystick again. Step 4 is the last of five, so
        // onRelease follows the final move.
        if (activePointerId != NO_POINTER) return;
        stickX += dx;
        stickY += dy;
        updateOutput();
        if (listener != null && step == 4) listener.onRelease(config.joystickType);
    }

    private void notifyIfChanged() {
        if (listener == null) return;

        // Compares stick pixels, not outputs. lastSent changes only when a move is sent, so slow
        // drift builds up until it crosses moveThreshold; with a threshold of 2, going from 10 to
        // 11.5 sends nothing.
        boolean changed = Math.abs(stickX - lastSentX) >= config.moveThreshold ||
                Math.abs(stickY - lastSentY) >= config.moveThreshold;

        if (changed) {
            lastSentX = stickX;
            lastSentY = stickY;
            listener.onMove(config.joystickType, outputX, outputY);
            if (config.vibrate) vibrateOnDirectionChange();
        }
    }

    private void vibrateOnDirectionChange() {
        // Vibrates for 30 ms when one axis sits at an extreme (1 or 32768) while the other lies
        // strictly between 14000 and 19000, around the centre value 16384. Direction is not reset
        // on release.
        if (outputX > 14000 && outputX < 19000 && outputY == 1 && direction != Direction.TOP) {
            direction = Direction.TOP;
            vibrator.vibrate(30);
        } else if (outputX > 14000 && outputX < 19000 && outputY == 32768 && direction != Direction.BOTTOM) {
            direction = Direction.BOTTOM;
            vibrator.vibrate(30);
        } else if (outputY > 14000 && outputY < 19000 && outputX == 32768 && direction != Direction.RIGHT) {
            direction = Direction.RIGHT;
            vibrator.vibrate(30);
        } else if (outputY > 14000 && outputY < 19000 && outputX == 1 && direction != Direction.LEFT) {
            direction = Direction.LEFT;
            vibrator.vibrate(30);
        }
    }

    private void updateOutput() {

        // The int cast happens before the integer halving. stickX = -maxRadius gives 0/2+1 = 1,
        // centre gives 32767/2+1 = 16384, and +maxRadius gives 65534/2+1 = 32768.
        outputX = (int) (stickX * scale + 32767) / 2 + 1;
        outputY = (int) (stickY * scale + 32767) / 2 + 1;

        // An inverted axis is mirrored within 1..32768: 1 becomes 32768 and 32768 becomes 1.
        if(config.invertX) outputX = 32769 - outputX;
        if(config.invertY) outputY = 32769 - outputY;

        // notifyIfChanged reads the fresh outputs, and invalidate redraws using the rectangle
        // built just before it.
        notifyIfChanged();
        updateThumbBounds();
        invalidate();
    }

    private void updateThumbBounds() {

        // Centres the thumb on the stick offset within the view.
        float drawX = stickX + centerX;
        float drawY = stickY + centerY;

        dstThumbRect = new Rect(
                (int) drawX - thumbRadius,
                (int) drawY - thumbRadius,
                (int) drawX + thumbRadius,
                (int) drawY + thumbRadius
        );
    }

    private void computeBounds() {
        // Background
        srcBackgroundRect = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        dstBackgroundRect = new Rect(0, 0, width, height);
        // Thumb
        srcThumbRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight());
        // The background fills the square view, and the thumb starts at the centre.
        dstThumbRect = new Rect(centerX - thumbRadius, centerY - thumbRadius, centerX + thumbRadius, centerY + thumbRadius);
        // Create Accelerometer Threshold
        tiltThreshold = Math.min(width, height) / 100f * config.deadZonePercent;
    }

    private void moveStick(MotionEvent event) {

        // Reads only the owning pointer's position from this multi-pointer event.
        int pointerIndex = event.findPointerIndex(activePointerId);
        float deltaX = event.getX(pointerIndex) - centerX;
        float deltaY = event.getY(pointerIndex) - centerY;

        stickX = config.allowX ? Math.max(Math.min(deltaX, maxRadius), -maxRadius) : stickX;
        stickY = config.allowY ? Math.max(Math.min(deltaY, maxRadius), -maxRadius) : stickY;

        updateOutput();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the layout listener has run computeBounds.
        if (srcBackgroundRect == null || dstBackgroundRect == null ||
                srcThumbRect == null || dstThumbRect == null) return;
        canvas.save();
        canvas.drawBitmap(backgroundBitmap, srcBackgroundRect, dstBackgroundRect, backgroundPaint);
        canvas.drawBitmap(thumbBitmap, srcThumbRect, dstThumbRect, thumbPaint);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        width = height = size;
        centerX = centerY = size / 2;
        // For a 200 px square: centre 100, thumbRadius 100-60 = 40, maxRadius 100-40 = 60, scale
        // 32767/60 ≈ 546. At full deflection the thumb's edge (60+40) reaches the view's edge.
        thumbRadius = Math.min(centerX, centerY) - (int)(size * 0.3);
        maxRadius = Math.min(centerX, centerY) - (int)(size * 0.2);
        scale = 32767f / maxRadius;
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        setMeasuredDimension(resolveMeasureSpec(wSpec), resolveMeasureSpec(hSpec));
    }

    private int resolveMeasureSpec(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        // Falls back to 200 px only when the parent sets no limit; otherwise it takes the given
        // size for both EXACTLY and AT_MOST.
        return mode == MeasureSpec.UNSPECIFIED ? 200 : size;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false lets the event go elsewhere when touch is off for this joystick.
        if ((config.inputMode != InputMode.TOUCH && config.inputMode != InputMode.MIXED) || !config.touchEnabled)
            return false;

        super.onTouchEvent(event);
        final int action = event.getActionMasked();

        switch (action) {
            // The last finger leaving, or a cancel, releases the joystick if a pointer owned it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(activePointerId != NO_POINTER) {
                    setCurrentPointerId(NO_POINTER);
                    recenter();
                    return true;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex = event.getActionIndex();
                int pointerId = event.getPointerId(pointerIndex);

                // Only the owning pointer's lift releases the joystick; other fingers lifting
                // change nothing.
                if(activePointerId != NO_POINTER && pointerId == activePointerId) {
                    setCurrentPointerId(NO_POINTER);
                    recenter();
                    return true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Returning true from ACTION_DOWN is what keeps the rest of the gesture coming to
                // this view. Claiming also cancels any running recenter animation.
                if (activePointerId == NO_POINTER) {
                    setCurrentPointerId(event.getPointerId(0));
                    handler.removeCallbacksAndMessages(null);
                    return true;
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                int pointerNewId = event.getPointerId(event.getActionIndex());
                // An extra finger takes the joystick only when no pointer owns it.
                if (activePointerId == NO_POINTER) {
                    setCurrentPointerId(pointerNewId);
                    handler.removeCallbacksAndMessages(null);
                    return true;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if(activePointerId != NO_POINTER) {
                    moveStick(event);
                    return true;
                }

                break;
        }
        return false;
    }


    /**
     * Settings fixed at construction. The package-private fields are read directly by
     * JoystickView.
     */
    public static class JoystickConfig {

        final InputMode inputMode;

        final JoystickType joystickType;
        final boolean autoCenter, invertX, invertY, allowX, allowY;
        final boolean tiltAllowX, tiltAllowY;
        final boolean touchEnabled;
        /**
         * The tilt reading that maps to full deflection in onTilt.
         */
        final int tiltSensitivity;
        /**
         * Percentage of the view's side used as the tilt threshold.
         */
        final float deadZonePercent;
        final boolean vibrate;
        /**
         * Minimum change in stick pixels on either axis before onMove is sent.
         */
        final float moveThreshold;
        final boolean animateReturn;

        public JoystickConfig(
                InputMode inputMode,
                JoystickType joystickType,
                boolean autoCenter,
                boolean invertX,
                boolean invertY,
                boolean allowX,
                boolean allowY,
                boolean tiltAllowX,
                boolean tiltAllowY,
                boolean touchEnabled,
                int tiltSensitivity,
                float deadZonePercent,
                boolean vibrate,
                float moveThreshold,
                boolean animateReturn) {

            this.inputMode = inputMode;
            this.joystickType = joystickType;
            this.autoCenter = autoCenter;
            this.invertX = invertX;
            this.invertY = invertY;
            this.allowX = allowX;
            this.allowY = allowY;
            this.tiltAllowX = tiltAllowX;
            this.tiltAllowY = tiltAllowY;
            this.touchEnabled = touchEnabled;
            this.tiltSensitivity = tiltSensitivity;
            this.deadZonePercent = deadZonePercent;
            this.vibrate = vibrate;
            this.moveThreshold = moveThreshold;
            this.animateReturn = animateReturn;
        }
    }
}
