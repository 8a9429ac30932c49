/*
 * Base for gamepad components placed on the drag surface. It keeps the component's model, its base
 * pixel size, the screen size read at construction, the drag mode and grid cell size set from
 * outside, and a list of resize listeners. Subclasses supply the content view, the edit state and
 * the four screen edges of what they show. The size limits here are the base size scaled by the
 * model's minimum and maximum factors, and getBoundsOnScreen reports either the rectangle asked
 * for in the layout params or where the view actually sits on screen.
 */
package com.bellarex.droidjoy_demo.customization;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy_demo.enumeration.DragMode;
import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.model.GamepadComponentModel;

import java.util.ArrayList;
import java.util.List;

import util.DisplayUtil;

/**
 * Base view of a gamepad component that can be placed and resized on the drag surface.
 */
public abstract class BaseComponentView extends RelativeLayout
        implements DragSurfaceLayout.EditableComponent, DragSurfaceLayout.DragSurfaceChild, ObservableComponent {
    protected ComponentBounds bounds;
    protected int gridCellSize;
    protected int baseWidth;
    protected int baseHeight;
    /**
     * Raw list of ComponentListener objects; addListener keeps at most one copy of each, compared
     * by equals.
     */
    protected List listeners;
    protected GamepadComponentModel model;
    protected DragMode dragMode;
    protected boolean editEnabled;
    protected int screenWidth;
    protected int screenHeight;

    private void readScreenSize() {
        // Read only from the constructor, so a later rotation or window resize does not change
        // these fields.
        Point screenSize = DisplayUtil.getScreenSize(getContext());
        this.screenWidth = screenSize.x;
        this.screenHeight = screenSize.y;
    }

    @Override
    public Rect getBoundsOnScreen(boolean fromLayoutParams) {
        Rect rect;
        // true gives the rectangle requested in the layout params (margins plus explicit width and
        // height), usable before layout runs; the params must be RelativeLayout params or the cast
        // throws. false gives the laid-out position in screen coordinates: a 100×50 view at (30,
        // 40) gives Rect(30, 40, 130, 90).
        if (fromLayoutParams) {
            LayoutParams layoutParams = (LayoutParams) this.getLayoutParams();
            rect = new Rect(layoutParams.leftMargin, layoutParams.topMargin,
                    layoutParams.leftMargin + layoutParams.width, layoutParams.topMargin + layoutParams.height);
        } else {
            int[] value = new int[2];
            getLocationOnScreen(value);
            rect = new Rect(value[0], value[1], getWidth() + value[0], value[1] + getHeight());
        }
        return rect;
    }

    public abstract void setContentView(View view);

    @Override
    public abstract int getBottomOfView();

    @Override
    public GamepadComponentType getComponentType() {
        return this.model.getComponentType();
    }

    @Override
    public Point getInitialSize() {
        return new Point(this.baseWidth, this.baseHeight);
    }

    @Override
    public abstract int getLeftOfView();

    protected int getMaxComponentHeight() {
        // Limits scale the base size and the int cast drops any fraction: base height 200 with a
        // factor of 1.5 gives 300.
        return (int) (this.baseHeight * this.model.getMaxScaleFactor());
    }

    protected int getMaxComponentWidth() {
        return (int) (this.baseWidth * this.model.getMaxScaleFactor());
    }

    protected int getMinComponentHeight() {
        return (int) (this.baseHeight * this.model.getMinScaleFactor());
    }

    protected int getMinComponentWidth() {
        return (int) (this.baseWidth * this.model.getMinScaleFactor());
    }

    @Override
    public abstract int getRightOfView();

    @Override
    public abstract int getTopOfView();

    @Override
    public void setDragMode(DragMode dragMode) {
        this.dragMode = dragMode;
    }

    @Override
    public abstract void setEditStatus(boolean enabled);

    @Override
    public void setGridCellSize(int cellSize) {
        this.gridCellSize = cellSize;
    }

    /**
     * Hook for subclasses; FramedComponentView overrides it to resize its content before the
     * params are applied.
     */
    protected void setResizeLayoutParams(LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
    }

    protected enum Anchor {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER_LEFT,
        CENTER_RIGHT
    }

    public BaseComponentView(Context context, GamepadComponentModel gamepadComponentModel, int baseWidth, int baseHeight) {
        super(context);
        this.listeners = new ArrayList();
        this.dragMode = DragMode.FREE_MODE;
        // Grid cells are 120 px until setGridCellSize replaces the value, and dragging starts in
        // free mode.
        this.gridCellSize = 120;
        // Runs after super(context) because it needs getContext().
        this.readScreenSize();
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
        this.model = gamepadComponentModel;
    }

    /**
     * Plain mutable holder of a position, a size and an anchor point, with public fields and no
     * checks.
     */
    protected static class ComponentBounds {
        public int anchorX;
        public int anchorY;
        public int height;
        public int width;
        public int x;
        public int y;

        public ComponentBounds(int x, int y, int width, int height, int anchorX, int anchorY) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    public interface ComponentListener {
        void onResizeStarted(BaseComponentView baseComponentView);

        void onResizing(BaseComponentView baseComponentView);

        void onResizeFinished(BaseComponentView baseComponentView);
    }

    @Override
    public void addListener(ComponentListener componentListener) {
        // A repeated registration is ignored, so each listener is held once.
        if (!listeners.contains(componentListener)) {
            listeners.add(componentListener);
        }
    }
}
