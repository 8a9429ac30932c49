/*
 * Resizable component whose drawing sits in a full-size frame with two layers, a background view
 * under the content view. Both are sized from the component's layout-params size after
 * DisplayUtil.scaleButtonSize, and both are centred. The size is captured when the content view is
 * first set, once after the first global layout, and on each setResizeLayoutParams; every capture
 * feeds updateLayout. The reported view edges are the content view's screen position, not the
 * component's own bounds.
 */
package com.bellarex.droidjoy_demo.customization;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy_demo.model.GamepadComponentModel;

import util.DisplayUtil;

/**
 * Component that shows a single content view centred over a background view.
 */
public class FramedComponentView extends ResizeHandlesComponent {
    private View backgroundView;
    private FrameLayout frame;
    /**
     * Unscaled size taken from the layout params; updateLayout scales it.
     */
    private int frameWidth;
    private int frameHeight;
    private View contentView;

    private void createBackgroundView() {
        backgroundView = new View(getContext());
    }

    private void createFrame() {
        frame = new FrameLayout(getContext());
        frame.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing until a content view is set. Content and background share one params object, so
     * they always get the same size and stay centred. The stored size goes
     * through DisplayUtil.scaleButtonSize and is truncated to int.
     */
    private void updateLayout() {
        if (contentView != null) {
            float scaledWidth = DisplayUtil.scaleButtonSize(frameWidth);
            float scaledHeight = DisplayUtil.scaleButtonSize(frameHeight);
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams((int) scaledWidth, (int) scaledHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            contentView.setLayoutParams(params);
            backgroundView.setLayoutParams(params);
        }
    }

    private void setupHandles() {
        createFrame();
        createBackgroundView();
        addView(frame);
    }

    @Override
    public void setContentView(View view) {
        // Only the first content view is kept; later calls are ignored.
        if (contentView == null) {
            contentView = view;
            // The background layer is added before the content layer, so FrameLayout draws the
            // content on top.
            RelativeLayout layer = new RelativeLayout(getContext());
            layer.addView(backgroundView);
            frame.addView(layer);
            layer = new RelativeLayout(getContext());
            layer.addView(contentView);
            frame.addView(layer);
            // The component must already have RelativeLayout layout params here; their width and
            // height become the frame size.
            android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) getLayoutParams();
            frameWidth = params.width;
            frameHeight = params.height;
            updateLayout();
        }
    }

    @Override
    public int getBottomOfView() {
        // Screen-space bottom of the content view; this and the other edge getters throw
        // NullPointerException before setContentView, and give real values only after layout.
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        return location[1] + contentView.getHeight();
    }

    @Override
    public int getLeftOfView() {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        return location[0];
    }

    @Override
    public int getRightOfView() {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        return location[0] + contentView.getWidth();
    }

    @Override
    public int getTopOfView() {
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        return location[1];
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours only the background layer, and only once a content view exists; this override
        // never changes the component's own background.
        if (contentView != null) {
            backgroundView.setBackgroundColor(color);
        }
    }

    public FramedComponentView(Context context, GamepadComponentModel gamepadComponentModel, int baseWidth, int baseHeight) {
        super(context, gamepadComponentModel, baseWidth, baseHeight);
        frameHeight = 0;
        frameWidth = 0;
        setupHandles();
        // The listener field is initialised before this constructor body runs, so it is non-null
        // here.
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    protected void setResizeLayoutParams(android.widget.RelativeLayout.LayoutParams layoutParams) {
        // The frame size is updated before super applies the params, so content and background
        // follow each resize; before a content view is set, only the params change.
        if (contentView != null) {
            frameWidth = layoutParams.width;
            frameHeight = layoutParams.height;
            updateLayout();
        }
        super.setResizeLayoutParams(layoutParams);
    }

    // Reads the final size once after the first layout pass
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed first, so later layout passes do not capture the size again.
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
            ViewGroup.LayoutParams params = getLayoutParams();
            frameWidth = params.width;
            frameHeight = params.height;
            updateLayout();
        }
    };
}
