/*
 * Builds a panel docked to one screen edge, made of a handle button and a content frame that holds
 * an inflated layout plus a list of GamePadComponent rows. Tapping the handle calls togglePanel,
 * which slides the whole panel with a translate animation and then shows or hides only the content
 * frame, so the handle stays on screen. The running flag is set by the animation listeners and
 * makes togglePanel, expand, collapse and the long-press handler do nothing while a slide plays.
 * Long-pressing a row flips that component's visibility through enableComponent or
 * disableComponent, and grouped types switch together.
 */
package com.bellarex.droidjoy_demo.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellarex.droidjoy_demo.component.GamePadComponent;
import com.bellarex.droidjoy_demo.enumeration.ComponentPosition;
import com.bellarex.droidjoy_demo.enumeration.GamePadComponentType;
import com.bellarex.droidjoy_demo.listener.ComponentListener;
import com.bellarex.droidjoy_demo.util.ComponentTypes;

import java.util.ArrayList;
import java.util.List;

public class DockPanel extends LinearLayout {
    /**
     * Set only through setPosition; it decides orientation, gravity, the order of the handle and
     * content frames, and which way the animations slide.
     */
    private ComponentPosition position;
    private ImageButton handleButton;
    private ListView componentList;
    /**
     * True from a slide animation's start to its end; while true, toggling, expand, collapse and
     * long-press edits are ignored.
     */
    Boolean running;
    ComponentAdapter<GamePadComponent> adapter;
    /**
     * May arrive as null from the attribute constructor; setDefaultValues turns null into open.
     */
    private Boolean open;
    /**
     * The long-press handler reads this list by the row index the ListView reports, so rows must
     * stay in this list's order.
     */
    private List<GamePadComponent> components;
    private List<ComponentListener> listeners = new ArrayList<ComponentListener>();
    /**
     * Holds the inflated content layout and the component list; the animations measure it, and
     * expand and collapse switch its visibility.
     */
    FrameLayout contentFrame;
    private int animationDuration;
    /**
     * Used twice: inflated into contentFrame, and handed to the adapter.
     */
    private int contentLayoutId;
    private int handleDrawableResId;
    /**
     * The choice follows the pressed row's current visibility. If a visible grouped component is
     * pressed, every grouped component is disabled; if a hidden one is pressed, every grouped one
     * is enabled, so a mixed group ends up uniform.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long id) {
            // During a slide the handler returns false, so the long press is not consumed.
            if (!running) {
                GamePadComponent selectedComponent = components.get(index);

                if (ComponentTypes.isGroupedType(selectedComponent.getType())) {
                    if (selectedComponent.getVisibility() == View.VISIBLE) {
                        for (GamePadComponent component : components) {
                            if (ComponentTypes.isGroupedType(component.getType())) {
                                disableComponent(component);
                            }
                        }
                    } else {
                        for (GamePadComponent component : components) {
                            if (ComponentTypes.isGroupedType(component.getType())) {
                                enableComponent(component);
                            }
                        }
                    }
                } else {
                    if (selectedComponent.getVisibility() == View.VISIBLE) {
                        disableComponent(selectedComponent);
                    } else {
                        enableComponent(selectedComponent);
                    }
                }

                adapter.notifyDataSetChanged();
                return true;
            }

            return false;
        }
    };

    /**
     * With null attrs, setDefaultValues keeps the ids and isOpen stored here, and the position
     * stays RIGHT.
     */
    public DockPanel(Context context, int contentLayoutResId, int handleButtonDrawableResId, Boolean isOpen) {
        super(context);
        contentLayoutId = contentLayoutResId;
        handleDrawableResId = handleButtonDrawableResId;
        open = isOpen;
        init(null);
    }

