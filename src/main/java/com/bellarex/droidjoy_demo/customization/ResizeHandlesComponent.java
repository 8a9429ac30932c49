/*
 * Wraps a gamepad component's content in a view with draggable resize handles, one for each anchor
 * that createHandleParams gives layout params for, which here means the four corners. A down event
 * on a handle snapshots the touch point, size and margins into bounds and claims the gesture. Each
 * move turns the horizontal distance from that start into a new size through resizeHandle,
 * resizeBy and offsetMargins, and clampToHandle then bounds it to the min/max size and the screen
 * edges and applies it. An up or cancel clears the snapshot and the active handle, listeners hear
 * the start, each step and the finish, and the edit status toggles handle visibility and border
 * colour.
 */
package com.bellarex.droidjoy_demo.customization;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.enumeration.DragMode;
import com.bellarex.droidjoy_demo.model.GamepadComponentModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.DisplayUtil;

public class ResizeHandlesComponent extends BaseComponentView {

    /**
     * Handle ImageViews in creation order; the addView override raises each of them to the front.
     */
    protected List handleViews;
    protected View activeHandle;
    /**
     * Holds every Anchor value; addHandles skips those that get no layout params.
     */
    protected final Anchor[] handleTypes;

    // Keeps the component on screen while it is resized from its top left corner.
    private void clampTopLeft(RelativeLayout.LayoutParams lp, Rect bounds) {
        lp.width = clampWidth(lp.width);
        lp.height = clampHeight(lp.height);

        // On overflow past the top or left of the parent, the component becomes the largest square
        // that fits while its bottom-right corner stays fixed; e.g. right 120 and bottom 80 give
        // size 80 with left margin 40 and top margin 0.
        if (bounds.bottom - lp.height < 0 || bounds.right - lp.width < 0) {
            lp.height = lp.width = Math.min(bounds.bottom, bounds.right);
            lp.setMargins(bounds.right - lp.width, bounds.bottom - lp.height, 0, 0);
        } else {
            // Within bounds, margins are only recomputed when a size limit was hit, so the
            // opposite edges do not drift.
            lp.topMargin = this.adjustTopMargin(lp.height, lp.topMargin);
            lp.leftMargin = this.adjustLeftMargin(lp.width, lp.leftMargin);
        }

        setResizeLayoutParams(lp);
    }

    private void clampTopRight(RelativeLayout.LayoutParams lp, Rect bounds) {
        lp.width = clampWidth(lp.width);
        lp.height = clampHeight(lp.height);

        // On overflow at the top or past screenWidth, it becomes the largest square that fits; the
        // left margin is kept and the bottom edge stays fixed.
        if (bounds.bottom - lp.height < 0 || bounds.left + lp.width > screenWidth) {
            lp.height = lp.width = Math.min(bounds.bottom, screenWidth - bounds.left);
            lp.setMargins(lp.leftMargin, bounds.bottom - lp.height, 0, 0);
        } else {
            lp.topMargin = this.adjustTopMargin(lp.height, lp.topMargin);
        }

        setResizeLayoutParams(lp);
    }

    private void clampBottomRight(RelativeLayout.LayoutParams lp, Rect bounds) {
        lp.width = clampWidth(lp.width);
        lp.height = clampHeight(lp.height);

        // The top-left corner is the fixed one here, so only the size is trimmed and the margins
        // are left as they are.
        if (bounds.top + lp.height > screenHeight || bounds.left + lp.width > screenWidth) {
            lp.height = lp.width = Math.min(screenHeight - bounds.top, screenWidth - bounds.left);
        }

        setResizeLayoutParams(lp);
    }

    private void clampBottomLeft(RelativeLayout.LayoutParams lp, Rect bounds) {
        lp.width = clampWidth(lp.width);
        lp.height = clampHeight(lp.height);

        // On overflow past the bottom or the left edge, it becomes the largest square that fits;
        // the top margin is kept and the right edge stays fixed.
        if (bounds.top + lp.height > screenHeight || bounds.right - lp.width < 0) {
            lp.height = lp.width = Math.min(screenHeight - bounds.top, bounds.right);
            lp.setMargins(bounds.right - lp.width, lp.topMargin, 0, 0);
        } else {
            lp.leftMargin = this.adjustLeftMargin(lp.width, lp.leftMargin);
        }

        setResizeLayoutParams(lp);
    }

