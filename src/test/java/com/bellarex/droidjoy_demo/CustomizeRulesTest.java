/*
 * Robolectric tests of the editor's limits, reached through the same CustomizeBase helpers:
 * clamping and grid snapping of moves, scale and screen limits on resizes, and when controls count
 * as overlapping. They also cover the shared dock counts, stored profiles coming back or failing
 * to load, profile-name rules, template placement and the menu bars built in code. Sizes follow
 * the default 640 by 360 surface and 130-pixel joystick unless a test's qualifiers change them.
 */
package com.bellarex.droidjoy_demo;

import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.ACTION_BUTTONS_FOUR;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.JOYSTICK_MAIN;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.POV;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.SHOULDER_BUTTON_RIGHT;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.START_BUTTON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.bellarex.droidjoy_demo.customization.ResizeHandlesComponent;
import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.enumeration.IntentMsg;
import com.bellarex.droidjoy_demo.enumeration.ProfileType;
import com.bellarex.droidjoy_demo.gui.EditMenuComponent;
import com.bellarex.droidjoy_demo.gui.SaveMenuComponent;
import com.bellarex.droidjoy_demo.model.GamepadComponentProfileModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The editor's rules: moves, grid, resize limits, overlaps, dock counts, stored profiles, names. */
public class CustomizeRulesTest extends CustomizeBase {

    /**
     * Height is not checked here; the callers either assert it separately or use square controls.
     */
    private static void assertPlace(View control, int left, int top, int width) {
        assertEquals(left, control.getLeft());
        assertEquals(top, control.getTop());
        assertEquals(width, control.getWidth());
    }

    /**
     * The first control on the surface of that type, or null when there is none.
     */
    private ResizeHandlesComponent control(GamepadComponentType type) {
        for (ResizeHandlesComponent control : controls()) {
            if (control.getComponentType() == type) {
                return control;
            }
        }
        return null;
    }

    @Test
    public void movesStayOnTheSurfaceAndSnapDownToCellsExceptAtTheFarEdge() {
        editNew("Clamp");
        ResizeHandlesComponent stick = add(JOYSTICK_MAIN);
        // A centre off the surface on either side is clamped, so the 130-pixel stick stays whole
        // at 0,0 or at 640 - 130, 360 - 130.
        drag(stick, -50, -50);
        assertPlace(stick, 0, 0, 130);
        drag(stick, 5000, 5000);
        assertPlace(stick, 640 - 130, 360 - 130, 130);

        find(editor.findViewById(R.id.edit_bar), ToggleButton.class).performClick();
        // With the grid on, left 79 and top 41 both snap down to 40. At the far edge the clamped
        // 510, 230 stays as it is, even though it is not on a cell line.
        drag(stick, 65 + 79, 65 + 41);
        assertPlace(stick, 40, 40, 130);
        drag(stick, 5000, 5000);
        assertPlace(stick, 640 - 130, 360 - 130, 130);
    }

    @Test
    public void resizesKeepToTheScaleLimitsTheOppositeCornerAndTheScreen() {
        editNew("Limits");
        ResizeHandlesComponent shoulder = add(SHOULDER_BUTTON_RIGHT);
        ResizeHandlesComponent stick = add(JOYSTICK_MAIN);
        // The stick's left and top start at 200, 100. A 200-pixel pull is capped at (int)(130 ×
        // 1.45) = 188.
        drag(stick, 265, 165);
        pull(stick, R.drawable.handle_bottom_right, 200);
        assertPlace(stick, 200, 100, (int) (130 * 1.45f));
        assertEquals(stick.getWidth(), stick.getHeight());
        // Pulling the top-left corner inwards shrinks the stick to its minimum, (int)(130 × 0.75)
        // = 97. The bottom-right corner stays at 388, so left and top become 388 - 97 = 291.
        pull(stick, R.drawable.handle_top_left, 200);
        assertPlace(stick, 200 + 188 - 97, 100 + 188 - 97, (int) (130 * 0.75f));

        // The 97-pixel stick's half is 48, so its top-left lands at 500, 250. A 100-pixel pull
        // then stops at the surface's bottom, giving 360 - 250 = 110, with the width following the
        // height.
        drag(stick, 500 + 48, 250 + 48);
        pull(stick, R.drawable.handle_bottom_right, 100);
        assertPlace(stick, 500, 250, 360 - 250);

        int base = shoulder.getInitialSize().x, height = shoulder.getHeight();
        shoulder.performClick();
        // The shoulder button's side handles scale only its width, between 1.5 and 0.75 times the
        // initial width; its height does not change.
        pull(shoulder, R.drawable.handle_center_right, 500);
        assertEquals((int) (base * 1.5f), shoulder.getWidth());
        pull(shoulder, R.drawable.handle_center_left, 500);
        assertEquals((int) (base * 0.75f), shoulder.getWidth());
        assertEquals(height, shoulder.getHeight());
    }

