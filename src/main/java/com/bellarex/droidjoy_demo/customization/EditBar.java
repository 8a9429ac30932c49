/*
 * Editing toolbar for the drag surface, built entirely in code from two stacked full-size bars.
 * The primary bar holds a top button, a grid toggle in the middle and a bottom button; the
 * secondary bar holds one button at the top and one at the bottom. Only one bar is visible at a
 * time: it starts on the secondary bar, and showPrimaryBar or showSecondaryBar switch between
 * them. Each click becomes a call on every registered EditBarListener, the grid toggle reports
 * GRID_MODE or FREE_MODE, and the bar moves itself to the other side of its RelativeLayout parent
 * when told it overlaps.
 */
package com.bellarex.droidjoy_demo.customization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.enumeration.DragMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit bar built in code with two switchable button bars; button events are forwarded to listeners.
 */
public class EditBar extends RelativeLayout implements DragSurfaceLayout.DragSurfaceChild {
    private ImageButton bottomButton;
    private ImageButton topButton;
    private ToggleButton gridToggle;
    private RelativeLayout primaryBar;
    private RelativeLayout secondaryBar;
    private ImageButton firstButton;
    private ImageButton secondButton;
    /**
     * Raw list of EditBarListener objects, notified in the order they were added; addListener does
     * not skip duplicates, so a listener added twice is called twice.
     */
    private final List listeners = new ArrayList();

    public interface EditBarListener {
        void onBottomAction();

        void onDragModeChanged(DragMode mode);

        void onFirstAction();

        void onSecondAction();

        void onTopAction();
    }

    /**
     * Runs on the UI thread from a click listener and calls each registered listener in turn,
     * casting each entry.
     */
    private void notifyFirstAction() {
        for (int index = 0; index < listeners.size(); index++) {
            ((EditBarListener) listeners.get(index)).onFirstAction();
        }
    }

    private void notifyDragModeChanged(DragMode dragMode) {
        for (int index = 0; index < listeners.size(); index++) {
            ((EditBarListener) listeners.get(index)).onDragModeChanged(dragMode);
        }
    }

    private void notifyTopAction() {
        for (int index = 0; index < listeners.size(); index++) {
            ((EditBarListener) listeners.get(index)).onTopAction();
        }
    }

    private void notifySecondAction() {
        for (int index = 0; index < listeners.size(); index++) {
            ((EditBarListener) listeners.get(index)).onSecondAction();
        }
    }

    private ImageButton createBottomButton() {
        ImageButton bottomButton = new ImageButton(getContext());
        // The drawable is set as the background, replacing the default button frame.
        bottomButton.setBackgroundResource(R.drawable.btn_icn_difference);
        // The 25 px bottom margin keeps the button off the lower edge. ALIGN_PARENT_BOTTOM fixes
        // the vertical position, so CENTER_IN_PARENT only centres it horizontally.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 25);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bottomButton.setLayoutParams(layoutParams);
        bottomButton.setOnClickListener(view -> onBottomButtonClick(view));
        return bottomButton;
    }

    private ImageButton createFirstButton() {
        ImageButton firstButton = new ImageButton(getContext());
        firstButton.setBackgroundResource(R.drawable.btn_ok);
        // Placed like the top button: ALIGN_PARENT_TOP with a 25 px top margin, centred
        // horizontally by CENTER_IN_PARENT.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 25, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        firstButton.setLayoutParams(layoutParams);
        firstButton.setOnClickListener(view -> onFirstButtonClick(view));
        return firstButton;
    }

    private ToggleButton createGridToggle() {
        ToggleButton gridToggle = new ToggleButton(getContext());
        // The off text equals the initial text, so the label reads the same before the first
        // toggle and after unchecking.
        gridToggle.setText(getResources().getString(R.string.grid_button_text));
        gridToggle.setTextOn(getResources().getString(R.string.grid_checked_text));
        gridToggle.setTextOff(getResources().getString(R.string.grid_button_text));
        gridToggle.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(getContext(), R.drawable.btn_grid_size),
                null, null);
        // Resource 0 clears the default toggle background, leaving only the text and the grid icon
        // drawn above it.
        gridToggle.setBackgroundResource(0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With no other rule it sits in the middle of the primary bar, between the top and bottom
        // buttons.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        gridToggle.setLayoutParams(layoutParams);
        // Every check change is forwarded as a drag mode change, whether it comes from a touch or
        // from setChecked.
        gridToggle.setOnCheckedChangeListener((compoundButton, checked) -> onGridToggled(compoundButton, checked));
        return gridToggle;
    }

