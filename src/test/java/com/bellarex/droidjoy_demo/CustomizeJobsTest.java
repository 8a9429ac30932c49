/*
 * Robolectric tests that drive the layout editor from Home's customize button through each of its
 * jobs. These are choosing or naming a profile, opening the dock and adding controls, selecting,
 * moving, resizing, removing, saving and deleting, leaving with unsaved changes, playing a saved
 * layout on the gamepad screen, and the editor's ad client. Every test first calls openEditor or
 * editNew, because those set the editor, surface and dockList fields that add, controls, entry,
 * bar and barButton read. Results are checked on the views and on what prefs has stored under the
 * profile's name.
 */
package com.bellarex.droidjoy_demo;

import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.ACTION_BUTTONS_SIX;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.ACTION_BUTTONS_TWO;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.JOYSTICK_MAIN;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.POV;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.SHOULDER_BUTTON_LEFT;
import static com.bellarex.droidjoy_demo.enumeration.GamepadComponentType.START_BUTTON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.component.JoystickView;
import com.bellarex.droidjoy_demo.customization.GridOverlayView;
import com.bellarex.droidjoy_demo.customization.ResizeHandlesComponent;
import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.model.GamepadComponentProfileModel;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import billing.TestPurchases;
import pcserver.PcServer;
import util.DisplayUtil;

/** Issue 5: the layout editor's jobs, each from MainActivity through Home's customize button. */
public class CustomizeJobsTest extends CustomizeBase {

    /**
     * Reads back what prefs holds for the profile; the tests treat an empty list as nothing having
     * been saved under that name.
     */
    private List<GamepadComponentProfileModel> stored(String name) {
        return prefs.loadProfilePreferences(name);
    }

    /** The name is refused with the message, which then goes. */
    private void refused(CreateProfileActivity dialog, String name, int message) {
        // name() clicks confirm, so a refused name must leave the dialog open with the message on
        // screen rather than finishing it.
        name(dialog, name);
        assertFalse(dialog.isFinishing());
        assertTrue(shows(dialog, text(message)));
        // After three seconds of idle time the message is expected to be gone, so the message is
        // timed and not left up for good.
        idleFor(3000);
        assertFalse(shows(dialog, text(message)));
    }