    @Test
    public void overlapsCountBetweenControlsOnlyNotAtSharedEdgesNorWithTheEditBar() {
        editNew("Overlap");
        add(JOYSTICK_MAIN);
        ResizeHandlesComponent pad = add(POV);
        // Both controls are added at overlapping places.
        assertTrue(surface.hasIntersections());
        // The pad is centred so that its left is at 130 and touches the stick's right edge: a
        // shared edge is no overlap. One pixel further left, at 129, it overlaps.
        drag(pad, 130 + 65, 65);
        assertFalse(surface.hasIntersections());
        drag(pad, 129 + 65, 65);
        assertTrue(surface.hasIntersections());

        // At the right edge the pad overlaps nothing; the bar is anchored to the parent's left.
        drag(pad, 640 - 65, 200);
        assertFalse(surface.hasIntersections());
        RelativeLayout.LayoutParams bar = (RelativeLayout.LayoutParams) editor.findViewById(R.id.edit_bar).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, bar.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
    }

    @Test
    public void removingAnActionLayoutGivesTheSharedCountBackAndDeletingResetsAll() {
        editNew("Counts");
        add(JOYSTICK_MAIN);
        ResizeHandlesComponent four = add(ACTION_BUTTONS_FOUR);
        // Removing the four-button layout puts the one shared count back for every action layout,
        // while the joystick stays used. Deleting the profile then resets every dock entry to 1.
        four.performClick();
        bar(REMOVE);
        press(AlertDialog.BUTTON_POSITIVE);
        for (GamepadComponentType type : GamepadComponentType.values()) {
            if (type.name().startsWith("ACTION_BUTTONS")) {
                assertEquals(1, entry(type).getComponentAvailability());
            }
        }
        assertEquals(0, entry(JOYSTICK_MAIN).getComponentAvailability());

        bar(DELETE);
        press(AlertDialog.BUTTON_POSITIVE);
        for (int k = 0; k < dockList.getCount(); k++) {
            assertEquals(1, entry(k).getComponentAvailability());
        }
    }

    @Test
    public void storedProfileComesBackWithItsControlsAndAnUnreadableOneIsReported() {
        editNew("Trip");
        add(SHOULDER_BUTTON_RIGHT);
        ResizeHandlesComponent stick = add(JOYSTICK_MAIN);
        drag(stick, 265, 165);
        pull(stick, R.drawable.handle_bottom_right, 20);
        // Three controls are saved: the shoulder button, the stick grown to 150, and the start
        // button moved.
        drag(add(START_BUTTON), 450, 300);
        bar(DONE);
        bar(SAVE);
        List<GamepadComponentProfileModel> saved = prefs.loadProfilePreferences("Trip");
        assertEquals(3, saved.size());

        CreateProfileActivity dialog = openEditor();
        pick(dialog, "Trip");
        answer(dialog);
        for (GamepadComponentProfileModel model : saved) {
            ResizeHandlesComponent control = control(model.getGamepadComponentType());
            // Reopening the profile puts each control's on-screen bounds at its stored margins and
            // size. Each placed type's dock count reads 0.
            assertEquals(new Rect(model.getMarginLeft(), model.getMarginTop(), model.getMarginLeft() + model.getWidth(),
                    model.getMarginTop() + model.getHeight()), control.getBoundsOnScreen(true));
            assertEquals(0, entry(model.getGamepadComponentType()).getComponentAvailability());
        }
        assertEquals(150, control(JOYSTICK_MAIN).getWidth());
        // Nothing changed since the load, so back finishes without asking.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        prefs.createProfile("Broken");
        // The profile's stored value is replaced with a string that is not a complete list.
        // Opening it shows the unable-to-load dialog instead.
        app.getSharedPreferences("DROIDJOY_SETTINGS_V2", Context.MODE_PRIVATE).edit().putString("Broken", "[{").commit();
        dialog = openEditor();
        pick(dialog, "Broken");
        answer(dialog);
        assertEquals(text(R.string.unable_to_load_message), shadowOf(latestDialog()).getMessage());
    }

