/*
 * Shows a directional pad as a bitmap, lights a glow bitmap for the current direction, and reports
 * each change and each release to a PovListener. In angle mode a touch becomes an offset from the
 * center: inside the dead zone it clears the direction, and outside it the angle picks one of
 * eight sectors when glowRects holds eight entries, otherwise one of four. With enabled set false
 * through setBehavior, the direction comes instead from whichever glow rect contains the touch.
 * onLayout sets the center, the dead zone and the glow offset. An empty glowRects gives four-way
 * mode and no glow.
 */
package com.bellarex.droidjoy_demo.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.enumeration.PovDirection;
import com.bellarex.droidjoy_demo.listener.PovListener;
import com.bellarex.droidjoy_demo.util.AngleCalculator;

import java.util.HashMap;
import java.util.Map;

public class PovView extends View {
    int width;
    int height;

    Rect horizontalGlowSrc;
    Rect verticalGlowSrc;

    Bitmap digitalBitmap;
    Rect digitalSrc;
    Rect digitalDst;

    private Paint paint;

    int centerOffset;
    int glowOffset;
    boolean glowVisible = false;

    private boolean yAxisInverted;
    private boolean enabled = true;
    /**
     * Half-width in pixels of a square around the center where a touch clears the direction;
     * onLayout sets it to 10% of the side.
     */
    private int deadZone = 0;
    private float touchX;
    private float touchY;
    private int degree;

    /**
     * Both maps are keyed by direction, and onDraw needs an entry in each for the current
     * direction before it draws a glow.
     */
    Map<PovDirection, Bitmap> glowBitmaps = new HashMap<PovDirection, Bitmap>();
    private PovDirection direction = PovDirection.NOTHING;
    private PovListener listener;
    Map<PovDirection, Rect> glowRects = new HashMap<PovDirection, Rect>();

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new PovLayoutListener(this);

    public PovView(Context context) {
        super(context);
        init(null);
    }

    public PovView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PovView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Notifies and redraws only on a real change, so a finger moving inside one sector sends a
     * single callback.
     */
    private void setDirection(PovDirection direction) {
        if (this.direction != direction) {
            this.direction = direction;
            notifyDirection(direction);
            invalidate();
        }
    }

    /**
     * Does nothing when no direction is set, so further touches in the dead zone send no further
     * releases.
     */
    private void resetDirection() {
        if (direction != PovDirection.NOTHING) {
            direction = PovDirection.NOTHING;
            notifyReleased();
            invalidate();
        }
    }

    private void notifyDirection(PovDirection direction) {
        if (listener != null) {
            listener.onDirectionChanged(direction);
        }
    }

    private void notifyReleased() {
        if (listener != null) {
            listener.onDirectionReleased();
        }
    }

    /**
     * Axis-aligned touches are answered directly; every other offset goes through AngleCalculator,
     * with both values truncated to int. A positive touchY counts as 90, which setTouchCoordinates
     * makes the upward direction when yAxisInverted is false.
     */
    private int getTouchDegree() {
        if (touchX == 0 && touchY > 0) {
            return 90;
        } else if (touchX == 0 && touchY < 0) {
            return 270;
        } else if (touchX > 0 && touchY == 0) {
            return 0;
        } else if (touchX < 0 && touchY == 0) {
            return 180;
        } else {
            return (int) AngleCalculator.calculateAngle((int) touchX, (int) touchY);
        }
    }

    /**
     * Loads the built-in bitmaps first and lets attributes replace them. The Y inversion default
     * differs: false with no attribute set, but true when an attribute set lacks axisInverted.
     */
    private void setDefaultValues(AttributeSet attributeSet) {
        digitalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.digital);
        glowBitmaps.put(PovDirection.UP, BitmapFactory.decodeResource(getResources(), R.drawable.pov_glow_top));
        glowBitmaps.put(PovDirection.RIGHT, BitmapFactory.decodeResource(getResources(), R.drawable.pov_glow_right));
        glowBitmaps.put(PovDirection.DOWN, BitmapFactory.decodeResource(getResources(), R.drawable.pov_glow_bottom));
        glowBitmaps.put(PovDirection.LEFT, BitmapFactory.decodeResource(getResources(), R.drawable.pov_glow_left));

        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        setYAxisInverted(false);