    @Test
    public void profileDialogOpensSavedProfilesTemplatesAndNewOnesAndRefusesBadNames() {
        // A stored profile with one POV control that the dialog must list after its templates; the
        // later checks expect it back at left 200 and width 120.
        prefs.createProfile("Kept");
        prefs.saveProfilePreferences("Kept", Collections.singletonList(
                new GamepadComponentProfileModel(200, 100, 120, 120, 130, 130, POV)));
        CreateProfileActivity dialog = openEditor();
        ListView list = dialog.findViewById(R.id.profileList);
        // Eight entries: the general template first and the stored profile last, so seven entries
        // come before any saved profile here.
        assertEquals(8, list.getCount());
        assertEquals(text(R.string.profile_general), list.getItemAtPosition(0));
        assertEquals("Kept", list.getItemAtPosition(7));

        dialog.findViewById(R.id.profileNew).performClick();
        // New swaps the list layout for the name layout; exactly one of the two is visible at a
        // time.
        assertTrue(isVisible(dialog, R.id.nameLayout) && !isVisible(dialog, R.id.listLayout));
        // An empty name is refused. "KEPT" differs from the stored "Kept" only in case, so the
        // duplicate check ignores case. "Sixteen letters!" is 16 characters, one more than the
        // rules test accepts.
        refused(dialog, "", R.string.invalid_profile_name);
        refused(dialog, "KEPT", R.string.profile_already_exists);
        refused(dialog, "Sixteen letters!", R.string.invalid_profile_name);
        // Cancel goes back to the list, where a template can still be picked.
        dialog.findViewById(R.id.profileCancel).performClick();
        assertTrue(isVisible(dialog, R.id.listLayout) && !isVisible(dialog, R.id.nameLayout));

        // Picking a template keeps the dialog open and changes its title to the create-profile
        // text, which then asks for a name.
        pick(dialog, text(R.string.profile_general));
        assertEquals(text(R.string.create_profile), ((TextView) dialog.findViewById(R.id.profileTitle)).getText().toString());
        name(dialog, "Mine");
        answer(dialog);
        // The general template gives four controls, and four are already stored under "Mine"
        // before any save button is pressed.
        assertEquals(4, controls().size());
        assertEquals(4, stored("Mine").size());
        assertTrue(shows(editor, String.format(text(R.string.set_as_editing_template), "Mine")));

        // Opening a stored profile needs no name; its single control comes back at its stored left
        // and width.
        dialog = openEditor();
        pick(dialog, "Kept");
        answer(dialog);
        assertEquals(1, controls().size());
        assertEquals(200, controls().get(0).getLeft());
        assertEquals(120, controls().get(0).getWidth());
        assertTrue(shows(editor, String.format(text(R.string.now_editing_template), "Kept")));

        // editNew takes the New path, so the surface starts empty, the name is registered and the
        // dock box is shown.
        editNew("Blank");
        assertTrue(controls().isEmpty());
        assertTrue(prefs.profileNameModel.getProfileNameList().contains("Blank"));
        assertTrue(((View) dockList.getParent()).isShown());

        // Backing out of the dialog and handing its result to the editor finishes the editor as
        // well, since there is no profile to edit.
        dialog = openEditor();
        dialog.onBackPressed();
        returnResult(dialog, editor);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void dockOpensAndClosesAndAddsEachControlWhileItsCountLasts() {
        editNew("Dock");
        View box = (View) dockList.getParent();
        // The dock's only ImageButton toggles the list's box; one second of idle time is given
        // after each click before its visibility is read.
        View handle = find(editor.findViewById(R.id.dock_panel), ImageButton.class);
        handle.performClick();
        idleFor(1000);
        assertEquals(View.GONE, box.getVisibility());
        handle.performClick();
        idleFor(1000);
        assertEquals(View.VISIBLE, box.getVisibility());

        // The joystick takes the size of the dpad_container's layout params. Its dock entry then
        // reports 0 left and keeps the inner-stick image as its resource.
        ResizeHandlesComponent stick = add(JOYSTICK_MAIN);
        View reference = editor.findViewById(R.id.dpad_container);
        assertEquals(reference.getLayoutParams().width, stick.getWidth());
        assertEquals(reference.getLayoutParams().height, stick.getHeight());
        assertEquals(0, entry(JOYSTICK_MAIN).getComponentAvailability());
        assertEquals(R.drawable.joy_main_inner, entry(JOYSTICK_MAIN).getResourceId());
        // The first dock row is built fresh through the adapter; its count text reads "0 x".
        View row = dockList.getAdapter().getView(0, null, dockList);
        assertEquals("0 x", ((TextView) row.findViewById(R.id.component_count)).getText().toString());

        // One two-button action layout zeroes every ACTION_BUTTONS entry, so all action layouts
        // share one count.
        assertNotNull(add(ACTION_BUTTONS_TWO));
        for (GamepadComponentType type : GamepadComponentType.values()) {
            if (type.name().startsWith("ACTION_BUTTONS")) {
                assertEquals(0, entry(type).getComponentAvailability());
            }
        }
        // add returns null when the surface gains no child. Neither a six-button layout nor a
        // second joystick is placed once its count is 0, so exactly two controls remain.
        assertNull(add(ACTION_BUTTONS_SIX));
        assertNull(add(JOYSTICK_MAIN));
        assertEquals(2, controls().size());
    }

    /** A finger on the selected control's middle moves it: same size, new place. */
    private static void movesFromItsMiddle(View control) {
        // Bounds before the slide, shifted by the same (60, 40) the finger moved: the size must
        // not change and the place must follow exactly.
        Rect at = new Rect(control.getLeft(), control.getTop(), control.getRight(), control.getBottom());
        slide(control, 60, 40);
        at.offset(60, 40);
        assertEquals(at, new Rect(control.getLeft(), control.getTop(), control.getRight(), control.getBottom()));
    }

    /** On a small screen (shoulder and volume buttons at their smallest), as on others. */
    @Test
    @Config(qualifiers = "w640dp-h350dp-land")
    public void tappedControlShowsHandlesMovesResizesAndTakesTheCollisionColour() {
        editNew("Move");
        ResizeHandlesComponent stick = add(JOYSTICK_MAIN);
        ResizeHandlesComponent shoulder = add(SHOULDER_BUTTON_LEFT);
        // drag puts the centre at (300, 200). For the 130-pixel stick that is left 300 - 65 = 235
        // and top 200 - 65 = 135.
        drag(stick, 300, 200);
        assertTrue(byImage(stick, R.drawable.handle_top_left).isShown());
        // While a control is selected, the bar shows the remove button and not save.
        assertTrue(barButton(REMOVE).isShown() && !barButton(SAVE).isShown());
        assertEquals(235, stick.getLeft());
        assertEquals(135, stick.getTop());

        // A 30-pixel pull on the bottom-right corner takes the stick from 130 to 160 in both
        // directions, so its sides stay equal.
        pull(stick, R.drawable.handle_bottom_right, 30);
        assertEquals(160, stick.getWidth());
        assertEquals(160, stick.getHeight());
        // a handle drag that ends in a cancel (a parent took the touch) ends the resize as well
        View corner = byImage(stick, R.drawable.handle_bottom_right);
        // A down followed by a cancel, with no up, must still leave the control out of the editing
        // state.
        corner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        corner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertFalse(stick.isEditing());
        // The shoulder button resizes from its side handle. The width grows by the 20-pixel pull
        // over its initial size and the height stays as it was.
        int height = shoulder.getHeight();
        shoulder.performClick();
        assertTrue(byImage(shoulder, R.drawable.handle_center_right).isShown());
        movesFromItsMiddle(shoulder);
        pull(shoulder, R.drawable.handle_center_right, 20);
        assertEquals(shoulder.getInitialSize().x + 20, shoulder.getWidth());
        assertEquals(height, shoulder.getHeight());

        int collision = ContextCompat.getColor(editor, R.color.custom_component_collision);
        // Centring the shoulder on the stick at (300, 200) paints the stick with the collision
        // colour. Done is made INVISIBLE, not GONE, while they overlap.
        drag(shoulder, 300, 200);
        assertEquals(collision, ((ColorDrawable) stick.getBackground()).getColor());
        assertEquals(View.INVISIBLE, barButton(DONE).getVisibility());
        // Moving the shoulder away to (100, 20) clears the colour and brings done back.
        drag(shoulder, 100, 20);
        assertNotEquals(collision, ((ColorDrawable) stick.getBackground()).getColor());
        assertEquals(View.VISIBLE, barButton(DONE).getVisibility());

        // The start button is also moved from its middle and grown by 20 from its corner like the
        // others.
        ResizeHandlesComponent start = add(START_BUTTON);
        start.performClick();
        movesFromItsMiddle(start);
        int width = start.getWidth();
        pull(start, R.drawable.handle_bottom_right, 20);
        assertEquals(width + 20, start.getWidth());
    }

    @Test
    @Config(qualifiers = "w640dp-h380dp-land")
    public void gridToggleSnapsMovesAndResizesToTheDrawnGrid() {
        editNew("Grid");
        GridOverlayView grid = editor.findViewById(R.id.grid_overlay);
        // The grid's cell width drives every expected place and size below.
        int cell = grid.getGridCellWidth();
        assertTrue(grid.isShown());
        assertEquals(surface.getWidth(), grid.getWidth());
        Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));
        grid.draw(canvas);
        // 16 columns and 9 rows of square 40 px cells on 640 x 380: the inner lines
        assertEquals(15 + 8, shadowOf(canvas).getLinePaintHistoryCount());
        // The first line drawn is the first inner vertical line, at x = one cell.
        assertEquals(cell, shadowOf(canvas).getDrawnLine(0).startX, 0);

