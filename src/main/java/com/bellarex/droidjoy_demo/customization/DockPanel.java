/*
 * A slide-out dock that shows a list of gamepad component models beside a handle button and hands
 * a component to registered listeners when the user long-presses an entry that still has
 * availability left. The constructor reads the XML attributes, builds the handle and list
 * containers in an order set by the dock position, and registers a global layout listener. On
 * every layout pass that listener rebuilds the show and hide slide animations from the list
 * container's measured size and keeps the open panel on top of its siblings. Component counts are
 * changed through consumeComponent and releaseComponent, where all action-button types share one
 * count.
 */
package com.bellarex.droidjoy_demo.customization;

import util.DisplayUtil;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.enumeration.DockPanelPosition;
import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.model.GamepadComponentModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout holding two FrameLayouts: one wraps the handle ImageButton and one wraps the
 * ListView, laid out side by side or stacked depending on the dock position.
 */
public class DockPanel extends LinearLayout {
    private FrameLayout handleContainer;
    private ComponentAdapter componentAdapter;
    private FrameLayout listContainer;
    private DockPanelPosition dockPosition;
    /**
     * Records the intended state; open and close flip it when their animation starts, not when it
     * ends.
     */
    private boolean isOpen;
    private int panelSize;
    private int handleResource;
    private int animationDuration;
    private Animation hideAnimation;
    private Animation showAnimation;
    /**
     * Set by the animation listeners between start and end, and checked by open, close, hideList
     * and showList so a toggle cannot interrupt a running slide.
     */
    private boolean isAnimating = false;
    /**
     * Filled through addSelectionListener; when this list is empty, long clicks do not consume
     * components.
     */
    private final List<ComponentSelectionListener> selectionListeners = new ArrayList<>();

    public interface ComponentSelectionListener {
        void onComponentSelected(GamepadComponentModel component);
    }

