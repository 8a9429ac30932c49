/*
 * A RelativeLayout where gamepad component views are selected by click and moved by dragging, with
 * each position stored as top-left margins. Only the single selected component follows ACTION_MOVE
 * events; each move or resize re-checks overlaps with the other surface children and reports
 * through DragListener. In grid mode, positions snap to a square cell. A hasChanges flag records
 * any add, move, resize or removal until clearChanges, and getAllGamepadComponentsForProfile turns
 * the current children into profile models.
 */
package com.bellarex.droidjoy_demo.customization;

import util.DisplayUtil;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy_demo.enumeration.DragMode;
import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.model.GamepadComponentProfileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are checked through two interfaces: EditableComponent for selectable, draggable views
 * and DragSurfaceChild for views that take part in overlap checks.
 */
public class DragSurfaceLayout extends RelativeLayout {
    private int cellWidth = 120;
    private int cellHeight = 120;
    private int gridCellSize = 120;
    private DragMode dragMode = DragMode.FREE_MODE;
    private EditableComponent currentEditedComponent = null;
    private final List<DragListener> dragListeners = new ArrayList<>();
    private boolean hasChanges = false;

    public DragSurfaceLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Marks each other DragSurfaceChild as intersecting or not against the given view, then tells
     * listeners whether any overlap exists. Overlaps with EditBar children update their flag but
     * do not count toward the reported result.
     */
    private void updateIntersections(View view) {
        List<DragSurfaceChild> allViews = getAllDragSurfaceChildrenViews();
        boolean hasIntersection = false;

        for (DragSurfaceChild child : allViews) {
            if (view != child && child instanceof View) {
                boolean intersect = getViewRect(view).intersect(getRectOf(child));
                child.setIntersecting(intersect);
                if (!(child instanceof EditBar) && (hasIntersection || intersect)) {
                    hasIntersection = true;
                }
            }
        }
        notifyIntersection(hasIntersection);
    }

    /**
     * Only raises intersecting flags on both views of an overlapping pair; clearing them is left
     * to updateIntersections. Returns whether the view overlaps any other editable component.
     */
    private boolean intersectsEditable(View view) {
        List<EditableComponent> allViews = getAllEditableComponentViews();
        boolean hasIntersection = false;

        for (EditableComponent child : allViews) {
            if (view != child && (child instanceof View)) {
                boolean intersect = getViewRect(view).intersect(getViewRect((View) child));
                if (intersect) {
                    if (view instanceof DragSurfaceChild)
                        ((DragSurfaceChild) view).setIntersecting(true);

                    if (child instanceof DragSurfaceChild)
                        ((DragSurfaceChild) child).setIntersecting(true);
                }
                if (hasIntersection || intersect) {
                    hasIntersection = true;
                }
            }
        }
        return hasIntersection;
    }

    /**
     * Centers the view on the point, then clamps it inside the layout. Halves are truncated, so a
     * 101 px wide view gives half 50 and maxRight = layout width - 100. Zero-size views, which are
     * not yet laid out, are not moved.
     */
    private void moveComponent(View view, Point point) {
        int viewHalfHeight = (int) (view.getHeight() / 2.0f);
        int viewHalfWidth = (int) (view.getWidth() / 2.0f);
        int maxRight = getWidth() - (viewHalfWidth * 2);
        int maxBottom = getHeight() - (viewHalfHeight * 2);

        if (viewHalfHeight != 0 && viewHalfWidth != 0) {
            int newX = point.x - viewHalfWidth;
            int newY = point.y - viewHalfHeight;

            int clampedX = Math.min(Math.max(newX, 0), maxRight);
            int clampedY = Math.min(Math.max(newY, 0), maxBottom);

            // Integer division truncates, so with cell 120 an x of 250 becomes 2 * 120 = 240. A
            // view clamped against the right or bottom edge is left unsnapped so it stays flush.
            if (dragMode == DragMode.GRID_MODE) {
                if (clampedX < maxRight) {
                    clampedX = Math.round(clampedX / this.gridCellSize) * this.gridCellSize;
                }
                if (clampedY < maxBottom) {
                    clampedY = Math.round(clampedY / this.gridCellSize) * this.gridCellSize;
                }
            }

            LayoutParams layoutParams = new LayoutParams(view.getWidth(), view.getHeight());
            layoutParams.setMargins(clampedX, clampedY, 0, 0);
            view.setLayoutParams(layoutParams);
        }
    }

