/*
 * Builds an edge-anchored bar with a toggle, a cancel button and an accept button, and forwards
 * their clicks to MenuListener onToggle(checked), onCancel and onAccept, in the order the
 * listeners were registered. setDefaultValues must fix the position before the buttons are made,
 * because each button's layout rules depend on it. After the first layout, a one-shot listener
 * adds a parent-alignment rule to the bar's own layout params so it sticks to its edge; this cast
 * needs a RelativeLayout parent.
 */
package com.bellarex.droidjoy_demo.gui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bellarex.droidjoy_demo.enumeration.ComponentPosition;
import com.bellarex.droidjoy_demo.listener.MenuListener;

import java.util.ArrayList;
import java.util.List;

public class EditMenuComponent extends RelativeLayout {
    private RelativeLayout container;
    private ComponentPosition position;
    private ImageButton cancelButton;
    private ImageButton acceptButton;
    ToggleButton toggleButton;
    private List<MenuListener> listeners = new ArrayList<MenuListener>();
    private Boolean visible;
    private int toggleDrawableResId;
    private int cancelDrawableResId;
    private int acceptDrawableResId;
    /**
     * Fires once, after the bar is attached and laid out, so getLayoutParams is non-null when
     * updatePosition runs.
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
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyCancelled();
        }
    };
    private View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyAccepted();
        }
    };
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            notifyToggled(toggleButton.isChecked());
        }
    };

    /**
     * attrs are null here, so the position stays RIGHT, and a null isVisible makes the menu
     * invisible.
     */
    public EditMenuComponent(Context context, int acceptDrawableResourceId, int cancelDrawableResourceId, int toggleDrawableResourceId, Boolean isVisible) {
        super(context);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        visible = isVisible;
        acceptDrawableResId = acceptDrawableResourceId;
        cancelDrawableResId = cancelDrawableResourceId;
        toggleDrawableResId = toggleDrawableResourceId;
        container = this;
        init(null);
    }

    public EditMenuComponent(Context context, AttributeSet attrs) {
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
     * Children are added as toggle, cancel, accept, so a later button draws over an earlier one
     * where they overlap.
     */
    private void init(AttributeSet attrs) {
        setDefaultValues(attrs);
        toggleButton = createToggleButton();
        cancelButton = createCancelButton();
        acceptButton = createAcceptButton();
        cancelButton.setOnClickListener(cancelClickListener);
        acceptButton.setOnClickListener(acceptClickListener);
        toggleButton.setOnClickListener(toggleClickListener);
        container.addView(toggleButton);
        container.addView(cancelButton);
        container.addView(acceptButton);

        // INVISIBLE keeps the bar's layout space, unlike GONE.
        if (!visible) {
            container.setVisibility(INVISIBLE);
        }
    }

    /**
     * By the time the click listener runs, isChecked already reflects the state after the click.
     */
    private void notifyToggled(boolean isChecked) {
        for (MenuListener listener : listeners) {
            listener.onToggle(isChecked);
        }
    }

    /**
     * The text is blanked so only the background drawable shows. The button is centred across the
     * bar's short axis, between cancel and accept.
     */
    private ToggleButton createToggleButton() {
        ToggleButton button = new ToggleButton(getContext());
        button.setText("");
        button.setTextOn("");
        button.setTextOff("");
        button.setBackgroundResource(toggleDrawableResId);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT) {
            layoutParams.addRule(CENTER_VERTICAL);
        } else {
            layoutParams.addRule(CENTER_HORIZONTAL);
        }

        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * On a vertical bar (LEFT/RIGHT) cancel sits at the top; otherwise it sits at the left. Accept
     * takes the opposite end. Each fills the width of a vertical bar but wraps its image along a
     * horizontal one, so the two do not cover each other.
     */
    private ImageButton createCancelButton() {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundResource(0);
        button.setContentDescription(null);
        // A zero id, the attribute default, makes getDrawable throw Resources.NotFoundException.
        button.setImageDrawable(getResources().getDrawable(cancelDrawableResId));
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
     * Mirrors createCancelButton at the opposite end: bottom on a vertical bar, right on a
     * horizontal one.
     */
    private ImageButton createAcceptButton() {
        ImageButton button = new ImageButton(getContext());
        button.setBackgroundResource(0);
        button.setContentDescription(null);
        button.setImageDrawable(getResources().getDrawable(acceptDrawableResId));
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
     * Adds one alignment rule for the chosen edge (for example BOTTOM gives ALIGN_PARENT_BOTTOM),
     * then reassigns the params so the parent lays the bar out again.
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

    final void notifyCancelled() {
        for (MenuListener listener : listeners) {
            listener.onCancel();
        }
    }

    final void notifyAccepted() {
        for (MenuListener listener : listeners) {
            listener.onAccept();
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
            cancelDrawableResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "cancelButtonDrawableResourceId", 0);
            acceptDrawableResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "acceptButtonDrawableResourceId", 0);
            toggleDrawableResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "toggleActionButtonResource", 0);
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
     * setChecked does not fire the click listener, so listeners get no onToggle here.
     */
    public void resetToggle() {
        toggleButton.setChecked(false);
    }

    public void addListener(MenuListener listener) {
        listeners.add(listener);
    }

    /**
     * bringToFront makes the menu draw over its siblings before it becomes visible.
     */
    public void showMenu() {
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void removeListener(MenuListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes a View visibility constant; GONE frees the button's space, INVISIBLE keeps it.
     */
    public void setAcceptButtonVisibility(int visibility) {
        acceptButton.setVisibility(visibility);
    }
}
