package com.bellarex.droidjoy_demo;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.bellarex.droidjoy_demo.customization.DockPanel;
import com.bellarex.droidjoy_demo.customization.DragSurfaceLayout;
import com.bellarex.droidjoy_demo.customization.ResizeHandlesComponent;
import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;
import com.bellarex.droidjoy_demo.model.GamepadComponentModel;

import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The layout editor as Home's customize button opens it, on a landscape screen with room. */
@Config(qualifiers = "w640dp-h360dp-land")
public abstract class CustomizeBase extends ConnectBase {

    // The edit bar's buttons by their images (the image names do not tell the actions).
    static final int REMOVE = R.drawable.btn_menu, DONE = R.drawable.btn_icn_difference,
            DELETE = R.drawable.btn_ok, SAVE = R.drawable.btn_no;

    protected CustomizeActivity editor;
    protected DragSurfaceLayout surface;
    protected ListView dockList;

    /** Home's customize button: the editor, which opens its profile dialog after the first layout. */
    protected CreateProfileActivity openEditor() {
        HomeActivity home = home();
        home.findViewById(R.id.customizeButton).performClick();
        editor = startNext(home, CustomizeActivity.class);
        idleFor(100);
        surface = editor.findViewById(R.id.drag_surface);
        dockList = find(editor.findViewById(R.id.dock_panel), ListView.class);
        return startNext(editor, CreateProfileActivity.class);
    }

    /** The name screen: types the name and confirms. */
    protected static void name(CreateProfileActivity dialog, String name) {
        ((EditText) dialog.findViewById(R.id.profileName)).setText(name);
        dialog.findViewById(R.id.profileConfirm).performClick();
    }

    /** Picks the entry of the list shown by the profile dialog. */
    protected static void pick(CreateProfileActivity dialog, String entry) {
        ListView list = dialog.findViewById(R.id.profileList);
        for (int k = 0; k < list.getCount(); k++) {
            if (entry.equals(list.getItemAtPosition(k))) {
                list.performItemClick(null, k, k);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    /** Hands the dialog's answer to the editor. */
    protected void answer(CreateProfileActivity dialog) {
        returnResult(dialog, editor);
        idleFor(100);
    }

    /** A new empty profile of that name, open in the editor. */
    protected void editNew(String name) {
        CreateProfileActivity dialog = openEditor();
        dialog.findViewById(R.id.profileNew).performClick();
        name(dialog, name);
        answer(dialog);
    }

    private int position(GamepadComponentType type) {
        for (int k = 0; k < dockList.getCount(); k++) {
            if (entry(k).getComponentType() == type) {
                return k;
            }
        }
        throw new AssertionError("no dock entry " + type);
    }

    protected GamepadComponentModel entry(int position) {
        return (GamepadComponentModel) dockList.getItemAtPosition(position);
    }

    protected GamepadComponentModel entry(GamepadComponentType type) {
        return entry(position(type));
    }

    /** Opens the dock if shut and long-presses the type's entry: the control placed, or null. */
    protected ResizeHandlesComponent add(GamepadComponentType type) {
        View box = (View) dockList.getParent();
        if (!box.isShown()) {
            find(editor.findViewById(R.id.dock_panel), ImageButton.class).performClick();
            idleFor(1000);
        }
        int count = surface.getChildCount();
        dockList.getOnItemLongClickListener().onItemLongClick(dockList, null, position(type), 0);
        View added = surface.getChildCount() > count ? surface.getChildAt(surface.getChildCount() - 1) : null;
        idleFor(100);
        return (ResizeHandlesComponent) added;
    }

    protected List<ResizeHandlesComponent> controls() {
        List<ResizeHandlesComponent> controls = new ArrayList<>();
        for (int k = 0; k < surface.getChildCount(); k++) {
            if (surface.getChildAt(k) instanceof ResizeHandlesComponent) {
                controls.add((ResizeHandlesComponent) surface.getChildAt(k));
            }
        }
        return controls;
    }

    /**
     * Taps the control and drags it so that its centre is at (x, y) of the surface; the second
     * move finds the overlaps at the new place, as the next move of a finger does.
     */
    protected static void drag(View control, int x, int y) {
        control.performClick();
        for (int move = 0; move < 2; move++) {
            int[] at = new int[2];
            control.getLocationOnScreen(at);
            control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x - at[0], y - at[1]));
            idleFor(100);
        }
    }

    /** A finger put down on the middle of the control, moved (dx, dy) and lifted. */
    protected static void slide(View control, int dx, int dy) {
        float x = control.getWidth() / 2f, y = control.getHeight() / 2f;
        control.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x + dx, y + dy));
        control.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x + dx, y + dy));
        idleFor(100);
    }

    /** Drags the control's handle with that image dx pixels sideways. */
    protected static void pull(View control, int handleImage, int dx) {
        View handle = byImage(control, handleImage);
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, dx, 0));
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_UP, dx, 0));
        idleFor(100);
    }

    /** Clicks the edit bar's button with that image. */
    protected void bar(int image) {
        byImage(editor.findViewById(R.id.edit_bar), image).performClick();
        idleFor(100);
    }

    protected View barButton(int image) {
        return byImage(editor.findViewById(R.id.edit_bar), image);
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The view whose background was made from the drawable. */
    protected static View byImage(View view, int drawable) {
        if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable) {
            return view;
        }
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
            View found = byImage(((ViewGroup) view).getChildAt(k), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
            T found = find(((ViewGroup) view).getChildAt(k), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