    /**
     * Every clamp helper ends in setResizeLayoutParams, so an anchor with no helper here leaves
     * the layout untouched.
     */
    protected void clampToHandle(RelativeLayout.LayoutParams lp, Anchor position) {
        Rect bounds = DisplayUtil.getViewBounds(this);
        if (position == Anchor.TOP_LEFT) {
            this.clampTopLeft(lp, bounds);
        } else if (position == Anchor.TOP_RIGHT) {
            this.clampTopRight(lp, bounds);
        } else if (position == Anchor.BOTTOM_LEFT) {
            this.clampBottomLeft(lp, bounds);
        } else if (position == Anchor.BOTTOM_RIGHT) {
            this.clampBottomRight(lp, bounds);
        }
    }

    /**
     * The maximum is applied before the minimum, so if the two limits cross, the minimum wins.
     */
    protected int clampHeight(int height) {
        if (height > getMaxComponentHeight()) {
            height = getMaxComponentHeight();
        }
        if (height < getMinComponentHeight()) {
            height = getMinComponentHeight();
        }
        return height;
    }

    protected int adjustLeftMargin(int width, int originalLeftMargin) {
        // A width at a limit means the requested growth was cut, so the margin is recomputed to
        // keep the right edge in place; e.g. right 300 and max width 250 give left margin 50. Any
        // other width keeps the margin set by offsetMargins.
        if (width == getMaxComponentWidth() ||  width == getMinComponentWidth()) {
            return DisplayUtil.getViewBounds(this).right - width;
        } else {
            return originalLeftMargin;
        }
    }

    protected int adjustTopMargin(int height, int originalTopMargin) {
        // Keeps the bottom edge fixed when the height hits a limit, in the same way as
        // adjustLeftMargin.
        if (height == getMaxComponentHeight() || height == getMinComponentHeight()) {
            return DisplayUtil.getViewBounds(this).bottom - height;
        } else {
            return originalTopMargin;
        }
    }

    protected int clampWidth(int width) {
        if (width > getMaxComponentWidth()) {
            width = getMaxComponentWidth();
        }
        if (width < getMinComponentWidth()) {
            width = getMinComponentWidth();
        }
        return width;
    }

    protected RelativeLayout.LayoutParams resizeBy(int amt, RelativeLayout.LayoutParams lp) {
        // Sizes come from the drag-start snapshot plus the total offset, not from the current
        // size, so repeated move events do not compound; the same amount goes to width and height.
        int newWidth = bounds.width + amt;
        int newHeight = bounds.height + amt;
        lp.width = newWidth;
        lp.height = newHeight;
        return lp;
    }

    protected void resizeHandle(Anchor position, int dx) {
        // Left-side handles negate dx because moving them left, a negative dx, should grow the
        // component; only horizontal motion drives the resize.
        if (position == Anchor.TOP_LEFT) {
            resizeTopLeft(-dx);
        } else if (position == Anchor.TOP_RIGHT) {
            resizeTopRight(dx);
        } else if (position == Anchor.BOTTOM_RIGHT) {
            resizeBottomRight(dx);
        } else if (position == Anchor.BOTTOM_LEFT) {
            resizeBottomLeft(-dx);
        }
    }

    protected RelativeLayout.LayoutParams offsetMargins(int dx, int dy, RelativeLayout.LayoutParams lp) {
        // Margins are rebuilt from the start anchor in bounds rather than from the current params,
        // matching resizeBy; the right and bottom margins are set to 0.
        lp.setMargins(bounds.anchorX + dx, bounds.anchorY + dy, 0, 0);
        return lp;
    }

    private void resizeBottomLeft(int dx) {
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        newLayoutParams = resizeBy(dx, newLayoutParams);
        newLayoutParams = offsetMargins(-dx, 0, newLayoutParams);
        clampToHandle(newLayoutParams, Anchor.BOTTOM_LEFT);
    }