    private Rect getRectOf(DragSurfaceChild child) {
        return DisplayUtil.getChildBounds(child);
    }

    private Rect getViewRect(View view) {
        if (view instanceof DragSurfaceChild) {
            return DisplayUtil.getChildBounds((DragSurfaceChild) view);
        }
        return DisplayUtil.getViewBounds(view);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed on the first pass so listeners attach once to the children present from
            // inflation; views added later get theirs in addView.
            DragSurfaceLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            DragSurfaceLayout.this.attachListenersToChildren();
        }
    };

    private void attachListenersToChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof EditableComponent) {
                attachListeners(view);
            }
        }
    }

    private void attachListeners(View view) {
        if (view instanceof EditableComponent) {
            view.setOnClickListener(this::onComponentClick);
            view.setOnTouchListener(this::onComponentTouch);
        }
    }

    private boolean isNoneEditing() {
        boolean noneEditing = true;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditableComponent) {
                EditableComponent editableComponent = (EditableComponent) child;
                if (editableComponent.isEditing()) {
                    noneEditing = false;
                    break;
                }
            }
        }

        return noneEditing;
    }

    /**
     * Selection happens only when no child reports isEditing(). The clicked view is raised,
     * becomes the only one in edit status, has its overlaps re-checked, and listeners get
     * onDragEnded.
     */
    private void onComponentClick(View view) {
        boolean noneEditing = isNoneEditing();

        if (noneEditing) {
            view.bringToFront();
            setEditStatusBehaviour(view);
            setCurrentEditedComponent((EditableComponent) view);
            updateIntersections(view);
            notifyDragEnded();
        }
    }

    private boolean onComponentTouch(View view, MotionEvent motionEvent) {
        // Only moves of the selected view are handled; returning false otherwise lets other events
        // go on to click handling, which performs selection.
        if (motionEvent.getAction() != MotionEvent.ACTION_MOVE || currentEditedComponent != view)
            return false;

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Shifts the event from view-local to screen coordinates by adding the view's on-screen
        // position, and moveComponent then uses the result as the new center.
        motionEvent.offsetLocation(location[0], location[1]);

        Point point = new Point((int) motionEvent.getX(), (int) motionEvent.getY());
        moveComponent(view, point);
        updateIntersections(view);
        hasChanges = true;

        return true;
    }

    private List<DragSurfaceChild> getAllDragSurfaceChildrenViews() {
        List<DragSurfaceChild> result = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof DragSurfaceChild) {
                result.add((DragSurfaceChild) view);
            }
        }
        return result;
    }

    private List<EditableComponent> getAllEditableComponentViews() {
        List<EditableComponent> result = new ArrayList<>();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof EditableComponent) {
                result.add((EditableComponent) view);
            }
        }
        return result;
    }

    private void notifyIntersection(boolean hasIntersection) {
        for (int i = 0; i < dragListeners.size(); i++) {
            DragListener listener = dragListeners.get(i);
            listener.onIntersectionChanged(hasIntersection);
        }
    }

    private void notifyDragEnded() {
        for (int i = 0; i < dragListeners.size(); i++) {
            DragListener listener = dragListeners.get(i);
            listener.onDragEnded();
        }
    }

    private void clearCurrentEdited() {
        currentEditedComponent = null;
    }

    private void setCurrentEditedComponent(EditableComponent currentEdited) {
        this.currentEditedComponent = currentEdited;
    }

    /**
     * Passing null matches no child, so every editable component leaves edit status.
     */
    private void setEditStatusBehaviour(View currentDraggedItem) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditableComponent) {
                EditableComponent currentEditable = (EditableComponent) child;
                boolean currentEdit = child == currentDraggedItem;
                currentEditable.setEditStatus(currentEdit);
            }
        }
    }

    public interface EditableComponent {
        boolean isEditing();

        Rect getBoundsOnScreen(boolean fromLayoutParams);

        GamepadComponentType getComponentType();

        Point getInitialSize();

        void setDragMode(DragMode dragMode);

        void setEditStatus(boolean editMode);

        void setGridCellSize(int cellSize);
    }

    public interface DragSurfaceChild {
        void setIntersecting(boolean intersecting);

        int getBottomOfView();

        int getLeftOfView();

        int getRightOfView();

        int getTopOfView();
    }

    public interface DragListener {
        void onIntersectionChanged(boolean intersecting);

        void onDragEnded();
    }

    public void addDragListener(DragListener listener) {
        dragListeners.add(listener);
    }

    /**
     * Checks each editable view against all others without stopping early, so every overlapping
     * view gets its flag raised. Each pair is examined from both sides.
     */
    public boolean hasIntersections() {
        List<EditableComponent> allViews = getAllEditableComponentViews();
        boolean hasIntersection = false;

        for (EditableComponent view : allViews) {
            if (view instanceof View) {
                boolean intersect = intersectsEditable((View) view);

                if (hasIntersection || intersect) {
                    hasIntersection = true;
                }
            }
        }

        return hasIntersection;
    }

    public boolean hasChanges() {
        return hasChanges;
    }

    /**
     * Collects the views first and then removes them, so removals do not shift child indices
     * during the scan. hasChanges is set only if something was removed.
     */
    public void removeAllEditable() {
        List<EditableComponent> views = getAllEditableComponentViews();
        if (views.size() > 0) {
            for (EditableComponent view : views) {
                removeView((View) view);
            }
            hasChanges = true;
        }
    }

    /**
     * Removes the selected view and marks a change; does nothing when nothing is selected.
     */
    public void removeCurrentEdited() {
        if (currentEditedComponent != null) {
            hasChanges = true;
            removeView((View) currentEditedComponent);
        }
    }

    public void clearSelection() {
        setEditStatusBehaviour(null);
        clearCurrentEdited();
    }

    public void clearChanges() {
        hasChanges = false;
    }

    /**
     * Only BaseComponentView instances are added; any other view is silently dropped. The casts
     * assume it also implements ObservableComponent and EditableComponent. Drag mode, grid cell
     * size and listeners are set before attaching. A resize re-checks overlaps and counts as a
     * change, like a move.
     */
    @Override
    public void addView(View view) {
        if (view instanceof BaseComponentView) {
            ((ObservableComponent) view).addListener(new BaseComponentView.ComponentListener() {
                @Override
                public void onResizeStarted(BaseComponentView baseComponentView) {
                }

                @Override
                public void onResizing(BaseComponentView componentView) {
                    updateIntersections(componentView);
                    hasChanges = true;
                }

                @Override
                public void onResizeFinished(BaseComponentView componentView) {
                }
            });
            ((EditableComponent) view).setDragMode(dragMode);
            ((EditableComponent) view).setGridCellSize(gridCellSize);
            attachListeners(view);
            hasChanges = true;
            super.addView(view);
        }
    }

    /**
     * Builds one profile model per editable child in child order, from its layout-param bounds,
     * its initial size and its type.
     */
    public List<GamepadComponentProfileModel> getAllGamepadComponentsForProfile() {
        List<EditableComponent> views = getAllEditableComponentViews();

        List<GamepadComponentProfileModel> currentProfile = new ArrayList<>();
        for (EditableComponent view : views) {

            Rect rect = view.getBoundsOnScreen(true);
            Point size = view.getInitialSize();
            GamepadComponentType componentType = view.getComponentType();
            GamepadComponentProfileModel profileComponentModel = new GamepadComponentProfileModel(
                    rect.left, rect.top, rect.width(), rect.height(), size.x, size.y, componentType);
            currentProfile.add(profileComponentModel);
        }

        return currentProfile;
    }

    public EditableComponent getCurrentDraggedItem() {
        return this.currentEditedComponent;
    }

    /**
     * Pushes the mode to existing editable children; views added later receive it in addView.
     * moveComponent reads the stored mode on each move.
     */
    public void setDragMode(DragMode dragMode) {
        this.dragMode = dragMode;
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof EditableComponent) {
                EditableComponent component = (EditableComponent) view;
                component.setDragMode(dragMode);
            }
        }
    }

    /**
     * The grid is square and uses the smaller dimension, so a 120 x 90 cell snaps to multiples of
     * 90. The size is pushed to existing editable children.
     */
    public void setGridCellSize(Point size) {
        this.cellWidth = size.x;
        this.cellHeight = size.y;
        this.gridCellSize = Math.min(this.cellWidth, this.cellHeight);

        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof EditableComponent) {
                EditableComponent component = (EditableComponent) view;
                component.setGridCellSize(this.gridCellSize);
            }
        }
    }
}
