/*
 * Base layout for a square joystick that, on each layout pass, derives its size, centre, dead zone
 * and bounds from the measured size. Subclasses store a touch as an offset from that centre and
 * read the offset back as an angle. The offset setters give meaningful results only after
 * computeDimensions has run, because they subtract centerX and centerY.
 */
package com.bellarex.droidjoy_demo.component;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public abstract class BaseJoystickView extends RelativeLayout  {

    protected final void computeDimensions() {

        // Uses the shorter side, so a 400x300 view gives width 300, centre 150 and deadZone 30, a
        // tenth of the side.
        width = height = Math.min(getMeasuredWidth(), getMeasuredHeight());
        centerX = centerY = width / 2;
        deadZone = width / 100.0F * 10.0F;
        bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    protected int width;
    protected int height;
    protected int centerX;
    protected int centerY;
    protected Rect bounds;
    protected Vibrator vibrator;
    protected float deltaX;
    protected float deltaY;
    protected float deadZone;
    protected final int maxRadius = 30;

    protected final void setDelta(float deltaX, float deltaY) {
        this.deltaX = deltaX - centerX;
        this.deltaY = deltaY - centerY;
    }

    protected final void setDeltaFromEvent(MotionEvent event, int pointerIndex) {
        this.deltaX = event.getX(pointerIndex) - centerX;
        this.deltaY = event.getY(pointerIndex) - centerY;
    }

    public BaseJoystickView(Context context) {
        super(context);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    protected final double getTouchDegree() {

        // Offsets lying exactly on an axis are answered directly. Screen y grows downward, so a
        // point straight below the centre is 90. A zero offset on both axes falls through to
        // Angles.getDegree.
        if(deltaX == 0 && deltaY > 0)
            return 90;

        if(deltaX == 0 && deltaY < 0)
            return 270;

        if(deltaX > 0 && deltaY == 0)
            return 0;

        if(deltaX < 0 && deltaY == 0)
            return 180;

        return Angles.getDegree(deltaX, deltaY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        computeDimensions();
    }
}