        if (attributeSet != null) {
            final String namespace = "http://schemas.android.com/apk/res-auto";
            // A missing drawable attribute keeps the built-in drawable.
            final int digitalResId = attributeSet.getAttributeResourceValue(namespace, "digitalDrawableResourceId", R.drawable.digital);
            final int glowTopResId = attributeSet.getAttributeResourceValue(namespace, "glowTopDrawableResourceId", R.drawable.pov_glow_top);
            final int glowRightResId = attributeSet.getAttributeResourceValue(namespace, "glowRightDrawableResourceId", R.drawable.pov_glow_right);
            final int glowBottomResId = attributeSet.getAttributeResourceValue(namespace, "glowBottomDrawableResourceId", R.drawable.pov_glow_bottom);
            final int glowLeftResId = attributeSet.getAttributeResourceValue(namespace, "glowLeftDrawableResourceId", R.drawable.pov_glow_left);
            final boolean axisInverted = attributeSet.getAttributeBooleanValue(namespace, "axisInverted", true);

            digitalBitmap = BitmapFactory.decodeResource(getResources(), digitalResId);
            glowBitmaps.put(PovDirection.UP, BitmapFactory.decodeResource(getResources(), glowTopResId));
            glowBitmaps.put(PovDirection.RIGHT, BitmapFactory.decodeResource(getResources(), glowRightResId));
            glowBitmaps.put(PovDirection.DOWN, BitmapFactory.decodeResource(getResources(), glowBottomResId));
            glowBitmaps.put(PovDirection.LEFT, BitmapFactory.decodeResource(getResources(), glowLeftResId));

            setYAxisInverted(axisInverted);
        }
    }

    private void setTouchCoordinates(MotionEvent motionEvent) {
        // Offsets are measured from (centerOffset, centerOffset), the middle of the square at the
        // view's top-left. With yAxisInverted false the Y sign is flipped, so a touch above the
        // center gives a positive touchY.
        touchX = motionEvent.getX() - centerOffset;
        touchY = motionEvent.getY() - centerOffset;
        if (!yAxisInverted) {
            touchY *= -1;
        }
    }

    /* ---------------- PUBLIC API ----------------- */

    public void refresh() {
        // Refresh the layout
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Redraw the view
        invalidate();
    }

    public void init(AttributeSet attributeSet) {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setDefaultValues(attributeSet);
    }

    public void setListener(PovListener listener) {
        this.listener = listener;
    }

    /* ---------------- INTERNALS ----------------- */

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        // With the bitmaps loaded in setDefaultValues, only UP, RIGHT, DOWN and LEFT have glow
        // bitmaps, so a diagonal direction draws the pad alone.
        Rect glowRect = glowRects.get(direction);
        Bitmap bitmap = glowBitmaps.get(direction);
        if (glowRect != null && bitmap != null) {
            if (direction == PovDirection.UP || direction == PovDirection.DOWN) {
                canvas.drawBitmap(bitmap, verticalGlowSrc, glowRect, paint);
            } else {
                canvas.drawBitmap(bitmap, horizontalGlowSrc, glowRect, paint);
            }
        }
        // The pad is drawn after the glow, so it sits on top of it.
        if (digitalSrc != null && digitalDst != null) {
            canvas.drawBitmap(digitalBitmap, digitalSrc, digitalDst, paint);
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
        width = min;
        height = min;
        centerOffset = min / 2;
        // For a 200-pixel side: centerOffset 100, glowOffset 26, deadZone (int) 2.0 * 10 = 20. The
        // cast applies before the multiply, so a 199-pixel side gives 1 * 10 = 10, not 19.
        glowOffset = (int) ((double) height / 100 * 13.0);
        deadZone = (int) ((double) min / 100) * 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_UP and ACTION_CANCEL clear the direction. Every other action goes through the
        // branches below.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (direction != PovDirection.NOTHING) {
                direction = PovDirection.NOTHING;
                notifyReleased();
                invalidate();
            }
        }
        else if (enabled) {
            setTouchCoordinates(event);
            // A touch leaves the dead zone once either axis passes plus or minus deadZone, so the
            // zone is a square: with deadZone 20, an offset of (21, 0) counts and (20, 20) clears
            // the direction.
            if (touchX < 0 - deadZone || touchX > 0 + deadZone || touchY < 0 - deadZone || touchY > 0 + deadZone) {
                // Eight entries switch to eight sectors of 30 or 60 degrees: 45 gives UP_RIGHT, 90
                // UP and 200 LEFT, while 0..30 and anything above 330 give RIGHT.
                if (glowRects.size() == 8) {
                    degree = getTouchDegree();
                    if (degree > 30 && degree <= 60) {
                        setDirection(PovDirection.UP_RIGHT);
                    } else if (degree > 60 && degree <= 120) {
                        setDirection(PovDirection.UP);
                    } else if (degree > 120 && degree <= 150) {
                        setDirection(PovDirection.UP_LEFT);
                    } else if (degree > 150 && degree <= 210) {
                        setDirection(PovDirection.LEFT);
                    } else if (degree > 210 && degree <= 240) {
                        setDirection(PovDirection.DOWN_LEFT);
                    } else if (degree > 240 && degree <= 300) {
                        setDirection(PovDirection.DOWN);
                    } else if (degree > 300 && degree <= 330) {
                        setDirection(PovDirection.DOWN_RIGHT);
                    } else {
                        setDirection(PovDirection.RIGHT);
                    }
                } else {
                    // Four-way ranges: UP 45..135, LEFT 135..225, DOWN 225..315, and RIGHT
                    // everything else.
                    degree = getTouchDegree();
                    // Boundary values fall to the lower sector: 135 is UP and 315 is DOWN, while
                    // 45 and 316 are RIGHT.
                    if (degree > 45 && degree <= 135) {
                        setDirection(PovDirection.UP);
                    } else if (degree > 225 && degree <= 315) {
                        setDirection(PovDirection.DOWN);
                    } else if (degree > 135 && degree <= 225) {
                        setDirection(PovDirection.LEFT);
                    } else {
                        setDirection(PovDirection.RIGHT);
                    }
                }
            } else {
                resetDirection();
            }
        } else {
            // In hit-test mode every glow rect that contains the touch calls setDirection, in
            // HashMap order, so overlapping rects can notify more than once and the last match
            // stays; a touch in no rect clears the direction.
            boolean anyActive = false;
            for (Map.Entry<PovDirection, Rect> entry : glowRects.entrySet()) {
                PovDirection key = entry.getKey();
                if (entry.getValue().contains((int) event.getX(), (int) event.getY())) {
                    setDirection(key);
                    anyActive = true;
                }
            }
            if (!anyActive) {
                resetDirection();
            }
        }
        // Always true, so the view keeps receiving the rest of every gesture, even touches that
        // hit nothing.
        return true;
    }

    /**
     * enabled picks angle mode (true) or rect hit-testing (false) in onTouchEvent.
     */
    public void setBehavior(boolean glowVisible, boolean enabled) {
        this.glowVisible = glowVisible;
        this.enabled = enabled;
    }

    /**
     * setTouchCoordinates reads this on every touch; false flips Y so that upward is positive.
     */
    public void setYAxisInverted(boolean invert) {
        yAxisInverted = invert;
    }
}
