/*
 * Builds an edge-anchored bar with a delete button and a save button, and forwards their clicks to
 * MenuListener onDelete and onSave, in the order the listeners were registered. setDefaultValues
 * picks the position before the buttons are created, because the rules placing each button depend
 * on whether the bar runs vertically or horizontally. After the first layout, a one-shot listener
 * adds a parent-alignment rule to the bar's own layout params, which must be RelativeLayout
 * params, so the bar sticks to its edge.
 */
package com.bellarex.droidjoy_demo.gui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy_demo.enumeration.ComponentPosition;
import com.bellarex.droidjoy_demo.listener.MenuListener;

import java.util.ArrayList;
import java.util.List;

public class SaveMenuComponent extends RelativeLayout {
    private RelativeLayout container;
    private ComponentPosition position;
    private ImageButton deleteButton;
    private ImageButton saveButton;
    private List<MenuListener> listeners = new ArrayList<MenuListener>();
    private Boolean visible;
    private int saveDrawableResId;
    private int deleteDrawableResId;
    /**
     * Fires once, after the bar is attached and laid out, so updatePosition finds non-null layout
     * params.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updatePosition();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        }
    };
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyDeleted();
        }
    };
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifySaved();
        }
    };

    /**
     * attrs are null, so the position stays RIGHT; a null isVisible makes the menu start
     * invisible.
     */
    public SaveMenuComponent(Context context, int deleteDrawableResourceId, int saveDrawableResourceId, int cancelDrawableResourceId, Boolean isVisible) {
        super(context);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        visible = isVisible;
        deleteDrawableResId = deleteDrawableResourceId;
        saveDrawableResId = saveDrawableResourceId;
        container = this;
        init(null);
    }

    public SaveMenuComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        container = this;

        // If init throws, e.g. for a missing drawable attribute, the inflation fails with it
        // rather than leaving the menu partly built.
        try {
            init(attrs);
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Delete is added before save, so save draws on top where the two overlap.
     */
    private void init(AttributeSet attrs) {
        setDefaultValues(attrs);
        deleteButton = createDeleteButton();
        saveButton = createSaveButton();
        deleteButton.setOnClickListener(deleteClickListener);
        saveButton.setOnClickListener(saveClickListener);
        container.addView(deleteButton);
        container.addView(saveButton);

        // INVISIBLE keeps the bar's layout space, unlike GONE.
        if (!visible) {
            container.setVisibility(INVISIBLE);
        }
    }

    /**
     * On a vertical bar (LEFT/RIGHT) delete sits at the top; otherwise it sits at the left. Save
     * takes the opposite end. Each fills the width of a vertical bar but wraps its image along a
     * horizontal one, so the two do not cover each other.
     */
    private ImageButton createDeleteButton() {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundResource(0);
        button.setContentDescription(null);
        // A zero id, the attribute default, makes getDrawable throw Resources.NotFoundException.
        button.setImageDrawable(getResources().getDrawable(deleteDrawableResId));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT) {
            layoutParams.addRule(ALIGN_PARENT_TOP);
        } else {
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(ALIGN_PARENT_LEFT);
        }

        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * Mirrors createDeleteButton at the opposite end: bottom on a vertical bar, right on a
     * horizontal one.
     */
    private ImageButton createSaveButton() {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundResource(0);
        button.setContentDescription(null);
        button.setImageDrawable(getResources().getDrawable(saveDrawableResId));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT) {
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        } else {
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
        }

        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * Adds one alignment rule for the chosen edge (for example LEFT gives ALIGN_PARENT_LEFT), then
     * reassigns the params so the parent lays the bar out again.
     */
    final void updatePosition() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

        switch (position) {
            case LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case TOP:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case BOTTOM:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }

        container.setLayoutParams(layoutParams);
    }

    final void notifySaved() {
        for (MenuListener listener : listeners) {
            listener.onSave();
        }
    }

    final void notifyDeleted() {
        for (MenuListener listener : listeners) {
            listener.onDelete();
        }
    }

    /**
     * Without attributes the menu keeps the visibility its constructor was given (invisible if
     * none); with attributes isVisible defaults to true. A missing or invalid position gives RIGHT.
     */
    private void setDefaultValues(AttributeSet attrs) {
        visible = visible != null && visible;
        position = ComponentPosition.RIGHT;

        if (attrs != null) {
            deleteDrawableResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "deleteButtonDrawableResourceId", 0);
            saveDrawableResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "saveButtonDrawableResourceId", 0);
            visible = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isVisible", true);

            try {
                int componentPosition = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "componentPosition"));
                position = ComponentPosition.values()[componentPosition];
            } catch (Exception ex) {
                position = ComponentPosition.RIGHT;
            }
        }
    }

    /**
     * bringToFront makes the menu draw over its siblings before it becomes visible.
     */
    public void showMenu() {
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void addListener(MenuListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MenuListener listener) {
        listeners.remove(listener);
    }
}
