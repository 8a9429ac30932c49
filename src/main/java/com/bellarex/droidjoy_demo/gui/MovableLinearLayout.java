/*
 * Adds getter/setter pairs that read and set the view's translation as a fraction of its own width
 * or height, so a fraction of 1 moves it by its full size.
 */
package com.bellarex.droidjoy_demo.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MovableLinearLayout extends LinearLayout {

    public MovableLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public float getXFraction() {

        final int width = getWidth();
        // Returns 0 before layout instead of dividing by a zero width.
        return width == 0 ? 0 : getTranslationX() / width;

    }

    public float getYFraction() {

        final int height = getHeight();
        return height == 0 ? 0 : getTranslationY() / height;

    }

    public void setXFraction(float aFraction) {

        // For example, a width of 400 and a fraction of -0.5 shifts the view 200 px left. Before
        // layout the width is 0, so nothing moves.
        setTranslationX(getWidth() * aFraction);

    }

    public void setYFraction(float aFraction) {

        setTranslationY(getHeight() * aFraction);

    }
}