    private void resizeBottomRight(int dx) {
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        newLayoutParams = resizeBy(dx, newLayoutParams);
        clampToHandle(newLayoutParams, Anchor.BOTTOM_RIGHT);
    }

    private void resizeTopLeft(int dx) {
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        newLayoutParams = resizeBy(dx, newLayoutParams);
        // Both the left and top margins move out by the growth, so the bottom-right corner stays
        // put.
        newLayoutParams = offsetMargins(-dx, -dx, newLayoutParams);
        clampToHandle(newLayoutParams, Anchor.TOP_LEFT);
    }

    private void resizeTopRight(int dx) {
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        newLayoutParams = resizeBy(dx, newLayoutParams);
        // Only the top margin moves, so the bottom-left corner stays put.
        newLayoutParams = offsetMargins(0, -dx, newLayoutParams);
        clampToHandle(newLayoutParams, Anchor.TOP_RIGHT);
    }

    private void attachTouchListener(ImageView handleView, final Anchor position) {
        handleView.setOnTouchListener((view, motionEvent) -> {
            return onHandleTouch(position, view, motionEvent);
        });
    }

    private void captureDragStart(MotionEvent event) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        // Raw screen coordinates are used because the handle moves with the view while resizing,
        // and view-relative coordinates would shift under the finger.
        int touchX = (int) event.getRawX();
        int touchY = (int) event.getRawY();
        int width = this.getWidth();
        int height = this.getHeight();
        int topMargin = lp.topMargin;
        int leftMargin = lp.leftMargin;
        bounds = new ComponentBounds(touchX, touchY, width, height, leftMargin, topMargin);
    }

    private ImageView createHandleView(RelativeLayout.LayoutParams layoutParams, int drawableId) {
        ImageView handle = new ImageView(getContext());
        handle.setLayoutParams(layoutParams);
        handle.setBackgroundResource(drawableId);
        return handle;
    }

    protected RelativeLayout.LayoutParams createHandleParams(Anchor position) {
        RelativeLayout.LayoutParams resizeViewLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(this.getContext(), 50), DisplayUtil.dpToPx(this.getContext(), 50));
        switch (position) {
            case TOP_RIGHT:
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                return resizeViewLayoutParams;
            case BOTTOM_RIGHT:
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                return resizeViewLayoutParams;
            case TOP_LEFT:
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                return resizeViewLayoutParams;
            case BOTTOM_LEFT:
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                resizeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                return resizeViewLayoutParams;
            default:
                return null;
        }
    }

    private int handleDrawable(Anchor position) {
        switch (position) {
            case TOP_LEFT:
                return R.drawable.handle_top_left;
            case CENTER_LEFT:
                return R.drawable.handle_center_left;
            case CENTER_RIGHT:
                return R.drawable.handle_center_right;
            case BOTTOM_LEFT:
                return R.drawable.handle_bottom_left;
            case TOP_RIGHT:
                return R.drawable.handle_top_right;
            case BOTTOM_RIGHT:
                return R.drawable.handle_bottom_right;
            default:
                return 2131231123;
        }
    }

    private int handleColor(boolean touchCollision) {
        if (touchCollision) {
            return ContextCompat.getColor(getContext(), R.color.custom_component_collision);
        } else {
            // The collision colour takes precedence; otherwise the border colour shows only while
            // editing.
            return editEnabled ? ContextCompat.getColor(getContext(), R.color.custom_component_border) : Color.TRANSPARENT;
        }
    }

    private void setupHandles() {
        addHandles();
    }

    private void addHandles() {
        Anchor[] types = this.handleTypes;
        int count = types.length;

        for (int index = 0; index < count; ++index) {
            Anchor position = types[index];
            RelativeLayout.LayoutParams resizeViewLayoutParams = createHandleParams(position);
            int drawableId = handleDrawable(position);
            // Anchors without params are skipped, so subclasses choose their handles by overriding
            // createHandleParams; handles start invisible until setEditStatus(true).
            if (resizeViewLayoutParams != null) {
                ImageView handleView = createHandleView(resizeViewLayoutParams, drawableId);
                handleView.setVisibility(INVISIBLE);
                attachTouchListener(handleView, position);
                handleViews.add(handleView);
                this.addView(handleView);
            }
        }
    }

    private void setCurrentActiveResizeHandle(View handleView) {
        activeHandle = handleView;
    }

    private void notifyResizing() {
        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ComponentListener listener = (ComponentListener) iterator.next();
            listener.onResizing(this);
        }

    }

    private void notifyResizeEnd() {
        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ComponentListener listener = (ComponentListener) iterator.next();
            listener.onResizeFinished(this);
        }

    }

    /**
     * Listeners hear onResizeStarted on down, onResizing after each move and onResizeFinished on
     * up or cancel, each in list order.
     */
    private void notifyResizeStart() {
        Iterator iterator = listeners.iterator();

        while (iterator.hasNext()) {
            ComponentListener listener = (ComponentListener) iterator.next();
            listener.onResizeStarted(this);
        }

    }

    // Only one handle can be dragged at a time; the handle that received the down event owns the gesture.
    private boolean onHandleTouch(Anchor position, View view, MotionEvent motionEvent) {
        // A down is accepted only when no handle is active, so a down on another handle during a
        // drag is rejected.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && activeHandle == null) {
            captureDragStart(motionEvent);
            setCurrentActiveResizeHandle(view);
            notifyResizeStart();
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && bounds != null && activeHandle == view) {
            // dx is the total horizontal distance from the drag start, not a per-event delta.
            int dx = (int) (motionEvent.getRawX() - bounds.x);
            if (dragMode == DragMode.GRID_MODE) {
                // Snaps the offset to a multiple of the cell size; with gridCellSize 20, dx 47
                // becomes 40.
                dx = Math.round(dx / gridCellSize) * gridCellSize;
            }
            resizeHandle(position, dx);
            notifyResizing();
            return true;
        } else if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_POINTER_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL || activeHandle != view) {
            return false;
        } else {
            // Clearing bounds and activeHandle lets the next down event start a new gesture.
            clearDragStart();
            clearActiveHandle();
            notifyResizeEnd();
            return true;
        }
    }

    private void clearActiveHandle() {
        activeHandle = null;
    }

    private void clearDragStart() {
        bounds = null;
    }

    @Override
    public boolean isEditing() {
        // True only between a handle's down event and its matching up or cancel event.
        return activeHandle != null;
    }

    @Override
    public void setIntersecting(boolean isColliding) {
        setBackgroundColor(handleColor(isColliding));
    }

    @Override
    public void setContentView(View view) {
        addView(view);
    }

    public ResizeHandlesComponent(Context context, GamepadComponentModel component, int baseWidth, int baseHeight) {
        super(context, component, baseWidth, baseHeight);
        // handleViews must exist before setupHandles runs, since addHandles and the addView
        // override both use it.
        this.handleViews = new ArrayList();
        this.activeHandle = null;
        this.handleTypes = Anchor.values();
        this.setupHandles();
    }

    // Keeps the resize handles above any added content.
    @Override
    public void addView(View view) {
        super.addView(view);
        // Each new handle is put in handleViews before addView is called on it, so it is raised
        // here too.
        Iterator iterator = this.handleViews.iterator();

        while(iterator.hasNext()) {
            ImageView handle = (ImageView)iterator.next();
            handle.bringToFront();
        }

    }

    @Override
    public int getBottomOfView() {
        return getBottom();
    }

    @Override
    public int getLeftOfView() {
        return getLeft();
    }

    @Override
    public int getRightOfView() {
        return getRight();
    }

    @Override
    public int getTopOfView() {
        return getTop();
    }

    @Override
    public void setEditStatus(boolean editable) {
        editEnabled = editable;
        Iterator iterator = this.handleViews.iterator();

        while(iterator.hasNext()) {
            ImageView handle = (ImageView)iterator.next();
            // Handles show only in edit mode; the background then switches between the border
            // colour and transparent, which also clears any collision colour.
            handle.setVisibility(editEnabled ? VISIBLE : INVISIBLE);
        }

        this.setBackgroundColor(handleColor(false));
    }
}