    private ImageButton createTopButton() {
        ImageButton topButton = new ImageButton(getContext());
        topButton.setBackgroundResource(R.drawable.btn_menu);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 25 px top margin matches the first button of the secondary bar, so both bars put a
        // button in the same spot.
        layoutParams.setMargins(0, 25, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topButton.setLayoutParams(layoutParams);
        topButton.setOnClickListener(view -> onTopButtonClick(view));
        return topButton;
    }

    private ImageButton createSecondButton() {
        ImageButton secondButton = new ImageButton(getContext());
        secondButton.setBackgroundResource(R.drawable.btn_no);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Same bottom placement as the bottom button of the primary bar.
        layoutParams.setMargins(0, 0, 0, 25);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        secondButton.setLayoutParams(layoutParams);
        secondButton.setOnClickListener(view -> onSecondButtonClick(view));
        return secondButton;
    }

    private void init() {
        // Runs from the constructor, so all buttons and bars exist before any listener or
        // visibility call.
        buildLayout();
    }

    private void buildPrimaryBar() {
        // MATCH_PARENT makes the bar cover the whole EditBar, on top of the secondary bar;
        // visibility decides which one is seen.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        primaryBar = new RelativeLayout(getContext());
        primaryBar.setLayoutParams(layoutParams);
        populatePrimaryBar();
    }

    private void populatePrimaryBar() {
        topButton = createTopButton();
        gridToggle = createGridToggle();
        bottomButton = createBottomButton();
        primaryBar.addView(topButton);
        primaryBar.addView(gridToggle);
        primaryBar.addView(bottomButton);
    }

    private void buildLayout() {
        // Order matters: the secondary bar is added first and so is drawn under the primary bar,
        // and both bars must exist before showSecondaryBar sets their visibility.
        buildSecondaryBar();
        buildPrimaryBar();
        addView(secondaryBar);
        addView(primaryBar);
        // Starts on the secondary bar; the primary bar stays GONE until showPrimaryBar is called.
        showSecondaryBar();
    }

    private void buildSecondaryBar() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        secondaryBar = new RelativeLayout(getContext());
        secondaryBar.setLayoutParams(layoutParams);
        populateSecondaryBar();
    }

    private void populateSecondaryBar() {
        firstButton = createFirstButton();
        secondButton = createSecondButton();
        secondaryBar.addView(firstButton);
        secondaryBar.addView(secondButton);
    }

    private void onBottomButtonClick(View view) {
        notifyBottomAction();
    }

    private void onFirstButtonClick(View view) {
        notifyFirstAction();
    }

    private void onGridToggled(CompoundButton compoundButton, boolean checked) {
        // Checked maps to GRID_MODE and unchecked to FREE_MODE.
        notifyDragModeChanged(checked ? DragMode.GRID_MODE : DragMode.FREE_MODE);
    }

    private void onTopButtonClick(View view) {
        notifyTopAction();
    }

    private void onSecondButtonClick(View view) {
        notifySecondAction();
    }

    private void notifyBottomAction() {
        for (int index = 0; index < listeners.size(); index++) {
            ((EditBarListener) listeners.get(index)).onBottomAction();
        }
    }

    /**
     * The parent must be a RelativeLayout and params must already be set. Clears ALIGN_PARENT_LEFT
     * and sets ALIGN_PARENT_RIGHT to TRUE. bringToFront keeps the bar drawn above the components.
     */
    public void alignToRight() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
        bringToFront();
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
    public void setIntersecting(boolean intersecting) {
        // false does nothing; the bar stays on its current side until the next true.
        if (intersecting) {
            // Move the bar to the opposite side of the parent
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            // Tests whether the bar is currently aligned to the right edge.
            if (layoutParams.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            } else {
                // Any other state, including no side rule at all, ends right-aligned.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }
            // The params object is changed in place, so this call is what makes the parent lay the
            // bar out with the new side rule.
            setLayoutParams(layoutParams);
            bringToFront();
        }
    }

    public void addListener(EditBarListener editBarListener) {
        // No null check; a null listener would throw NullPointerException at the next
        // notification.
        listeners.add(editBarListener);
    }

    /**
     * INVISIBLE rather than GONE, so the hidden button keeps its space and nothing else shifts.
     * Only the bottom button is affected.
     */
    public void setAcceptableStatus(boolean status) {
        int visibility = status ? VISIBLE : INVISIBLE;
        // The bottom button lives only on the primary bar, so this has no visible effect while the
        // secondary bar is shown.
        bottomButton.setVisibility(visibility);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no space.
     */
    public void showPrimaryBar() {
        secondaryBar.setVisibility(GONE);
        primaryBar.setVisibility(VISIBLE);
    }

    public void showSecondaryBar() {
        primaryBar.setVisibility(GONE);
        secondaryBar.setVisibility(VISIBLE);
    }

    /**
     * Constructor used when inflating from XML; the attributes go only to RelativeLayout.
     */
    public EditBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }
}
