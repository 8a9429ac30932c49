/*
 * Lays out one, two, four or six ImageButtons inside a RelativeLayout and turns up to two touch
 * pointers into press and release events for them, which go to an ActionButtonListener. The
 * constructors read drawable attributes and register a global layout listener. layoutButtons
 * builds the children for the current layoutType, and onLayout works out the centre, dead zone and
 * bounds that the touch handlers read. onTouchEvent sends pointer 0 to the main handlers and
 * pointer 1 to the second handlers. primaryMode picks between direction or region picking and
 * plain hit-testing of each button, and mainPressed and secondPressed record what each pointer
 * holds.
 */
package com.bellarex.droidjoy_demo.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.utils.AngleCalculator;
import com.bellarex.droidjoy_demo.enumeration.ActionButtonLayoutType;
import com.bellarex.droidjoy_demo.listener.ActionButtonListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActionButtonView extends RelativeLayout {
    private ActionButtonListener listener;
    private ActionButtonLayoutType layoutType;
    private boolean invertY;
    /**
     * True routes touches to handleMainTouch and handleSecondTouch, which pick by angle or screen
     * region. False routes them to the ...Bounds variants, which hit-test each button's own
     * rectangle.
     */
    private boolean primaryMode;
    private int viewSize;

    private List<ImageButton> buttons;
    /**
     * The button held by pointer 0 (or by the lone pointer of ACTION_DOWN), and null when it holds
     * nothing. secondPressed plays the same role for pointer 1, and the press methods never let
     * both fields point at the same button.
     */
    private ImageButton mainPressed;
    private ImageButton secondPressed;
    /**
     * Assigned in onLayout as the whole measured area in local coordinates, so it is null until
     * the first layout pass. Both second-touch handlers and the six-button main branch read it.
     */
    private Rect bounds;

    /**
     * Both coordinates are half the smaller side, so a non-square view centres on its leading
     * square. For example, 400x200 gives a centre of (100,100), not (200,100).
     */
    private int centerX;
    private int centerY;
    /**
     * Pixels added to the left and right of each button (not top or bottom) when the ...Bounds
     * handlers hit-test.
     */
    private int touchSlop;
    /**
     * Replaced in onLayout by ten times the whole hundreds in viewSize. For example, 250 gives
     * (int)2.5 = 2, so the dead zone is 20.
     */
    private int deadZone;
    /**
     * Touch offsets from (centerX, centerY), with Y negated unless invertY is set, so a positive Y
     * means above the centre.
     */
    private float mainTouchX;
    private float mainTouchY;
    private float secondTouchX;
    private float secondTouchY;
    /**
     * Angles used by the four- and two-button branches, and valid only right after
     * getMainTouchDegree or getSecondTouchDegree runs.
     */
    private int mainTouchDegree;
    private int secondTouchDegree;

    /**
     * Six drawables in the fixed order A, B, X, Y, Z, C, and button i takes entry i. This caps the
     * button count at six.
     */
    private List<Integer> buttonResources;
    // button ids from 5 upward are shifted by this offset before being reported
    private final int idOffset = 8;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * The three constructors do the same setup. The lists must exist before setup, because
     * setDefaultValues fills buttonResources.
     */
    public ActionButtonView(Context context) {
        super(context);
        touchSlop = 10;
        deadZone = 0;
        buttons = new ArrayList<>();
        buttonResources = new ArrayList<>();
        layoutListener = new ActionButtonLayoutListener(ActionButtonView.this);
        // With no attributes, the built-in drawables and the defaults from setDefaultValues apply.
        setup(null);
    }

    public ActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = 10;
        deadZone = 0;
        buttons = new ArrayList<>();
        buttonResources = new ArrayList<>();
        layoutListener = new ActionButtonLayoutListener(ActionButtonView.this);
        setup(attrs);
    }

    public ActionButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = 10;
        deadZone = 0;
        buttons = new ArrayList<>();
        buttonResources = new ArrayList<>();
        layoutListener = new ActionButtonLayoutListener(ActionButtonView.this);
        setup(attrs);
    }

    /**
     * Rounds a positive number down to an even one (2 gives 2, 3 gives 2, 5 gives 4), and zero or
     * below gives 1.
     */
    private int makeEven(int number) {
        if(number > 0) {
            return number % 2 == 0 ? number: number - 1;
        }
        return 1;
    }

    /**
     * Positions button index for the current layoutType. In SIX_BUTTONS, even indices sit on the
     * top row and odd ones on the bottom, each inset buttonSize/3 from its edge. FOUR_BUTTONS
     * places 0 at the bottom, 1 on the right, 2 on the left and 3 at the top. TWO_BUTTONS places 0
     * bottom-left and 1 top-right. Any other type centres the button. An index with no case keeps
     * only its size.
     */
    private RelativeLayout.LayoutParams createButtonParams(int index, int buttonSize, int padding) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        if(layoutType == ActionButtonLayoutType.SIX_BUTTONS) {
            // Button ids are index + 1, so this value is the id of the bottom button in the
            // previous column. Indices 2 and 3 anchor to id 2 (index 1), and indices 4 and 5 to id
            // 4 (index 3), which chains the columns left to right.
            int dependantIndex = makeEven(index);
            switch(index) {
                default:
                    break;
                case 0:
                    params.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params.leftMargin = padding;
                    params.topMargin = buttonSize / 3;
                    break;
                case 1:
                    params.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.leftMargin = padding;
                    params.bottomMargin = buttonSize / 3;
                    break;
                case 2:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.RIGHT_OF, dependantIndex);
                    params.leftMargin = padding;
                    params.topMargin = (buttonSize / 3) ;
                    break;
                case 3:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.RIGHT_OF, dependantIndex);
                    params.leftMargin = padding;
                    params.bottomMargin = (buttonSize / 3) ;
                    break;
                case 4:
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.RIGHT_OF, dependantIndex);
                    params.leftMargin = padding;
                    params.topMargin = (buttonSize / 3) ;
                    break;
                case 5:
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.RIGHT_OF, dependantIndex);
                    params.leftMargin = padding;
                    params.bottomMargin = (buttonSize / 3) ;
                    break;
            }
        } else if(layoutType == ActionButtonLayoutType.FOUR_BUTTONS) {
            switch(index) {
                default:
                    break;
                case 0:
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.bottomMargin = padding;
                    break;
                case 1:
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.rightMargin = padding;
                    break;
                case 2:
                    params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.leftMargin = padding;
                    break;
                case 3:
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params.topMargin = padding;
                    break;
            }
        } else if(layoutType == ActionButtonLayoutType.TWO_BUTTONS) {
            switch(index) {
                default:
                    break;
                case 0:
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    params.leftMargin = padding;
                    params.bottomMargin = padding;
                    break;
                case 1:
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    params.rightMargin = padding;
                    params.topMargin = padding;
                    break;
            }
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        return  params;
    }

    /**
     * Registers the layout listener first, then fills the drawable list and default modes that
     * layoutButtons later reads.
     */
    private void setup(AttributeSet attrs) {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setDefaultValues(attrs);
    }

    /**
     * Decides which button pointer 0 holds from its position relative to the centre. A call that
     * matches no region leaves the current press unchanged.
     */
    private void handleMainTouch(MotionEvent event) {
        setMainTouchCoordinates(event);
        if(buttons.size() == 6) {
            // Six buttons use only a horizontal strip of height 2 * deadZone through centerY as
            // the no-press zone.
            if (mainTouchY >= (0 - deadZone) && mainTouchY <= (0 + deadZone)) {
                releaseMainButton();
            } else {
                for(int i = 0; i < buttons.size(); i++) {
                    // Even indices cover the top half and odd indices the bottom half.
                    // getButtonLeft and getButtonRight give the column. Rect.contains excludes the
                    // right and bottom edges, and the first match wins where columns overlap.
                    int top = i % 2 == 0 ? 0 : getHeight() / 2;
                    int bottom = i % 2 == 0 ? getHeight() / 2 : bounds.bottom;
                    int left = getButtonLeft(i);
                    int right = getButtonRight(i);
                    if(new Rect(left, top, right, bottom).contains((int)event.getX(), (int)event.getY())) {
                        pressMainButton(buttons.get(i));
                        return;
                    }
                }
            }
        } else if(buttons.size() == 4){
            // The dead zone is a square here, so the touch only has to leave it on one axis before
            // the angle picks a button.
            if ((mainTouchX < (0 - deadZone)
                    || mainTouchX > (0 + deadZone))
                    || (mainTouchY < (0 - deadZone)
                    || mainTouchY > (0 + deadZone))) {
                mainTouchDegree = getMainTouchDegree();
                // Y is negated unless invertY is set, so positive is up. (45,135] presses button 3
                // (top), (225,315] presses button 0 (bottom), (135,225] presses button 2 (left),
                // and everything else presses button 1 (right).
                if (mainTouchDegree > 45 && mainTouchDegree <= 135) {
                    pressMainButton(buttons.get(3));
                } else if (mainTouchDegree > 225 && mainTouchDegree <= 315) {
                    pressMainButton(buttons.get(0));
                } else if (mainTouchDegree > 135 && mainTouchDegree <= 225) {
                    pressMainButton(buttons.get(2));
                } else {
                    pressMainButton(buttons.get(1));
                }
            } else {
                releaseMainButton();
            }
        } else if(buttons.size() == 2){
                // Both offsets must be non-zero, so a touch exactly on either axis through the
                // centre releases the button. The angle then splits the plane at 135 and 325
                // degrees.
                if(mainTouchX != 0 && mainTouchY != 0) {
                    mainTouchDegree = getMainTouchDegree();
                    if (mainTouchDegree > 135 && mainTouchDegree <= 325) {
                        pressMainButton(buttons.get(0));
                    } else {
                        pressMainButton(buttons.get(1));
                    }
                } else {
                    releaseMainButton();
                }
        } else {
            // Any count other than 6, 4 or 2 presses the first button wherever the touch lands.
            pressMainButton(buttons.get(0));
        }
    }

    /**
     * Mirrors handleMainTouch for pointer 1, with three differences. The six- and four-button
     * branches also require the point to lie inside bounds. The six-button branch presses outside
     * the strip and releases otherwise. A single-button layout has no branch, so nothing happens.
     */
    private void handleSecondTouch(MotionEvent event, int pointerIndex) {
        updateSecondTouch(event, pointerIndex);
        if(buttons.size() == 6) {
            if ((secondTouchY < (0 - deadZone)
                    || secondTouchY > (0 + deadZone))
                    && bounds.contains((int)event.getX(pointerIndex),(int)event.getY(pointerIndex))) {
                for(int i = 0; i < buttons.size(); i++) {
                    int top = i % 2 == 0 ? 0 : getHeight() / 2;
                    int bottom = i % 2 == 0 ? getHeight() / 2 : bounds.bottom;
                    int left = getButtonLeft(i);
                    int right = getButtonRight(i);
                    if(new Rect(left, top, right, bottom).contains((int)event.getX(pointerIndex), (int)event.getY(pointerIndex))) {
                        pressSecondButton(buttons.get(i));
                        return;
                    }
                }
            } else {
                releaseSecondButton();
            }
        } else if(buttons.size() == 4){
            if (((secondTouchX < (0 - deadZone)
                    || secondTouchX > (0 + deadZone))
                    || (secondTouchY < (0 - deadZone)
                    || secondTouchY > (0 + deadZone)))
                    && bounds.contains((int)event.getX(pointerIndex), (int)event.getY(pointerIndex))) {
                secondTouchDegree = getSecondTouchDegree();
                if (secondTouchDegree > 45 && secondTouchDegree <= 135) {
                    pressSecondButton(buttons.get(3));
                } else if (secondTouchDegree > 225 && secondTouchDegree <= 315) {
                    pressSecondButton(buttons.get(0));
                } else if (secondTouchDegree > 135 && secondTouchDegree <= 225) {
                    pressSecondButton(buttons.get(2));
                } else {
                    pressSecondButton(buttons.get(1));
                }
            } else {
                releaseSecondButton();
            }
        } else if(buttons.size() == 2){
                if(secondTouchX != 0 && secondTouchY != 0) {
                    secondTouchDegree = getSecondTouchDegree();
                    if (secondTouchDegree > 135 && secondTouchDegree <= 325) {
                        pressSecondButton(buttons.get(0));
                    } else {
                        pressSecondButton(buttons.get(1));
                    }
                } else {
                    releaseSecondButton();
                }
        }
    }

    /**
     * Returns early when either pointer already holds this button, so repeated move events send no
     * duplicate presses and the two pointers never share a button. When switching, the listener
     * sees the old button's release before the new button's press.
     */
    private void pressMainButton(ImageButton view) {
        if(mainPressed == view || secondPressed == view) {
            return;
        }

        if(mainPressed != null) {
            mainPressed.setPressed(false);
            notifyButtonReleased(mainPressed);
            view.setPressed(true);
            notifyButtonPressed(view);
            mainPressed = view;
        } else {
            view.setPressed(true);
            notifyButtonPressed(view);
            mainPressed = view;
        }
    }

    /**
     * Column left edges depend on the height, not the width. With a height of 300, the left edges
     * are 0, 99 and 199 (300*.333 = 99.9 and 300*.666 = 199.8, both truncated). Indices outside
     * 0-5 give 0.
     */
    private int getButtonLeft(int i) {
        switch(i) {
            default: return 0;
            case 0:
            case 1: return bounds.left;
            case 2:
            case 3: return bounds.left + (int)(getHeight() * .333);
            case 4:
            case 5: return bounds.left + (int)(getHeight() * .666);
        }
    }

    /**
     * Sizes come from the mean of width and height. For example, 400x200 gives a size of 300, so
     * FOUR_BUTTONS uses buttons of 90 and padding of 6. The count stays 4 for FOUR_BUTTONS and any
     * unlisted type.
     */
    final void layoutButtons() {
        int size = (getWidth() + getHeight()) / 2;
        int count = 4;
        float buttonSize = size / 100f * 30f;
        float padding = size / 100f * 3f;
        switch(layoutType) {
            case SIX_BUTTONS:
                buttonSize = size / 100f * 30f;
                padding = (size / 100f * 2.5f);
                count = 6;
                break;
            case FOUR_BUTTONS:
                buttonSize = size / 100f * 30f;
                padding = size / 100f * 2f;
                break;
            case TWO_BUTTONS:
                buttonSize = size / 100f * 38f;
                padding = size / 100f * 9f;
                count = 2;
                break;
            case ONE_BUTTON:
                buttonSize = size / 100f * 48f;
                padding = 0;
                count = 1;
                break;
            default: break;
        }
        // Empties only the list. The child views stay attached unless they were removed
        // beforehand, which rebuild does with removeAllViews.
        buttons.clear();
        for(int i = 0; i < count; i++) {
            RelativeLayout.LayoutParams params = createButtonParams(i, (int)buttonSize, (int)padding);
            ImageButton button = new ImageButton(getContext());
            button.setBackgroundResource(buttonResources.get(i));
            // Not clickable, so the children do not consume touches and the events reach this
            // view's onTouchEvent. Pressed state is set by hand.
            button.setClickable(false);
            button.setContentDescription(null);
            button.setLayoutParams(params);
            // Ids run from 1 to count. The RIGHT_OF rules in createButtonParams and the ids
            // reported by the notify methods both depend on this numbering.
            button.setId(i + 1);
            addView(button);
            buttons.add(button);
        }
    }

    /**
     * Tests every button, not just the first hit. Where widened rectangles overlap, each match is
     * pressed in turn, so the last match ends up as mainPressed after a release of the earlier
     * one. A touch on no button releases the main button.
     */
    private void handleMainTouchBounds(MotionEvent event) {
        boolean pressed = false;
        for(int i = 0; i < buttons.size(); i++) {
            final Rect buttonBounds = new Rect(buttons.get(i).getLeft() - touchSlop,
                    buttons.get(i).getTop(),
                    buttons.get(i).getRight() + touchSlop,
                    buttons.get(i).getBottom());
            if (buttonBounds.contains((int) event.getX(), (int) event.getY())) {
                pressed = true;
                pressMainButton(buttons.get(i));
            }
        }
        if (!pressed) {
            releaseMainButton();
        }
    }

    /**
     * Same hit test for pointer 1, with coordinates taken at pointerIndex and presses going to
     * secondPressed.
     */
    private void handleSecondTouchBounds(MotionEvent event, int pointerIndex) {
        boolean pressed = false;
        for(int i = 0; i < buttons.size(); i++) {
            final Rect buttonBounds = new Rect(buttons.get(i).getLeft() - touchSlop,
                    buttons.get(i).getTop(),
                    buttons.get(i).getRight() + touchSlop,
                    buttons.get(i).getBottom());
            if (buttonBounds.contains((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))) {
                pressed = true;
                pressSecondButton(buttons.get(i));
            }
        }
        if (!pressed) {
            releaseSecondButton();
        }
    }

    /**
     * Same rules as pressMainButton, but it tracks secondPressed. A button held by pointer 0 is
     * refused.
     */
    private void pressSecondButton(ImageButton view) {
        if(mainPressed == view || secondPressed == view) {
            return;
        }

        if(secondPressed != null) {
            secondPressed.setPressed(false);
            notifyButtonReleased(secondPressed);
            view.setPressed(true);
            notifyButtonPressed(view);
            secondPressed = view;
        } else {
            view.setPressed(true);
            notifyButtonPressed(view);
            secondPressed = view;
        }
    }

    /**
     * Column right edges measured back from bounds.right. With a height and width of 300, the
     * right edges are 101, 201 and 300, so neighbouring columns overlap by a few pixels.
     */
    private int getButtonRight(int i) {
        switch(i) {
            default: return 0;
            case 0:
            case 1: return bounds.right - (int)(getHeight() * .666);
            case 2:
            case 3: return bounds.right - (int)(getHeight() * .333);
            case 4:
            case 5: return bounds.right;
        }
    }

    /**
     * The reference is dropped too, so the release is reported once and a return onto the same
     * button presses it again.
     */
    private void releaseMainButton() {
        if(mainPressed != null) {
            mainPressed.setPressed(false);
            notifyButtonReleased(mainPressed);
            mainPressed = null;
        }
    }

    /**
     * Same offset and Y flip as setMainTouchCoordinates, but it reads the given pointer index.
     */
    private void updateSecondTouch(MotionEvent event, int pointerIndex) {
        secondTouchX = event.getX(pointerIndex) - centerX;
        secondTouchY = event.getY(pointerIndex) - centerY;

        secondTouchY = invertY ? secondTouchY : secondTouchY * -1;
    }

    private void notifyButtonPressed(ImageButton button) {
        if(listener != null) {
            // Ids 1 to 4 are reported unchanged, and ids 5 and 6 (the sixth-layout buttons Z and
            // C) are reported as 13 and 14.
            int buttonId = button.getId() < 5 ? button.getId() : button.getId() + idOffset;
            listener.onButtonPressed(buttonId);
        }
    }

    private void releaseSecondButton() {
        if(secondPressed != null) {
            secondPressed.setPressed(false);
            notifyButtonReleased(secondPressed);
            secondPressed = null;
        }
    }

    private void notifyButtonReleased(ImageButton button) {
        if(listener != null) {
            int buttonId = button.getId() < 5 ? button.getId() : button.getId() + idOffset;
            listener.onButtonReleased(buttonId);
        }
    }

    /**
     * Same steps as releaseMainButton, and this is the version called on ACTION_POINTER_UP.
     */
    private void clearMainButton() {
        if(mainPressed != null) {
            mainPressed.setPressed(false);
            notifyButtonReleased(mainPressed);
            mainPressed = null;
        }
    }

    private void clearSecondButton() {
        if(secondPressed != null) {
            secondPressed.setPressed(false);
            notifyButtonReleased(secondPressed);
            secondPressed = null;
        }
    }

    /**
     * Drops both references first, then releases every child still shown as pressed. Each held
     * button therefore gets exactly one release, whichever pointer held it.
     */
    private void releaseAllButtons() {
        mainPressed = null;
        secondPressed = null;
        for(int i = 0; i < buttons.size(); i++) {
            ImageButton button = buttons.get(i);
            if(button.isPressed()) {
                button.setPressed(false);
                notifyButtonReleased(button);
            }
        }
    }

    /**
     * Exact axis directions return fixed angles, so AngleCalculator only receives points off both
     * axes. The offsets are truncated to int before that call.
     */
    private int getMainTouchDegree() {
        if (mainTouchX == 0 && mainTouchY > 0) {
            return 90;
        } else if (mainTouchX == 0 && mainTouchY < 0) {
            return 270;
        } else if (mainTouchX > 0 && mainTouchY == 0) {
            return 0;
        } else if (mainTouchX < 0 && mainTouchY == 0) {
            return 180;
        } else {
            return (int) AngleCalculator.calculateAngle((int) mainTouchX, (int) mainTouchY);
        }
    }

    private int getSecondTouchDegree() {
        if (secondTouchX == 0 && secondTouchY > 0) {
            return 90;
        } else if (secondTouchX == 0 && secondTouchY < 0) {
            return 270;
        } else if (secondTouchX > 0 && secondTouchY == 0) {
            return 0;
        } else if (secondTouchX < 0 && secondTouchY == 0) {
            return 180;
        } else {
            return (int) AngleCalculator.calculateAngle((int) secondTouchX, (int) secondTouchY);
        }
    }

    /**
     * The layout type and both modes are always reset here and are not read from attributes. Only
     * the six drawables can come from XML.
     */
    private void setDefaultValues(AttributeSet attrs) {
        int buttonADrawableResourceId = R.drawable.action_button_a;
        int buttonBDrawableResourceId = R.drawable.action_button_b;
        int buttonXDrawableResourceId = R.drawable.action_button_x;
        int buttonYDrawableResourceId = R.drawable.action_button_y;
        int buttonZDrawableResourceId = R.drawable.action_button_z;
        int buttonCDrawableResourceId = R.drawable.action_button_c;
        layoutType = ActionButtonLayoutType.FOUR_BUTTONS;
        invertY = false;
        primaryMode = true;
        if(attrs != null) {
            // A missing attribute keeps the built-in drawable.
            buttonADrawableResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "buttonADrawableResourceId", buttonADrawableResourceId);
            buttonBDrawableResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "buttonBDrawableResourceId", buttonBDrawableResourceId);
            buttonXDrawableResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "buttonXDrawableResourceId", buttonXDrawableResourceId);
            buttonYDrawableResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "buttonYDrawableResourceId", buttonYDrawableResourceId);
            buttonZDrawableResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "buttonZDrawableResourceId", buttonZDrawableResourceId);
            buttonCDrawableResourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "buttonCDrawableResourceId", buttonCDrawableResourceId);
        }
        // Fixed order A, B, X, Y, Z, C, which matches button indices 0 to 5.
        buttonResources.addAll(Arrays.asList(buttonADrawableResourceId, buttonBDrawableResourceId, buttonXDrawableResourceId
                , buttonYDrawableResourceId, buttonZDrawableResourceId, buttonCDrawableResourceId));
    }

    /**
     * Reads pointer index 0. For example, with a centre of (100,100), a touch at (150,40) gives an
     * X of 50 and a Y of -60, which becomes 60 (above) unless invertY is set.
     */
    private void setMainTouchCoordinates(MotionEvent event) {
        mainTouchX = event.getX() - centerX;
        mainTouchY = event.getY() - centerY;

        mainTouchY = invertY ? mainTouchY : mainTouchY * -1;
    }

    /**
     * Use this after setLayoutType. The new type only takes effect when the buttons are recreated,
     * and the old children are removed first so that none are duplicated.
     */
    public void rebuild() {
        removeAllViews();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        layoutButtons();
        invalidate();
    }

    /**
     * Only stores the values. Call rebuild to apply a new layout.
     */
    public void setLayoutType(ActionButtonLayoutType newLayout, boolean primary) {
        layoutType = newLayout;
        primaryMode = primary;
    }

    public void setButtonListener(ActionButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after the children are placed, on every layout pass, so centre, dead zone and bounds
     * follow size changes.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        centerX = viewSize / 2;
        centerY = viewSize / 2;
        deadZone = (int)(viewSize / 100.0) * 10;
        bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Always returns true, so this view keeps receiving the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Pointer-down and pointer-up events for a third or later finger are consumed and ignored.
        if ((pointerIndex > 1) && (event.getPointerCount() >= 3)) {
            return true;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if(primaryMode) {
                    handleMainTouch(event);
                } else {
                    handleMainTouchBounds(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if(primaryMode) {
                    if (pointerIndex == 0) {
                        handleMainTouch(event);
                    } else if (pointerIndex == 1) {
                        handleSecondTouch(event, pointerIndex);
                    }
                } else {
                    if (pointerIndex == 0) {
                        handleMainTouchBounds(event);
                    } else if (pointerIndex == 1) {
                        handleSecondTouchBounds(event, pointerIndex);
                    }
                }
                break;
            // Move events carry no pointer index, so this only tracks pointer 0. Pointer 1's
            // button changes only on its own pointer-down.
            case MotionEvent.ACTION_MOVE:
                if (pointerIndex == 0) {
                    // With one finger left and secondPressed set, the remaining finger was pointer
                    // 1. Its moves are skipped so they are not taken as main-touch input.
                    if (event.getPointerCount() > 1 || secondPressed == null) {
                        if (primaryMode) {
                            handleMainTouch(event);
                        } else {
                            handleMainTouchBounds(event);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When pointer 0 lifts and holds nothing, the second button is released instead.
                if (pointerIndex == 1) {
                    clearSecondButton();
                } else if(pointerIndex == 0) {
                    if(mainPressed != null) {
                        clearMainButton();
                    } else {
                        clearSecondButton();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                releaseAllButtons();
                break;
            case MotionEvent.ACTION_CANCEL:
                releaseAllButtons();
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                break;
        }
        return true;
    }
}