        ResizeHandlesComponent stick = add(JOYSTICK_MAIN);
        stick.performClick();
        ToggleButton toggle = find(editor.findViewById(R.id.edit_bar), ToggleButton.class);
        toggle.performClick();
        assertEquals(text(R.string.grid_checked_text), toggle.getText().toString());
        // Without the grid the left and top would be 3.5 and 2 cells plus 1 pixel, since the
        // centre sits 65 pixels past them. With 40-pixel cells, left 140 snaps down to 120 and top
        // 81 snaps down to 80, so snapping rounds down even past half a cell.
        drag(stick, 3 * cell + 65 + cell / 2, 2 * cell + 65 + 1);
        assertEquals(3 * cell, stick.getLeft());
        assertEquals(2 * cell, stick.getTop());
        assertEquals(stick.getTop(), shadowOf(canvas).getDrawnLine(15 + 1).startY, 0);
        // A one-and-a-half-cell pull grows the width by one whole cell. With 40-pixel cells that
        // is 130 + 40 = 170, not 190.
        pull(stick, R.drawable.handle_bottom_right, cell + cell / 2);
        assertEquals(130 + cell, stick.getWidth());
    }

    @Test
    public void removedControlGoesBackToTheDockAndDoneEndsEditing() {
        editNew("Remove");
        ResizeHandlesComponent stick = add(JOYSTICK_MAIN);
        stick.performClick();
        // Remove asks first; only the positive answer takes the stick off the surface, which puts
        // its dock count back to 1. Then save is shown and the dock returns.
        bar(REMOVE);
        assertEquals(text(R.string.remove_component_dialog_message), shadowOf(latestDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertNull(stick.getParent());
        assertEquals(1, entry(JOYSTICK_MAIN).getComponentAvailability());
        assertTrue(barButton(SAVE).isShown() && editor.findViewById(R.id.dock_panel).isShown());

        ResizeHandlesComponent pad = add(POV);
        // Selecting a control hides the dock; done then hides the handles and brings back delete
        // and the dock.
        pad.performClick();
        assertFalse(editor.findViewById(R.id.dock_panel).isShown());
        bar(DONE);
        assertFalse(byImage(pad, R.drawable.handle_top_left).isShown());
        assertTrue(barButton(DELETE).isShown() && editor.findViewById(R.id.dock_panel).isShown());
    }

    @Test
    public void saveRefusesOverlapsAndStoresChangesEvenAResizeAlone() {
        editNew("Save");
        // Both controls are added without a move, and they overlap. Save then shows the overlap
        // message and stores nothing.
        add(JOYSTICK_MAIN);
        ResizeHandlesComponent pad = add(POV);
        bar(SAVE);
        assertTrue(shows(editor, text(R.string.intersect_message)));
        assertTrue(stored("Save").isEmpty());

        // The pad centred at x 400 has left 400 - 65 = 335. It is stored second, in the order the
        // controls were added.
        drag(pad, 400, 200);
        bar(DONE);
        bar(SAVE);
        assertTrue(shows(editor, String.format(text(R.string.save_profile_message), "Save")));
        assertEquals(335, stored("Save").get(1).getMarginLeft());

        pad.performClick();
        // A resize with no move is stored too: the 130-pixel pad saved after a 20-pixel pull has
        // width 150.
        pull(pad, R.drawable.handle_bottom_right, 20);
        bar(DONE);
        bar(SAVE);
        assertEquals(150, stored("Save").get(1).getWidth());
    }

    @Test
    public void deletedProfileLeavesAnEmptySurfaceAndTheDialogOpensAgain() {
        editNew("Gone");
        add(JOYSTICK_MAIN);
        // Save first, so there is a stored profile for delete to remove.
        bar(SAVE);
        bar(DELETE);
        assertEquals(text(R.string.delete_profile_message), shadowOf(latestDialog()).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs.profileNameModel.getProfileNameList().contains("Gone"));
        assertTrue(stored("Gone").isEmpty());
        assertTrue(controls().isEmpty());
        assertEquals(1, entry(JOYSTICK_MAIN).getComponentAvailability());
        // After the delete, the editor starts the profile dialog again.
        startNext(editor, CreateProfileActivity.class);
    }

    @Test
    public void backAsksBeforeLeavingUnsavedChanges() {
        editNew("Back");
        add(JOYSTICK_MAIN);
        // A control added and not saved makes back ask first. The negative answer stays in the
        // editor; the positive one leaves without storing anything.
        editor.onBackPressed();
        assertEquals(text(R.string.unsaved_changes_message), shadowOf(latestDialog()).getMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        assertTrue(stored("Back").isEmpty());
    }

    @Test
    public void profileSavedHereIsOfferedByTheGamepadAndPlayedAtItsPlaceAndSize() throws Exception {
        editNew("Pad");
        ResizeHandlesComponent stick = add(JOYSTICK_MAIN);
        // Centre (200, 150) gives left 135 and top 85 for the 130-pixel stick, and the pull makes
        // it 150 wide. The gamepad must show it at exactly that place and size.
        drag(stick, 200, 150);
        pull(stick, R.drawable.handle_bottom_right, 20);
        bar(DONE);
        bar(SAVE);
        // The layouts purchase is paid before the gamepad is opened.
        TestPurchases.pay(editor, DisplayUtil.SKU_LAYOUTS);

        PcServer server = startServer("Desk", null);
        prefs.connectModel.setAutoConnect(true);
        HomeActivity home = home();
        // Auto-connect to the started server is given up to eight seconds before the gamepad
        // button is used.
        assertTrue(idleUntil(() -> connectedAtHome(home), 8000));
        home.findViewById(R.id.gamepadButton).performClick();
        GamepadActivity gamepad = startNext(home, GamepadActivity.class);
        idleFor(100);
        ChooseProfileActivity chooser = startNext(gamepad, ChooseProfileActivity.class);
        ListView list = chooser.findViewById(R.id.create_detailed_profile_list);
        // The chooser lists the new profile last; picking it and returning the result loads it
        // into the gamepad screen.
        assertEquals("Pad", list.getItemAtPosition(list.getCount() - 1));
        list.performItemClick(null, list.getCount() - 1, 0);
        returnResult(chooser, gamepad);
        idleFor(100);

        JoystickView played = find(gamepad.findViewById(R.id.gamepad_layout), JoystickView.class);
        assertEquals(135, played.getLeft());
        assertEquals(85, played.getTop());
        assertEquals(150, played.getWidth());
        assertEquals(150, played.getHeight());
        // Down, move and up at (140, 75) in the stick's own coordinates. The server must then have
        // received a stick line and the stick's release line.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            played.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 140, 75, 0));
        }
        idleFor(300);
        assertTrue(server.awaitLine("stick-release l", 2000));
        assertTrue(server.lines().stream().anyMatch(line -> line.startsWith("stick l ")));
    }

    @Test
    public void freeEditorShowsAnInterstitialAfterTheProfileChoiceAndPremiumNone() throws Exception {
        CreateProfileActivity dialog = openEditor();
        // Right after the editor opens, before a profile is chosen, the ad client is already
        // there.
        Object loaded = field(editor, "billingClient");
        assertNotNull(loaded);
        dialog.findViewById(R.id.profileNew).performClick();
        name(dialog, "Ads");
        answer(dialog);
        Object next = field(editor, "billingClient");
        assertNotNull(next);
        // After a profile is chosen the field holds a different object, so a new client was
        // loaded.
        assertNotSame(loaded, next);

        // With the ad-free purchase paid, an editor opened afterwards has no client at all.
        TestPurchases.pay(editor, DisplayUtil.SKU_AD_FREE);
        editNew("NoAds");
        assertNull(field(editor, "billingClient"));
    }

    /** The editor's ad client: loaded, shown once a profile is chosen, then loaded anew. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        // setAccessible lets a private field be read.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