    public DockPanel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initialize(attributeSet);
        // The slide distances depend on the list container's measured size, which is only known
        // after layout, so animation setup waits for this listener.
        getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    private void notifySelection(GamepadComponentModel model) {
        for (int i = 0; i < selectionListeners.size(); i++) {
            selectionListeners.get(i).onComponentSelected(model);
        }
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            DockPanel.this.onGlobalLayout();
        }
    };

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            return DockPanel.this.onComponentLongClick(adapterView, view, position, id);
        }
    };

    /**
     * Ignored while a slide is running; the list becomes visible when the show animation starts.
     */
    private void open() {
        if (!this.isAnimating) {
            // Raises the panel above its siblings so the sliding list is drawn over them.
            bringToFront();
            setAnimation(this.showAnimation);
            startAnimation(this.showAnimation);
            this.isOpen = true;
        }
    }

    /**
     * Ignored while a slide is running; the list stays visible until the hide animation ends, then
     * becomes GONE.
     */
    private void close() {
        if (!this.isAnimating) {
            bringToFront();
            setAnimation(this.hideAnimation);
            startAnimation(this.hideAnimation);
            this.isOpen = false;
        }
    }

    /**
     * Hiding sets the visibility at the end so the list is seen sliding out. Showing sets it at
     * the start so the list is seen sliding in.
     */
    private void setAnimationVisibility(Animation animation, final int visibility, final boolean hide) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (hide) {
                    DockPanel.this.listContainer.setVisibility(visibility);
                }
                DockPanel.this.isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                DockPanel.this.isAnimating = true;
                if (!hide) {
                    DockPanel.this.listContainer.setVisibility(visibility);
                }
            }
        });
    }

    private FrameLayout createContainer() {
        return new FrameLayout(getContext());
    }

    /**
     * readAttributes must run first because orientation, layout params and child order all depend
     * on dockPosition and panelSize.
     */
    private void initialize(AttributeSet attributeSet) {
        readAttributes(attributeSet);
        applyOrientation();
        createContainers();
        addHandleButton();
        addComponentList();
        // For RIGHT and BOTTOM the list is added last so it sits on the outer edge, with the
        // handle inward; LEFT and TOP reverse this.
        if (this.dockPosition == DockPanelPosition.RIGHT || this.dockPosition == DockPanelPosition.BOTTOM) {
            addView(this.handleContainer);
            addView(this.listContainer);
        } else {
            addView(this.listContainer);
            addView(this.handleContainer);
        }
        // Applies the initial open state without animation; animations do not exist yet.
        this.listContainer.setVisibility(this.isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilt on every layout pass from the current list size. All types are 0
     * (Animation.ABSOLUTE), so values are pixels; with a 300 px wide list docked RIGHT, hide moves
     * X from 0 to 300 and show from 300 back to 0.
     */
    private void setupAnimations() {
        switch (this.dockPosition) {
            case RIGHT:
                this.hideAnimation = new TranslateAnimation(0, 0, 0, this.listContainer.getWidth(), 0, 0, 0, 0);
                this.showAnimation = new TranslateAnimation(0, this.listContainer.getWidth(), 0, 0, 0, 0, 0, 0);
                break;
            case LEFT:
                this.hideAnimation = new TranslateAnimation(0, 0, 0, -this.listContainer.getWidth(), 0, 0, 0, 0);
                this.showAnimation = new TranslateAnimation(0, -this.listContainer.getWidth(), 0, 0, 0, 0, 0, 0);
                break;
            case TOP:
                this.hideAnimation = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, -this.listContainer.getHeight());
                this.showAnimation = new TranslateAnimation(0, 0, 0, 0, 0, -this.listContainer.getHeight(), 0, 0);
                break;
            case BOTTOM:
                this.hideAnimation = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, this.listContainer.getHeight());
                this.showAnimation = new TranslateAnimation(0, 0, 0, 0, 0, this.listContainer.getHeight(), 0, 0);
                break;
        }

        // Both slides share the configured duration in milliseconds and an accelerating curve.
        this.hideAnimation.setDuration(this.animationDuration);
        this.showAnimation.setDuration(this.animationDuration);
        this.hideAnimation.setInterpolator(new AccelerateInterpolator());
        this.showAnimation.setInterpolator(new AccelerateInterpolator());
        setAnimationVisibility(this.hideAnimation, GONE, true);
        setAnimationVisibility(this.showAnimation, VISIBLE, false);
    }

    /**
     * Reads custom attributes from the app namespace; without an attribute set it uses the same
     * defaults: LEFT, open, 150, handle resource 0 and 500 ms.
     */
    private void readAttributes(AttributeSet attributeSet) {
        if (attributeSet != null) {
            String xmlns = "http://schemas.android.com/apk/res-auto";
            try {
                // componentPosition is an ordinal into DockPanelPosition; a missing attribute, a
                // non-number or an out-of-range index throws and falls back to LEFT.
                int value = Integer.parseInt(attributeSet.getAttributeValue(xmlns, "componentPosition"));
                this.dockPosition = DockPanelPosition.values()[value];
            } catch (Exception unused) {
                this.dockPosition = DockPanelPosition.LEFT;
            }

            this.isOpen = attributeSet.getAttributeBooleanValue(xmlns, "isDockPanelOpen", true);
            this.panelSize = attributeSet.getAttributeIntValue(xmlns, "dockPanelSize", 150);
            this.handleResource = attributeSet.getAttributeResourceValue(xmlns, "handleButtonResource", 0);
            this.animationDuration = attributeSet.getAttributeIntValue(xmlns, "animationDuration", 500);
        } else {
            this.dockPosition = DockPanelPosition.LEFT;
            this.isOpen = true;
            this.panelSize = 150;
            this.handleResource = 0;
            this.animationDuration = 500;
        }
    }

    private void createContainers() {
        this.handleContainer = createContainer();
        this.listContainer = createContainer();
        this.handleContainer.setLayoutParams(getContainerLayoutParams());
        this.listContainer.setLayoutParams(getContainerLayoutParams());
        this.listContainer.setBackgroundResource(2131230957);
    }

    /**
     * Side docks lay children out horizontally and top or bottom docks vertically; gravity pins
     * them to the docked edge. Any other position leaves both unchanged.
     */
    private void applyOrientation() {
        int gravity;
        switch (this.dockPosition) {
            case RIGHT:
                setOrientation(HORIZONTAL);
                gravity = Gravity.RIGHT;
                break;
            case TOP:
                setOrientation(VERTICAL);
                gravity = Gravity.TOP;
                break;
            case BOTTOM:
                setOrientation(VERTICAL);
                gravity = Gravity.BOTTOM;
                break;
            case LEFT:
                setOrientation(HORIZONTAL);
                gravity = Gravity.LEFT;
                break;
            default:
                return;
        }
        setGravity(gravity);
    }

    /**
     * The handle image is centered in its container with a 15 px margin on all sides and no
     * padding; a clear background leaves only the image visible. Clicking toggles the panel.
     */
    private void addHandleButton() {
        ImageButton button = new ImageButton(getContext());
        button.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutParams.setMargins(15, 15, 15, 15);
        button.setLayoutParams(layoutParams);
        button.setBackgroundColor(0);
        button.setImageResource(this.handleResource);
        button.setOnClickListener(this::onHandleClick);
        this.handleContainer.addView(button);
    }

    private void addComponentList() {
        ListView listView = new ListView(getContext());
        listView.setLayoutParams(getListViewLayoutParams());
        List<GamepadComponentModel> list = new ArrayList<>();
        this.componentAdapter = new ComponentAdapter(getContext(), 2131492940, list);
        listView.setAdapter(this.componentAdapter);
        Drawable color = new ColorDrawable(ContextCompat.getColor(getContext(), 2131099699));
        listView.setDivider(color);
        listView.setDividerHeight(3);
        // Long press, not tap, selects a component; see onComponentLongClick.
        listView.setOnItemLongClickListener(this.itemLongClickListener);
        this.listContainer.addView(listView);
    }

    /**
     * The list's panelSize is passed through DisplayUtil.dpToPx and becomes its width for LEFT and
     * RIGHT docks and its height for TOP and BOTTOM docks; the other dimension fills the parent.
     */
    private ViewGroup.LayoutParams getListViewLayoutParams() {
        return (this.dockPosition == DockPanelPosition.LEFT || this.dockPosition == DockPanelPosition.RIGHT) ? new FrameLayout.LayoutParams(DisplayUtil.dpToPx(getContext(), this.panelSize),
                ViewGroup.LayoutParams.MATCH_PARENT) : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(getContext(), this.panelSize));
    }

    /**
     * Containers wrap their content along the dock axis and fill the parent across it.
     */
    private ViewGroup.LayoutParams getContainerLayoutParams() {
        return (this.dockPosition == DockPanelPosition.LEFT || this.dockPosition == DockPanelPosition.RIGHT) ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT) : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs on every layout pass. bringToFront always asks for another layout, so it is only called
     * when another child is in front; else each pass would start the next one.
     */
    private void bringToFrontIfOpen() {
        ViewGroup parent = (ViewGroup) getParent();
        if (this.isOpen && parent.getChildAt(parent.getChildCount() - 1) != this) {
            bringToFront();
        }
    }

    /**
     * The four ACTION_BUTTONS types are treated as one group that shares availability.
     */
    private boolean isActionButton(GamepadComponentModel model) {
        GamepadComponentType type = model.getComponentType();
        return type == GamepadComponentType.ACTION_BUTTONS_ONE || type == GamepadComponentType.ACTION_BUTTONS_TWO ||
                type == GamepadComponentType.ACTION_BUTTONS_FOUR || type == GamepadComponentType.ACTION_BUTTONS_SIX;
    }

    private void onHandleClick(View view) {
        if (this.isOpen) {
            close();
        } else {
            open();
        }
    }

    private void onGlobalLayout() {
        setupAnimations();
        bringToFrontIfOpen();
    }

    /**
     * A component is handed out only if its availability is above zero and at least one listener
     * exists. It is consumed before listeners are notified, so they see the reduced count.
     */
    private boolean onComponentLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        GamepadComponentModel model = this.componentAdapter.getItem(position);

        if (model != null) {
            if (model.getComponentAvailability() > 0 && selectionListeners.size() > 0) {
                model = this.componentAdapter.getItem(position);
                consumeComponent(model);
                notifySelection(model);
            }
        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    /**
     * Collapses the list at once without animation; ignored while a slide is running.
     */
    public void hideList() {
        if (!isAnimating) {
            listContainer.setVisibility(View.GONE);
            this.isOpen = false;
        }
    }

    /**
     * Expands the list at once without animation; ignored while a slide is running.
     */
    public void showList() {
        if (!isAnimating) {
            listContainer.setVisibility(VISIBLE);
            this.isOpen = true;
        }
    }

    /**
     * Resets every model's availability, then notifies the adapter so the list redraws.
     */
    public void resetAvailability() {
        for (GamepadComponentModel model : this.componentAdapter.getComponents()) {
            model.resetAvailability();
        }
        this.componentAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the whole panel, handle included, above its siblings; this differs from showList,
     * which expands only the list.
     */
    public void show() {
        bringToFront();
        setVisibility(VISIBLE);
    }

    public void addSelectionListener(ComponentSelectionListener listener) {
        this.selectionListeners.add(listener);
    }

    /**
     * For an action-button model, every action-button entry in the adapter drops by one, so
     * picking ACTION_BUTTONS_TWO also lowers ONE, FOUR and SIX. Any other type lowers only the
     * given model.
     */
    public void consumeComponent(GamepadComponentModel model) {
        if (isActionButton(model)) {
            for (GamepadComponentModel adapterComponent : componentAdapter.getComponents()) {
                if (isActionButton(adapterComponent))
                    adapterComponent.decreaseAvailability();
            }
        }
        else {
            model.decreaseAvailability();
        }
        componentAdapter.notifyDataSetChanged();
    }

    /**
     * Loads models only while the adapter is empty, so later calls are ignored until it is
     * cleared.
     */
    public void setComponents(List<GamepadComponentModel> models) {
        if (this.componentAdapter.isEmpty()) {
            for (GamepadComponentModel model : models) {
                componentAdapter.add(model);
            }
        }
    }

    /**
     * Returns the first adapter entry of that type, or null if none matches.
     */
    public GamepadComponentModel findComponent(GamepadComponentType componentType) {
        for (GamepadComponentModel model : this.componentAdapter.getComponents()) {
            if (model.getComponentType() == componentType) {
                return model;
            }
        }
        return null;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Mirror of consumeComponent: action-button types all gain one together, and any other type
     * raises only the given model.
     */
    public void releaseComponent(GamepadComponentModel model) {
        if (isActionButton(model)) {
            for (GamepadComponentModel adapterComponent : componentAdapter.getComponents()) {
                if (isActionButton(adapterComponent))
                    adapterComponent.increaseAvailability();
            }
        }
        else {
            model.increaseAvailability();
        }
        componentAdapter.notifyDataSetChanged();
    }
}
