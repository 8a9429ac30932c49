/*
 * Renders a thumb stick as a background bitmap with a knob bitmap on top, and turns one tracked
 * pointer into two axis values. onTouchEvent adopts a pointer that lands inside the view's width.
 * handleMove turns that pointer's position into an offset from the center, clamps it, converts it
 * to outputs of about 1..32768 and moves the knob rect. Lifting the tracked pointer posts a
 * stepped return and reports the release. updateLayout has to run before touches mean anything,
 * since it sets the center, the radii and the scale that computeOutput relies on. onDraw stays
 * blank until getViewBounds has built the rects.
 */
package com.bellarex.droidjoy_demo.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.listener.JoystickListener;

public class JoystickView extends View {
    /**
     * Passed back with every listener callback, so one listener can tell several sticks apart.
     */
    JoystickType joystickType;
    JoystickListener listener;

    private Bitmap backgroundBitmap;
    private Bitmap innerBitmap;
    private Paint redPaint;
    private Paint greenPaint;
    private Paint backgroundPaint;
    private Paint innerPaint;
    private Rect backgroundSrc;
    private Rect backgroundDst;
    private Rect innerSrc;
    private Rect innerDst;

    private int width;
    private int height;
    private int centerX;
    private int centerY;
    /**
     * Largest offset the knob may take on each axis, 30% of the square's side; innerRadius is the
     * knob's half-size, 20% of the side.
     */
    private int maxRadius;
    private int innerRadius;

    /**
     * Smallest change in the touch offset, in pixels on either axis, that produces a move
     * callback; loadAttributes sets it to 1.
     */
    private float moveResolution;
    private boolean autoReturnToCenter;
    private boolean yAxisInverted;
    /**
     * Full output span; scale maps maxRadius pixels onto it.
     */
    private final float axisMax = 32767;
    private int outputX;
    private int outputY;
    /**
     * Touch offset from the center in pixels, held within plus or minus maxRadius on each axis
     * once clampTouch has run.
     */
    float touchX;
    float touchY;
    /**
     * Offset at the last reported move, so small moves add up until together they pass
     * moveResolution.
     */
    private float lastX;
    private float lastY;

    private float knobX;
    private float knobY;

    String tag = "JoystickView";
    private float scale;
    /**
     * -1 means no pointer is tracked; any other value is the id of the pointer that drives the
     * knob.
     */
    private int pointerId = -1;

    /**
     * Origin of the touch area inside the view; both stay 0 in this class, so touches are measured
     * from the view's top-left corner.
     */
    private int offsetX = 0;
    private int offsetY = 0;

    private int axisX, axisY;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new JoystickLayoutListener(this);

    public JoystickView(Context context) {
        super(context);
        setWillNotDraw(false);
        init(null, JoystickType.MAIN_JOYSTICK);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init(attrs, JoystickType.MAIN_JOYSTICK);
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        init(attrs, JoystickType.MAIN_JOYSTICK);
    }

    public JoystickView(Context context, JoystickType joystickType) {
        super(context);
        setWillNotDraw(false);
        init(null, joystickType);
    }

    /**
     * EXACTLY and AT_MOST both take the size the parent offers, and only UNSPECIFIED falls back to
     * 200 pixels; updateLayout later draws only in a square of the smaller side.
     */
    private int measureDimension(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        final int defaultSize = 200;
        if (mode == MeasureSpec.UNSPECIFIED) {
            return defaultSize;
        }
        return size;
    }

    private void init(AttributeSet attrs, JoystickType joystickType) {
        setFocusable(true);
        loadAttributes(attrs, joystickType);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Reads the tracked pointer by its own index rather than index 0, so a second finger elsewhere
     * does not move the knob. Order matters here: notifyIfMoved clamps touchX and touchY before
     * updateKnobBounds places the knob, so the knob follows the clamped offset. Returns false when
     * no pointer is tracked.
     */
    private boolean handleMove(MotionEvent event) {
        boolean handled = false;
        if (pointerId != -1) {
            int pointerIndex = event.findPointerIndex(pointerId);
            final float currentTouchX = event.getX(pointerIndex);
            final float currentTouchY = event.getY(pointerIndex);
            touchX = (currentTouchX - centerX - offsetX);
            touchY = (currentTouchY - centerY - offsetY);
            notifyIfMoved();
            updateKnobBounds();
            invalidate();
            handled = true;
        }
        return handled;
    }

    /**
     * Output units per pixel of offset, e.g. 32767 / 60 ≈ 546.1 for a 200-pixel view.
     */
    private void updateScale() {
        scale = axisMax / maxRadius;
    }

    /**
     * Sets the built-in bitmaps and defaults first. Attributes from XML then override them; a
     * missing drawable attribute keeps the built-in bitmap, and a missing axisInverted or
     * autoReturnToCenter attribute means true.
     */
    private void loadAttributes(AttributeSet attributeSet, JoystickType joystickType) {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joystick_background);
        innerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.joystick_inner_main);
        setYAxisInverted(true);
        setAutoReturnToCenter(true);
        setMoveResolution(1.0f);

        redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(1);
        redPaint.setStyle(Paint.Style.STROKE);

        greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.GREEN);
        greenPaint.setStrokeWidth(1);
        greenPaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        innerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        this.joystickType = joystickType;

        if (attributeSet != null) {
            final String namespace = "http://schemas.android.com/apk/res-auto";
            final int resIdBackground = attributeSet.getAttributeResourceValue(namespace, "backgroundDrawableResourceId", R.drawable.joystick_background);
            final int resIdInner = attributeSet.getAttributeResourceValue(namespace, "innerDrawableResourceId", R.drawable.joystick_inner_main);
            final boolean axisInverted = attributeSet.getAttributeBooleanValue(namespace, "axisInverted", true);
            final boolean autoReturnToCenter = attributeSet.getAttributeBooleanValue(namespace, "autoReturnToCenter", true);

            backgroundBitmap = BitmapFactory.decodeResource(getResources(), resIdBackground);
            innerBitmap = BitmapFactory.decodeResource(getResources(), resIdInner);

            // The attribute is read as an index into JoystickType.values(); a missing value makes
            // parseInt throw, an out-of-range index throws too, and both fall back to
            // MAIN_JOYSTICK.
            try {
                int id = Integer.parseInt(attributeSet.getAttributeValue(namespace, "joystickType"));
                this.joystickType = JoystickType.values()[id];
            } catch (Exception e) {
                this.joystickType = JoystickType.MAIN_JOYSTICK;
            }
            setYAxisInverted(axisInverted);
            setAutoReturnToCenter(autoReturnToCenter);
        }
    }

    /**
     * Works on a square of the smaller measured side, anchored at the top-left. For a 200 x 200
     * view: center 100, innerRadius 100 - 60 = 40 and maxRadius 100 - 40 = 60, so at full travel
     * the knob's edge reaches 100 + 60 + 40 = 200, the view's edge.
     */
    private void updateLayout() {
        final int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        width = min;
        height = min;
        centerX = width / 2;
        centerY = height / 2;
        innerRadius = Math.min(centerX, centerY) - ((int) (min * 0.3));
        maxRadius = Math.min(centerX, centerY) - ((int) (min * 0.2));
        updateScale();
    }

    /**
     * Clamps each axis on its own, so the knob moves within a square rather than a circle; a
     * corner touch keeps both axes at plus or minus maxRadius.
     */
    private void clampTouch() {
        touchX = Math.max(Math.min(touchX, maxRadius), -maxRadius);
        touchY = Math.max(Math.min(touchY, maxRadius), -maxRadius);
    }

    /**
     * Output is recomputed on every call, but the listener hears of it only when either axis has
     * moved at least moveResolution pixels since the last report; with no listener, lastX and
     * lastY are left unchanged.
     */
    final void notifyIfMoved() {
        clampTouch();
        computeOutput();

        if (listener != null) {
            boolean moveX = Math.abs(touchX - lastX) >= moveResolution;
            boolean moveY = Math.abs(touchY - lastY) >= moveResolution;

            if (moveX || moveY) {
                lastX = touchX;
                lastY = touchY;
                listener.onJoystickMoved(joystickType, outputX, outputY);
            }
        }
    }

    /**
     * Maps -maxRadius..maxRadius to about 1..32768. Center gives (0+32767)/2 = 16383 after the int
     * cast, plus 1 = 16384. When yAxisInverted is false, Y is mirrored within 1..32768.
     */
    private void computeOutput() {
        // With maxRadius 60, touchX 60 gives (32767 + 32767) / 2 + 1 = 32768, and touchX -60 gives
        // 0 / 2 + 1 = 1.
        axisX = ((int) (((touchX * scale) + axisMax) / 2) + 1);
        axisY = ((int) (((touchY * scale) + axisMax) / 2) + 1);
        // Adjust y-axis orientation
        if (!yAxisInverted) {
            // 32769 - axisY swaps the ends: 1 becomes 32768, and the center value 16384 becomes
            // 16385.
            axisY = 32769 - axisY;
        }
        outputX = axisX;
        outputY = axisY;
    }

    /**
     * Step sizes are fixed from touchX and touchY at release; an offset of 50 gives steps of -10.
     * The first step is posted with no delay, so it runs on a later pass of the message loop. The
     * release callback fires right away, before any step, and only when autoReturnToCenter is
     * true.
     */
    private void startReturnAnimation() {
        if (autoReturnToCenter) {
            // Move the knob back to the center in five steps, 40 ms apart
            final double stepX = (0 - touchX) / 5.0f;
            final double stepY = (0 - touchY) / 5.0f;

            for (int i = 0; i < 5; i++) {
                final int sleep = i * 40;
                postDelayed(new ReturnStep(this, stepX, stepY, i), sleep);
            }
            if (listener != null) {
                listener.onJoystickReleased(joystickType);
            }
        }
    }

    /* ---------------- LAYOUT ----------------- */

    final void getViewBounds() {
        // Source rects cover the whole bitmaps, so drawBitmap scales the background to the full
        // square and the knob to a 2 * innerRadius box resting at the center.
        backgroundSrc = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
        backgroundDst = new Rect(0, 0, width, height);

        innerSrc = new Rect(0, 0, innerBitmap.getWidth(), innerBitmap.getHeight());
        innerDst = new Rect(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);
    }

    final void updateKnobBounds() {
        // Knob center is the clamped offset plus the view center; the int casts truncate, so the
        // rect can sit up to one pixel off the float position.
        knobX = touchX + centerX;
        knobY = touchY + centerY;

        innerDst = new Rect((int) knobX - innerRadius, (int) knobY - innerRadius, (int) knobX + innerRadius, (int) knobY + innerRadius);
    }

    /* ---------------- PUBLIC API ----------------- */

    public void refresh() {
        // Refresh the layout
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Redraw the view
        invalidate();
    }

    public void setListener(JoystickListener listener) {
        this.listener = listener;
    }

    public void setAutoReturnToCenter(boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    public void setMoveResolution(float moveResolution) {
        this.moveResolution = moveResolution;
    }

    public float getMoveResolution() {
        return moveResolution;
    }

    /* ---------------- INTERNALS ----------------- */

    @Override
    protected void onDraw(Canvas c) {
        // Only getViewBounds builds these rects, so until it has run the view draws nothing.
        if (backgroundSrc == null || backgroundDst == null || innerSrc == null || innerDst == null) {
            return;
        }

        c.save();
        // Draw the background
        c.drawBitmap(backgroundBitmap, backgroundSrc, backgroundDst, backgroundPaint);
        // Now draw the knob
        c.drawBitmap(innerBitmap, innerSrc, innerDst, innerPaint);
        c.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputes the sizes on every layout pass, but the drawn rects keep their old sizes
        // until getViewBounds runs again.
        updateLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureDimension(widthMeasureSpec),
                measureDimension(heightMeasureSpec));
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();

        // Masking strips the pointer-index bits, so multi-touch actions land in the POINTER cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // We only care, if this is the view which was touched
                if (pointerId != -1) {
                    break;
                }
                int x = (int) event.getX();
                // Only the X coordinate is checked against the touch area. Returning false on
                // ACTION_DOWN means the view gets no further events from that gesture.
                if (x >= offsetX && x < offsetX + width) {
                    setPointerId(event.getPointerId(0));
                    handled = true;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // We only care, if this is the view which was touched
                if (pointerId != -1) {
                    break;
                }
                // The index of the finger that went down comes from the action's index bits, not
                // from index 0; the local pointerId hides the field, which setPointerId updates.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                int x = (int) event.getX(pointerIndex);
                if (x >= offsetX && x < offsetX + width) {
                    setPointerId(pointerId);
                    handled = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                handled = handleMove(event);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // handled stays false here; the return and the release callback run only if a
                // pointer was being tracked.
                if (pointerId != -1) {
                    startReturnAnimation();
                    setPointerId(-1);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (pointerId == -1) {
                    break;
                }
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                // Lifting any other finger leaves the knob where it is.
                if (pointerId == this.pointerId) {
                    startReturnAnimation();
                    setPointerId(-1);
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * innerSrc keeps the previous bitmap's size until getViewBounds runs, and no redraw is
     * requested here.
     */
    public void setInnerImageResource(int inner) {
        this.innerBitmap = BitmapFactory.decodeResource(getResources(), inner);
    }

    public void setPointerId(int pointerId) {
        this.pointerId = pointerId;
    }

    /**
     * True keeps screen orientation, where down is positive. False mirrors the Y output in
     * computeOutput.
     */
    public void setYAxisInverted(boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }
}
