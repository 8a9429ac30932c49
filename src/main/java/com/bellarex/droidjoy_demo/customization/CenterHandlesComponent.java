/*
 * Restricts resizing of a gamepad component to its width, using two handles centred vertically on
 * its left and right edges. A move on a handle arrives as a horizontal offset through
 * resizeHandle, which picks the left or right path. Each path rebuilds the layout params from the
 * drag-start size and clamps them through clampToHandle, which applies them with
 * setResizeLayoutParams. No corner handles are created here, because createHandleParams returns
 * null for every anchor but the two centre ones.
 */
package com.bellarex.droidjoy_demo.customization;

import android.content.Context;
import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy_demo.model.GamepadComponentModel;

import util.DisplayUtil;

public class CenterHandlesComponent extends ResizeHandlesComponent {

    @Override
    protected void clampToHandle(RelativeLayout.LayoutParams lp, Anchor position) {
        // This local Rect holds the view's current bounds from DisplayUtil and hides the
        // drag-start bounds field; any other anchor leaves the layout unchanged.
        Rect bounds = DisplayUtil.getViewBounds(this);
        if (position == Anchor.CENTER_LEFT) {
            clampLeftEdge(lp, bounds);
        } else if (position == Anchor.CENTER_RIGHT) {
            clampRightEdge(lp, bounds);
        }
    }

    private void clampLeftEdge(RelativeLayout.LayoutParams lp, Rect bounds) {
        lp.width = clampWidth(lp.width);
        // Growing to the left would push the left edge past the parent's origin, so the width is
        // cut to end exactly there; e.g. right 120 and width 150 give width 120 and left margin 0.
        if (bounds.right - lp.width < 0) {
            lp.width = bounds.right;
            lp.setMargins(bounds.right - lp.width, bounds.top, 0, 0);
        } else {
            lp.leftMargin = this.adjustLeftMargin(lp.width, lp.leftMargin);
        }
        setResizeLayoutParams(lp);
    }

    private void clampRightEdge(RelativeLayout.LayoutParams lp, Rect bounds) {
        lp.width = clampWidth(lp.width);
        // The right edge is kept within screenWidth; with left 300, width 500 and screenWidth 720
        // the width becomes 420.
        if (bounds.left + lp.width > screenWidth) {
            lp.width = screenWidth - bounds.left;
        }
        setResizeLayoutParams(lp);
    }

    @Override
    protected void resizeHandle(Anchor position, int dx) {
        // Dragging the left handle leftwards gives a negative dx, so it is negated to grow the
        // width; dx -30 on a 200 px start width gives 230, and the left margin moves out by 30.
        if (position == Anchor.CENTER_LEFT) {
            resizeFromCenterLeft(-dx);
        } else if (position == Anchor.CENTER_RIGHT) {
            resizeFromCenterRight(dx);
        }
    }

    // Center handles only change the width.
    @Override
    protected RelativeLayout.LayoutParams resizeBy(int amt, RelativeLayout.LayoutParams lp) {
        int newWidth = bounds.width + amt;
        lp.width = newWidth;
        return lp;
    }

    private void resizeFromCenterLeft(int dx) {
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        newLayoutParams = resizeBy(dx, newLayoutParams);
        newLayoutParams = offsetMargins(-dx, 0, newLayoutParams);
        clampToHandle(newLayoutParams, Anchor.CENTER_LEFT);
    }

    private void resizeFromCenterRight(int dx) {
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        newLayoutParams = resizeBy(dx, newLayoutParams);
        clampToHandle(newLayoutParams, Anchor.CENTER_RIGHT);
    }

    @Override
    protected RelativeLayout.LayoutParams createHandleParams(Anchor position) {
        RelativeLayout.LayoutParams resizeViewLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.getContext(), 50), DisplayUtil.dpToPx(this.getContext(), 50));
        switch (position) {
            case CENTER_RIGHT:
                resizeViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                return resizeViewLayoutParams;
            case CENTER_LEFT:
                resizeViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                return resizeViewLayoutParams;
            default:
                return null;
        }
    }

    public CenterHandlesComponent(Context context, GamepadComponentModel component, int baseWidth, int baseHeight) {
        super(context, component, baseWidth, baseHeight);
    }
}