    @Test
    public void namesMayHaveFifteenLettersNotATemplatesTextAndCancelDropsThePickedTemplate() {
        CreateProfileActivity dialog = openEditor();
        pick(dialog, text(R.string.xbox_controller));
        // A case-changed version of a template entry's text counts as an existing name and is
        // refused.
        name(dialog, "tEMPLATE: xBOX");
        assertFalse(dialog.isFinishing());
        assertTrue(shows(dialog, text(R.string.profile_already_exists)));
        // Cancel and then New drop the template picked earlier: the result is a NEW profile with
        // an empty template name. A fifteen-character name is accepted.
        dialog.findViewById(R.id.profileCancel).performClick();
        dialog.findViewById(R.id.profileNew).performClick();
        name(dialog, "Fifteen letters");

        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals(ProfileType.NEW, result.getSerializableExtra(IntentMsg.PROFILE_TYPE.toString()));
        assertEquals("", result.getStringExtra(IntentMsg.TEMPLATE_NAME.toString()));
        answer(dialog);
        assertTrue(controls().isEmpty());
    }

    @Test
    public void templatesPlaceTheirPadAtTheirSpotAndTheFullJoystickOnesAtTheRightHandOne() {
        // The first template puts the POV control on the dpad spot and the second on the
        // dpad_right spot; each is checked by the spot's x, y and width.
        int[] spots = {R.id.dpad, R.id.dpad_right};
        int[] templates = {R.string.standardjoy_large_title, R.string.left_joy_full_template};
        for (int k = 0; k < 2; k++) {
            CreateProfileActivity dialog = openEditor();
            pick(dialog, text(templates[k]));
            name(dialog, "T" + k);
            answer(dialog);
            View spot = editor.findViewById(spots[k]);
            assertPlace(control(POV), (int) spot.getX(), (int) spot.getY(), spot.getWidth());
        }
    }

    /** The menu bars built in code show the given images and visibility; inflated without them they fail. */
    @Test
    public void menuBarsKeepTheImagesAndVisibilityTheyAreBuiltWith() {
        // The edit bar is built with three images and the save bar with two, both set visible. In
        // the edit bar, child 1 shows the second image and child 2 the first; in the save bar,
        // children 0 and 1 show the first and second images.
        EditMenuComponent edit = new EditMenuComponent(app, R.drawable.btn_ok, R.drawable.btn_no, R.drawable.btn_menu, true);
        SaveMenuComponent save = new SaveMenuComponent(app, R.drawable.btn_ok, R.drawable.btn_no, 0, true);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(R.drawable.btn_no, shadowOf(((ImageButton) edit.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_ok, shadowOf(((ImageButton) edit.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_ok, shadowOf(((ImageButton) save.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_no, shadowOf(((ImageButton) save.getChildAt(1)).getDrawable()).getCreatedFromResId());
        // Built from an empty attribute set, the edit bar throws Resources.NotFoundException.
        assertThrows(Resources.NotFoundException.class, () -> new EditMenuComponent(app, Robolectric.buildAttributeSet().build()));
    }
}
