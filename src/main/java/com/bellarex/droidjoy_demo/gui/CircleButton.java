/*
 * Draws a round button as a vertical LinearLayout with a background drawable, a centred icon in
 * the upper 65% and a text label in the lower 35%. The constructor reads the XML attributes, or
 * built-in defaults when there are none, then builds the two weighted sections. A one-shot global
 * layout listener runs after layout, turns the view into a square the size of the smaller
 * available side, and resizes the icon and label text. Orientation changes register that listener
 * again. Touches swap the background and icon to their pressed drawables on down, and back on up
 * or cancel.
 */
package com.bellarex.droidjoy_demo.gui;

import util.DisplayUtil;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.R;

public class CircleButton extends LinearLayout {

    /**
     * Resting and pressed drawable ids; onTouchEvent swaps between each pair.
     */
    private int innerButtonResourceId;
    private int pressedInnerButtonResourceId;
    private int backgroundResourceId;
    private int pressedBackgroundResourceId;
    /**
     * Holds a colour resource id, not a colour value; setupLabel resolves it with
     * ContextCompat.getColor.
     */
    private int labelColor;
    private ImageView innerImageView;
    private TextView labelView;
    private String buttonLabel;
    /**
     * Fallback height in dp, converted to pixels in getAvailableSize when the parent's height
     * differs from this view's.
     */
    private int heightInDp;
    /**
     * App-defined attributes are looked up under the res-auto namespace, which covers attributes
     * declared in the app's own resources.
     */
    private final String namespace = "http://schemas.android.com/apk/res-auto";

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);

        // Width and height are 0 until the first layout pass, so sizing waits for the listener
        // instead of running here.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void init(AttributeSet attrs) {

        // Attributes must be read first because the next steps use the resource ids. setupButton
        // runs before setupLabel so the icon section is added above the label in the vertical
        // layout.
        readAttributes(attrs);

        configureMainLayout();

        setupButton();

        setupLabel();

    }

    /**
     * Missing attributes fall back to 0 for resource ids and 150 for the height. With no
     * AttributeSet at all, every field takes a fixed default instead.
     */
    private void readAttributes(AttributeSet attrs) {

        if (attrs != null) {

            backgroundResourceId = attrs.getAttributeResourceValue(namespace, "backgroundResourceId", 0);
            pressedBackgroundResourceId = attrs.getAttributeResourceValue(namespace, "pressedBackgroundResourceId", 0);
            innerButtonResourceId = attrs.getAttributeResourceValue(namespace, "innerButtonResourceId", 0);
            pressedInnerButtonResourceId = attrs.getAttributeResourceValue(namespace, "pressedInnerButtonResourceId", 0);

            labelColor = attrs.getAttributeResourceValue(namespace, "labelColor", 0);

            buttonLabel = getResources().getString(attrs.getAttributeResourceValue(namespace, "circleButtonResource", 0));

            heightInDp = attrs.getAttributeIntValue(namespace, "heightInDp", 150);

        } else {

            backgroundResourceId = R.drawable.circle_button_background;
            pressedBackgroundResourceId = R.drawable.circle_button_background_pressed;
            innerButtonResourceId = R.drawable.circle_button_settings_unpressed;
            pressedInnerButtonResourceId = R.drawable.circle_button_settings_pressed;
            labelColor = R.color.white;
            buttonLabel = "Settings";
            heightInDp = 150;

        }
    }

    /**
     * A height of 0 with a weight lets the parent split its vertical space by weight. With
     * weightSum 1, a weight of 0.65 gives 65% of the height.
     */
    private RelativeLayout createWeightedLayout(float weight) {

        RelativeLayout layout = new RelativeLayout(getContext());

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0, weight
        );

        layout.setLayoutParams(layoutParams);

        return layout;

    }

    /**
     * Scales the resting icon's intrinsic size by a dimen factor and centres the result. For
     * example, a 200x200 drawable with factor 0.5 becomes 100x100. Nothing happens if the
     * ImageView is not built yet or the drawable cannot be loaded.
     */
    private void resizeInnerImage() {

        if (innerImageView != null) {

            final Drawable drawable = ContextCompat.getDrawable(getContext(), innerButtonResourceId);
            final float drawablePercentage = DisplayUtil.getFloat(getContext(), R.dimen.circle_button_inner_scale_factor);

            if (drawable != null) {

                final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        (int) (drawable.getIntrinsicWidth() * drawablePercentage),
                        (int) (drawable.getIntrinsicHeight() * drawablePercentage)
                );

                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                innerImageView.setLayoutParams(layoutParams);

            }
        }
    }

    private void resizeLabelText() {

        if (labelView != null) {

            // getDimension already returns pixels, so the pixel unit avoids scaling the size a
            // second time.
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_button_label_text_size));

        }
    }

    private void configureMainLayout() {

        setOrientation(VERTICAL);
        setBackgroundResource(backgroundResourceId);
        // A weight sum of 1 makes each child weight a fraction of the height.
        setWeightSum(1);

    }

    private void setupButton() {

        final RelativeLayout container = createWeightedLayout(0.65f);

        innerImageView = new ImageView(getContext());
        innerImageView.setBackgroundResource(innerButtonResourceId);
        innerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Runs here once innerImageView exists, and again from the layout listener.
        resizeInnerImage();

        container.addView(innerImageView);

        addView(container);
    }

    private void setupLabel() {

        final RelativeLayout container = createWeightedLayout(0.35f);

        labelView = new TextView(getContext());
        labelView.setText(buttonLabel);
        labelView.setTextColor(ContextCompat.getColor(getContext(), labelColor));

        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.circle_button_label_text_size));

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // The label sits at the top of its section, directly below the icon section, centred
        // horizontally.
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        labelView.setLayoutParams(layoutParams);

        container.addView(labelView);
        addView(container);

    }

    /**
     * Only the resting icon is shown at once; the pressed one is used on the next touch.
     * innerImageView is always created by the constructor, so it is set here.
     */
    public void setInnerResources(int innerResourceId, int pressedInnerResourceId) {

        innerButtonResourceId = innerResourceId;
        pressedInnerButtonResourceId = pressedInnerResourceId;

        innerImageView.setBackgroundResource(innerButtonResourceId);

    }

    /**
     * Width is always the parent's width when the parent is a View. If the parent's height equals
     * this view's height, the parent is treated as wrapping its content and the current height is
     * used. Otherwise heightInDp is used. With no View parent, the view's own size is used.
     */
    private Size getAvailableSize() {

        final int height;
        final int width;

        final ViewParent parent = getParent();

        if (parent instanceof View) {

            width = ((View) parent).getWidth();

            if (((View) parent).getHeight() == getHeight()) {
                // Parent Layout can adapt its height according
                // to content, use height of parent
                height = getHeight();
            } else {
                // Parent Layout is fixed, use final height
                // for CircleButton
                height = DisplayUtil.dpToPx(getContext(), heightInDp);
            }
        } else {
            width = getWidth();
            height = getHeight();
        }

        return new Size(width, height);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Removed first, because setLayoutParams below starts another layout pass, which would
            // otherwise run this again and again.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);

            Size finalSize = getAvailableSize();

            // For example, 1080 px wide and 450 px high gives a 450 px square.
            int size = Math.min(finalSize.getWidth(), finalSize.getHeight());

            // A size of 0 means nothing is measured yet, so the existing params stay as they are.
            if (size > 0) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = size;
                params.height = size;
                setLayoutParams(params);
            }

            resizeInnerImage();
            resizeLabelText();
        }
    };

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        // The available space changes on rotation, so the listener is registered again to
        // re-square the view after the next layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Default View touch handling still runs. Returning true for every event keeps the
        // gesture's later events, such as UP after DOWN, coming to this view.
        super.onTouchEvent(event);

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                setBackgroundResource(pressedBackgroundResourceId);
                innerImageView.setBackgroundResource(pressedInnerButtonResourceId);

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                setBackgroundResource(backgroundResourceId);
                innerImageView.setBackgroundResource(innerButtonResourceId);

                break;

            default:

        }

        return true;
    }
}
