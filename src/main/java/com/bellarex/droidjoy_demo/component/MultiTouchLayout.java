/*
 * Routes each pointer of a multi-touch gesture to the children that implement PointerTarget, by
 * testing the pointer against each child's bounds. The persistent flag picks one of two
 * strategies. In both, a view registered as persistent through addTouchTarget captures a pointer
 * and keeps receiving its positions after it leaves the view's bounds. The layout keeps
 * per-pointer state in several maps: the current receiver, the capturing persistent view, and the
 * sets of non-persistent children a pointer is over. These are updated on every down, move and up.
 * Identity checks compare view ids, so children must be added with addTouchTarget.
 */
package com.bellarex.droidjoy_demo.component;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiTouchLayout extends RelativeLayout {

    /**
     * Selects dispatchPersistent and releasePersistentPointer, or the non-persistent pair; it is
     * separate from the per-view persistent registration.
     */
    private final boolean persistent;
    /**
     * Pointer id mapped to the target that was last handed the pointer; onPointerUp is sent to it
     * when the pointer moves to another target or ends.
     */
    private final SparseArray<PointerTarget> pointerTargets = new SparseArray<>();
    /**
     * Pointer id mapped to the persistent view that captured it; non-persistent children skip a
     * captured pointer.
     */
    private final SparseArray<PointerTarget> pointerDownTargets = new SparseArray<>();
    /**
     * Non-persistent children that dispatchPersistent has already given a position to.
     */
    private final Set<PointerTarget> touchedViews = new HashSet<>();
    /**
     * Pointer id mapped to the non-persistent children that pointer is counted as over, used by
     * dispatchPersistent.
     */
    private final SparseArray<Set<PointerTarget>> pointerSets = new SparseArray<>();

    private final List<PointerTarget> persistentViews = new ArrayList<>();

    /**
     * Matches by id, so it relies on the unique ids set in addTouchTarget.
     */
    private boolean isPersistent(View view) {
        if(view == null)
            return false;

        for(PointerTarget persistentView : persistentViews) {
            if(view.getId() == ((View) persistentView).getId()) {
                return true;
            }
        }


        return false;
    }

    /**
     * True only when view is the persistent view that captured this pointer.
     */
    private boolean isPointerOnView(View view, int pointerId) {

        PointerTarget pointerTarget = pointerDownTargets.get(pointerId);
        if(pointerTarget == null || view == null) {
            return false;
        }

        return ((View)pointerTarget).getId() == view.getId();
    }

    private boolean hasPointerView(int pointerId) {
        return pointerDownTargets.get(pointerId) != null;
    }

    /**
     * A pointer with no current target counts as being on another view.
     */
    private boolean isPointerOnOther(int pointerId, View other) {

        PointerTarget pointerTarget = pointerTargets.get(pointerId);
        if(pointerTarget == null) {
            return true;
        }

        return ((View)pointerTarget).getId() != other.getId();
    }


    private boolean isPointerOnPersistent(int pointerId) {
        PointerTarget pointerTarget = pointerTargets.get(pointerId);
        if(pointerTarget == null) {
            return false;
        }

        return isPersistent((View)pointerTarget);
    }
    /**
     * True if any pointer's set holds child.
     */
    private boolean isInAnySet(View child) {

        for(int i = 0; i < pointerSets.size(); i++) {

            Set<PointerTarget> pointerSet = pointerSets.valueAt(i);
            if(pointerSet != null && pointerSet.contains(child))
                return true;
        }

        return false;
    }


    /**
     * With no current target, both checks below see null and do nothing. Otherwise the capture is
     * cleared before the target gets onPointerUp.
     */
    private void releasePointer(int pointerId) {

        PointerTarget pointerTarget = pointerTargets.get(pointerId);
        View pointerView = (View)pointerTarget;

        if(isPointerOnView(pointerView, pointerId)) {
            pointerDownTargets.remove(pointerId);
        }

        releaseTarget(pointerView, pointerId);
    }

    private void dispatchPersistent(MotionEvent event, int pointerId, int pointerIndex) {

        for(int idx = 0; idx < getChildCount(); idx++) {

            View child = getChildAt(idx);

            if(!(child instanceof PointerTarget))
                continue;
            // Positions handed to a child are the pointer coordinates minus the left and top of
            // these bounds.
            Rect childBounds = util.DisplayUtil.getViewBounds(child);
            boolean persistent = isPersistent(child);
            boolean pointerOnChild = isPointerOnView(child, pointerId);
            boolean isPointerMove = event.getActionMasked() == MotionEvent.ACTION_MOVE;
            float pointerX = event.getX(pointerIndex) - childBounds.left;
            float pointerY = event.getY(pointerIndex) - childBounds.top;

            if(childBounds.contains((int)event.getX(pointerIndex), (int)event.getY(pointerIndex))) {

                if(persistent) {

                    // A pointer held by another persistent view skips this one; the view that
                    // holds it still gets its position further on.
                    if(isPointerOnPersistent(pointerId) && isPointerOnOther(pointerId, child)) {
                        continue;
                    }

                    releaseOtherTarget(child, pointerId);

                    if(!pointerOnChild & isPointerMove) {
                        return;
                    }

                    assignTarget(child, pointerId, new PointF(pointerX, pointerY));
                    pointerDownTargets.put(pointerId, (PointerTarget)child);

                }else {

                    // Pointers captured by a persistent view do not reach non-persistent children.
                    if(hasPointerView(pointerId)) {
                        continue;
                    }

                    // A touched child that no pointer set still holds, because its pointer left it
                    // earlier, gets onPointerUp instead of a position. It then moves from
                    // touchedViews into this pointer's set.
                    if(touchedViews.contains(child) && child instanceof ActionButtonsView == false) {

                        if (!isInAnySet(child)) {

                            Set<PointerTarget> activePointerSet = pointerSets.get(pointerId);
                            if(activePointerSet == null) {
                                activePointerSet = new HashSet<>();
                                pointerSets.put(pointerId, activePointerSet);
                            }

                            activePointerSet.add((PointerTarget) child);
                            touchedViews.remove(child);

                            ((PointerTarget) child).onPointerUp(pointerId);
                        }

                    } else {

                        Set<PointerTarget> activePointerSet = pointerSets.get(pointerId);
                        if(activePointerSet == null) {
                            activePointerSet = new HashSet<>();
                            pointerSets.put(pointerId, activePointerSet);
                        }

                        // A new child gets a position only if no pointer set already claims it, so
                        // one pointer at a time owns it. ActionButtonsView children get the
                        // position on every event.
                        if (!isInAnySet(child) || child instanceof ActionButtonsView) {

                            activePointerSet.add((PointerTarget) child);
                            touchedViews.add((PointerTarget) child);

                            ((PointerTarget) child).onPointerEvent(new PointF(pointerX, pointerY), pointerId);
                        }
                    }
                }

            } else {

                // A captured persistent view keeps receiving positions outside its bounds, which
                // can then be negative or past its size. Other children simply drop out of this
                // pointer's set, and ActionButtonsView children also get onPointerUp.
                if(persistent && pointerOnChild) {
                    assignTarget(child, pointerId, new PointF(pointerX, pointerY));
                }else {

                    Set<PointerTarget> activePointerSet = pointerSets.get(pointerId);
                    if(activePointerSet != null)
                        activePointerSet.remove(child);

                    if(child instanceof ActionButtonsView)
                        ((PointerTarget) child).onPointerUp(pointerId);
                }


            }
        }
    }
    private void releasePersistentPointer (int pointerId) {

        // The captured persistent view is released with both maps cleared. Of the children in the
        // pointer's set, only ActionButtonsView instances get onPointerUp before the set is
        // emptied.
        PointerTarget pointerTarget = pointerTargets.get(pointerId);
        if(isPointerOnView((View)pointerTarget, pointerId)) {
            pointerDownTargets.remove(pointerId);
            pointerTargets.remove(pointerId);

            if(pointerTarget != null)
                pointerTarget.onPointerUp(pointerId);
        }

        Set<PointerTarget> activePointerSet = pointerSets.get(pointerId);

        if(activePointerSet != null) {
            for(PointerTarget pointer : activePointerSet) {
                if(pointer instanceof ActionButtonsView)
                    pointer.onPointerUp(pointerId);
            }
            activePointerSet.clear();
        }
    }
    /**
     * Here a non-persistent child under the pointer takes it over from any previous target and
     * gets a position on every event. When the pointer leaves that child, the child is released.
     */
    private void dispatchNonPersistent(MotionEvent event, int pointerId, int pointerIndex) {

        for(int idx = 0; idx < getChildCount(); idx++) {

            View child = getChildAt(idx);

            if(!(child instanceof PointerTarget))
                continue;

            Rect childBounds = util.DisplayUtil.getViewBounds(child);
            boolean persistent = isPersistent(child);
            boolean pointerOnChild = isPointerOnView(child, pointerId);
            boolean isPointerMove = event.getActionMasked() == MotionEvent.ACTION_MOVE;
            float pointerX = event.getX(pointerIndex) - childBounds.left;
            float pointerY = event.getY(pointerIndex) - childBounds.top;

            if(childBounds.contains((int)event.getX(pointerIndex), (int)event.getY(pointerIndex))) {

                if(persistent) {

                    if(isPointerOnPersistent(pointerId) && isPointerOnOther(pointerId, child)) {
                        continue;
                    }

                    releaseOtherTarget(child, pointerId);

                    if(!pointerOnChild & isPointerMove) {
                        return;
                    }

                    assignTarget(child, pointerId, new PointF(pointerX, pointerY));
                    pointerDownTargets.put(pointerId, (PointerTarget)child);

                }else {

                    if(hasPointerView(pointerId)) {
                        continue;
                    }

                    releaseOtherTarget(child, pointerId);
                    assignTarget(child, pointerId, new PointF(pointerX, pointerY));
                }
            } else {

                if(persistent && pointerOnChild) {
                    assignTarget(child, pointerId, new PointF(pointerX, pointerY));
                }else {
                    releaseTarget(child, pointerId);
                }
            }
        }
    }

    /**
     * Releases only when target is the pointer's current receiver.
     */
    private void releaseTarget(View target, int pointerId) {

        PointerTarget pointerTarget = pointerTargets.get(pointerId);
        if(pointerTarget != null && ((View)pointerTarget).getId() == target.getId()) {
            pointerTarget.onPointerUp(pointerId);
            pointerTargets.remove(pointerId);
        }
    }

    /**
     * Releases the pointer's current receiver when it is any view other than target.
     */
    private void releaseOtherTarget(View target, int pointerId) {

        PointerTarget pointerTarget = pointerTargets.get(pointerId);
        if(pointerTarget != null && ((View)pointerTarget).getId() != target.getId()) {
            pointerTarget.onPointerUp(pointerId);
            pointerTargets.remove(pointerId);
        }
    }
    /**
     * The position is delivered before the target is recorded for the pointer.
     */
    private void assignTarget(View target, int pointerId, PointF position) {
        PointerTarget pointerTarget = (PointerTarget)target;
        pointerTarget.onPointerEvent(position, pointerId);
        pointerTargets.put(pointerId, pointerTarget);
    }

    public void addTouchTarget(PointerTarget target, boolean persistent) {

        // Non-View targets are ignored. generateViewId gives each child a unique id for the id
        // comparisons above.
        if(target instanceof View) {

            View view = (View)target;
            view.setId(View.generateViewId());

            addView(view);

            if(persistent) {
                persistentViews.add(target);
            }
        }
    }

    public MultiTouchLayout(Context context, boolean persistent) {
        super(context);
        this.persistent = persistent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Always returns true, so the layout keeps receiving the whole gesture.
        super.onTouchEvent(event);

        int action = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);

        switch (action) {
            // Only the pointer that went down is dispatched.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                if(persistent) {
                    dispatchPersistent(event, pointerId, pointerIndex);
                }else{
                    dispatchNonPersistent(event, pointerId, pointerIndex);
                }


                break;

            case MotionEvent.ACTION_MOVE:

                // A move event carries every active pointer, so each one is dispatched with its
                // own index.
                int pointerCount = event.getPointerCount();
                for( pointerIndex = 0; pointerIndex < pointerCount; pointerIndex++) {

                    pointerId = event.getPointerId(pointerIndex);

                    if(persistent) {
                        dispatchPersistent(event, pointerId, pointerIndex);
                    }else{
                        dispatchNonPersistent(event, pointerId, pointerIndex);
                    }
                }

                break;

            // Releases the last pointer of the gesture, using the id read from the action index.
            case MotionEvent.ACTION_UP:

                if(persistent) {
                    releasePersistentPointer(pointerId);
                }else {
                    releasePointer(pointerId);
                }


                break;

            case MotionEvent.ACTION_CANCEL:

                // A cancel ends the whole gesture, so every pointer it carries is released.
                for( pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {

                    pointerId = event.getPointerId(pointerIndex);

                    if(persistent) {
                        releasePersistentPointer(pointerId);
                    }else {
                        releasePointer(pointerId);
                    }
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:
            {

                // Releases only the lifted pointer; the others keep their targets.
                if(persistent) {
                    releasePersistentPointer(pointerId);
                }else {
                    releasePointer(pointerId);
                }


                break;
            }
        }

        return true;
    }

    /**
     * Implemented by children that receive positions relative to their own top-left and are told
     * when a pointer ends for them.
     */
    public interface PointerTarget {
        void onPointerEvent(PointF position, int pointerId);
        void onPointerUp(int pointerId);
    }
}