    /**
     * If init throws, e.g. for a missing content layout attribute, the inflation fails with it
     * rather than leaving a panel whose fields that init had not yet set stay null.
     */
    public DockPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        try{
            init(attrs);
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    /**
     * setDefaultValues must run first, because the handle needs its drawable id, the list needs
     * the layout id, and the frame layout needs the position.
     */
    private void init(AttributeSet attrs) {
        setDefaultValues(attrs);
        createHandleButton();
        createComponentList();
        FrameLayout buttonFrame = new FrameLayout(getContext());
        buttonFrame.addView(handleButton);
        contentFrame = new FrameLayout(getContext());
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated root becomes contentFrame's first child, which the
        // check below relies on.
        inflater.inflate(contentLayoutId, contentFrame, true);

        // For a side edge the frames sit side by side at full height; for top or bottom they stack
        // at full width. Each frame gets weight 1.
        if (position == ComponentPosition.LEFT || position == ComponentPosition.RIGHT) {
            buttonFrame.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
            contentFrame.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        } else {
            buttonFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
            contentFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        }

        // The frame added first sits nearer the start, so the handle always lands on the content's
        // inner side, away from the docked edge. For example, with RIGHT the handle comes first
        // and the content touches the right edge.
        if (position == ComponentPosition.RIGHT || position == ComponentPosition.BOTTOM) {
            addView(buttonFrame);
            addView(contentFrame);
        } else {
            addView(contentFrame);
            addView(buttonFrame);
        }

        // If the inflated root is a ViewGroup the list goes inside it; otherwise it becomes a
        // sibling inside contentFrame.
        if (contentFrame.getChildCount() > 0 && contentFrame.getChildAt(0) instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) contentFrame.getChildAt(0);
            container.addView(componentList);
        } else {
            contentFrame.addView(componentList);
        }

        // A closed panel starts with only its handle showing.
        if (!open) {
            contentFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Calls listeners in the order they were registered.
     */
    final void notifyListeners(GamePadComponent component) {
        for (ComponentListener listener : listeners) {
            listener.onComponentChanged(component);
        }
    }

    private void showComponent(GamePadComponent component) {
        component.show();
        component.updateView();
    }

    /**
     * hideView runs only if the component still reports VISIBLE after hide().
     */
    private void hideComponent(GamePadComponent component) {
        component.hide();

        if (component.getVisibility() == View.VISIBLE) {
            component.hideView();
        }
    }

    /**
     * The transparent background and zero padding leave only the drawable showing; it is centred
     * in its frame.
     */
    private void createHandleButton() {
        handleButton = new ImageButton(getContext());
        handleButton.setPadding(0, 0, 0, 0);
        handleButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        handleButton.setBackgroundColor(Color.TRANSPARENT);
        handleButton.setImageResource(handleDrawableResId);
        handleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePanel();
            }
        });
    }

    private void createComponentList() {
        componentList = new ListView(getContext());
        componentList.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        components = new ArrayList<GamePadComponent>();
        adapter = new ComponentAdapter<GamePadComponent>(getContext(), contentLayoutId, components);
        componentList.setAdapter(adapter);
        componentList.setDivider(new ColorDrawable(-1725862475));
        componentList.setDividerHeight(3);
        componentList.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * The distance is contentFrame's current size, so the panel must already be laid out. For
     * example, RIGHT with a 300 px wide frame moves from 0 to +300, off the right edge.
     */
    private Animation createHideAnimation() {
        Animation positionAnimation = null;

        switch (position) {
            case LEFT:
                positionAnimation = new TranslateAnimation(0, -contentFrame.getWidth(), 0, 0);
                break;
            case RIGHT:
                positionAnimation = new TranslateAnimation(0, contentFrame.getWidth(), 0, 0);
                break;
            case TOP:
                positionAnimation = new TranslateAnimation(0, 0, 0, -contentFrame.getHeight());
                break;
            case BOTTOM:
                positionAnimation = new TranslateAnimation(0, 0, 0, contentFrame.getHeight());
                break;
        }

        positionAnimation.setDuration(animationDuration);
        positionAnimation.setInterpolator(new AccelerateInterpolator());
        positionAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                running = true;
                bringToFront();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // running is cleared before collapse, because collapse does nothing while running is
            // true.
            @Override
            public void onAnimationEnd(Animation arg0) {
                running = false;
                collapse();
            }
        });

        return positionAnimation;
    }

    /**
     * Starts offset by the frame size and ends at 0. A frame that has never been laid out reports
     * 0, so the panel then appears without sliding.
     */
    private Animation createShowAnimation() {
        Animation positionAnimation = null;

        switch (position) {
            case LEFT:
                positionAnimation = new TranslateAnimation(-contentFrame.getWidth(), 0, 0, 0);
                break;
            case RIGHT:
                positionAnimation = new TranslateAnimation(contentFrame.getWidth(), 0, 0, 0);
                break;
            case TOP:
                positionAnimation = new TranslateAnimation(0, 0, -contentFrame.getHeight(), 0);
                break;
            case BOTTOM:
                positionAnimation = new TranslateAnimation(0, 0, contentFrame.getHeight(), 0);
                break;
        }

        positionAnimation.setDuration(animationDuration);
        positionAnimation.setInterpolator(new DecelerateInterpolator());
        positionAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // expand is ignored once running is set, so it comes first.
                expand();
                running = true;
                // This also undoes a GONE left by hideImmediately.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                running = false;
            }
        });

        return positionAnimation;
    }

    /**
     * open flips as soon as the animation is requested, but the content becomes visible only in
     * onAnimationStart.
     */
    private void showPanel() {
        if (!running) {
            bringToFront();
            Animation showAnimation = createShowAnimation();
            setAnimation(showAnimation);
            startAnimation(showAnimation);
            open = true;
        }
    }

    /**
     * open flips now, while the content frame stays visible until the animation ends and collapse
     * runs.
     */
    private void hidePanel() {
        if (!running) {
            bringToFront();
            Animation hideAnimation = createHideAnimation();
            setAnimation(hideAnimation);
            startAnimation(hideAnimation);
            open = false;
        }
    }

    /**
     * Relies on open being non-null, which setDefaultValues ensures before any click can happen.
     */
    final void togglePanel() {
        if (open) {
            hidePanel();
        } else {
            showPanel();
        }
    }

    /**
     * Defaults are open (or the constructor's isOpen), 500 ms and RIGHT. Once attributes are
     * given, a missing or non-integer componentPosition makes parseInt throw, and an out-of-range
     * index throws too; both fall back to LEFT, not RIGHT.
     */
    private void setDefaultValues(AttributeSet attrs) {
        // null, as left by the attribute constructor, counts as open.
        open = open == null || open;
        running = false;
        animationDuration = 500;
        setPosition(ComponentPosition.RIGHT);

        if (attrs != null) {
            animationDuration = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "animationDuration", 500);
            contentLayoutId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "contentLayoutId", 0);
            handleDrawableResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "handleButtonDrawableResourceId", 0);
            open = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "isOpen", true);

            try {
                // The raw text is read as an ordinal: "0" is LEFT, "1" RIGHT, "2" TOP and "3"
                // BOTTOM.
                int componentPosition = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "componentPosition"));
                position = ComponentPosition.values()[componentPosition];
                setPosition(position);
            } catch (Exception ex) {
                // missing or invalid position attribute
                setPosition(ComponentPosition.LEFT);
            }
        }
    }

    /**
     * A horizontal orientation places the handle and content side by side for LEFT or RIGHT, and
     * gravity pushes both toward the docked edge.
     */
    private void setPosition(ComponentPosition position) {
        this.position = position;

        switch (this.position) {
            case BOTTOM:
                setOrientation(VERTICAL);
                setGravity(Gravity.BOTTOM);
                break;
            case LEFT:
                setOrientation(HORIZONTAL);
                setGravity(Gravity.LEFT);
                break;
            case RIGHT:
                setOrientation(HORIZONTAL);
                setGravity(Gravity.RIGHT);
                break;
            case TOP:
                setOrientation(VERTICAL);
                setGravity(Gravity.TOP);
                break;
        }
    }

    /**
     * Returns the first component of that type in list order, or null if there is none.
     */
    public GamePadComponent findComponent(GamePadComponentType type) {
        for (GamePadComponent component : components) {
            if (component.getType() == type) {
                return component;
            }
        }

        return null;
    }

    /**
     * Hides only the content frame, leaving the handle; it is ignored during a slide.
     */
    public void collapse() {
        if (!running) {
            contentFrame.setVisibility(GONE);
            open = false;
        }
    }

    /**
     * A null argument is skipped. For a non-grouped type, the first listed component of the same
     * type is shown, which may not be the argument object itself.
     */
    public void enableComponent(GamePadComponent componentToEnable) {
        if (componentToEnable != null) {
            // grouped types are enabled together
            if (!ComponentTypes.isGroupedType(componentToEnable.getType())) {
                for (GamePadComponent component : components) {
                    if (component.getType() == componentToEnable.getType()) {
                        showComponent(component);
                        break;
                    }
                }
            } else {
                for (GamePadComponent component : components) {
                    if (ComponentTypes.isGroupedType(component.getType())) {
                        showComponent(component);
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    public void addListener(ComponentListener listener) {
        listeners.add(listener);
    }

    /**
     * Appends each component through the adapter, then refreshes the list once.
     */
    public void addComponents(List<GamePadComponent> componentsToAdd) {
        for (GamePadComponent component : componentsToAdd) {
            adapter.add(component);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Ignored during a slide; the show animation calls this before setting running, so its own
     * call goes through.
     */
    public void expand() {
        if (!running) {
            contentFrame.setVisibility(VISIBLE);
            open = true;
        }
    }

    /**
     * Needs a non-null argument, because getType is called on it directly; otherwise it mirrors
     * enableComponent with hide.
     */
    public void disableComponent(GamePadComponent componentToDisable) {
        // grouped types are disabled together
        if (!ComponentTypes.isGroupedType(componentToDisable.getType())) {
            for (GamePadComponent component : components) {
                if (component.getType() == componentToDisable.getType()) {
                    hideComponent(component);
                    break;
                }
            }
        } else {
            for (GamePadComponent component : components) {
                if (ComponentTypes.isGroupedType(component.getType())) {
                    hideComponent(component);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    public void removeListener(ComponentListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hides the whole panel with no animation; open and running stay as they were.
     */
    public void hideImmediately() {
        setVisibility(GONE);
    }

    /**
     * bringToFront makes the panel draw over its siblings.
     */
    public void showImmediately() {
        bringToFront();
        setVisibility(VISIBLE);
    }

    /**
     * Each component is reset and redrawn, then the list refreshes once.
     */
    public void resetComponents() {
        for (GamePadComponent component : components) {
            component.reset();
            component.updateView();
        }

        adapter.notifyDataSetChanged();
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public boolean getIsRunning() {
        return running;
    }

    /**
     * Applies to later slides only, because each toggle builds a new animation.
     */
    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }
}
