/*
 * Hosts component views and moves the current dragged item by rewriting its margins so that its
 * centre follows the touch point, kept inside the surface. Callers feed touch events to
 * handleDragEvent and handleScaleEvent, and must call setCurrentDraggedItem before MOVE events
 * arrive, because moving uses draggedItem directly. A one-shot global layout listener records the
 * surface's on-screen rectangle in bounds. When a drag ends, AppController is told.
 */
package com.bellarex.droidjoy_demo.gui;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy_demo.component.ComponentView;
import com.bellarex.droidjoy_demo.controller.AppController;

public class DragAndScaleSurface extends RelativeLayout {
    RelativeLayout surface;
    ComponentView draggedItem;
    private boolean dragging;
    Rect bounds;
    private float halfWidth;
    private float halfHeight;
    private ScaleGestureDetector scaleDetector;
    /**
     * Runs after the first layout and then unregisters itself; the removal method was renamed at
     * API 16, so older versions use the old name.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            bounds = new Rect();
            surface.getGlobalVisibleRect(bounds);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                surface.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                surface.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    };

    public DragAndScaleSurface(Context context, AttributeSet attributes) {
        super(context, attributes);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        dragging = false;
        surface = this;
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener(this));
    }

    /**
     * Example: for a 100x60 item on an 800x480 surface, a touch at (400,300) gives left 350 and
     * top 270. A touch at (10,470) clamps left to 0 and top to min(440, 420) = 420.
     */
    private void moveDraggedItem(float x, float y) {
        halfHeight = draggedItem.getView().getHeight() / 2f;
        halfWidth = draggedItem.getView().getWidth() / 2f;

        // A zero size means the item has not been laid out yet, and it is left where it is.
        if ((halfHeight != 0) && (halfWidth != 0)) {
            float newLeft = x - halfWidth;
            float newTop = y - halfHeight;

            // keep the item inside the surface
            newLeft = Math.min(Math.max(newLeft, 0), surface.getWidth() - halfWidth * 2f);
            newTop = Math.min(Math.max(newTop, 0), surface.getHeight() - halfHeight * 2f);

            final View viewToMove = draggedItem.getView();
            // Fresh params drop any earlier alignment rules, so the top-left margins alone place
            // the view.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(viewToMove.getWidth(), viewToMove.getHeight());
            layoutParams.setMargins((int) newLeft, (int) newTop, 0, 0);
            viewToMove.setLayoutParams(layoutParams);
        }
    }

    public void addComponentView(View view) {
        addView(view);
    }

    /**
     * MOVE and UP (or CANCEL, which ends the drag too) count only after a DOWN. The raw getAction
     * is compared directly, so pointer events with index bits never match. An unmatched event
     * returns false.
     */
    public boolean handleDragEvent(MotionEvent event) {
        boolean handled;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
            handled = true;
        } else if (dragging && event.getAction() == MotionEvent.ACTION_MOVE) {
            moveDraggedItem(event.getX(), event.getY());
            handled = true;
        } else if (dragging && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            dragging = false;
            AppController.getInstance().onDragFinished();
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Clears draggedItem first, so the removed view is not moved by a later MOVE.
     */
    public void removeComponentView(View view) {
        draggedItem = null;
        removeView(view);
    }

    public boolean handleScaleEvent(MotionEvent event) {
        return scaleDetector.onTouchEvent(event);
    }

    public void setCurrentDraggedItem(ComponentView dragged) {
        draggedItem = dragged;
    }
}
