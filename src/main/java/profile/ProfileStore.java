/*
 * Holds two fixed tables that map a layout name to its list of control types: one for built-in
 * gamepad profiles and one for editor templates. Static initializers fill both maps once, when the
 * class loads, and nothing in the class changes them afterward. A lookup returns a fresh ArrayList
 * copy of the stored list. An unknown name yields an empty immutable list rather than null.
 */
package profile;

import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The built-in layouts: the controls of each built-in gamepad profile, and of each template the
 * editor starts a new profile from. Keys are the names the profile lists show.
 */
public final class ProfileStore {

    /**
     * The lists come from Arrays.asList, so they are fixed-size; that is why every lookup copies
     * them before handing them out.
     */
    private static final Map<String, List<GamepadComponentType>> PROFILES = new HashMap<>();
    /**
     * Lookups are exact and case-sensitive, since HashMap compares String keys with equals.
     */
    private static final Map<String, List<GamepadComponentType>> TEMPLATES = new HashMap<>();

    private ProfileStore() {
    }

    // The built-in gamepad profiles under the names the profile chooser shows (strings_gamepad.xml:
    // menu_*_p, menu_unlock_*). None has volume buttons: activity_gamepad has no place for them.
    static {
        // Ten controls: both joysticks, the POV, four action buttons, start, menu, and both
        // triggers and both shoulders.
        PROFILES.put("Game controller", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.JOYSTICK_SECOND, GamepadComponentType.POV,
                GamepadComponentType.ACTION_BUTTONS_FOUR, GamepadComponentType.START_BUTTON,
                GamepadComponentType.MENU_BUTTON, GamepadComponentType.TRIGGER_BUTTON_LEFT,
                GamepadComponentType.TRIGGER_BUTTON_RIGHT, GamepadComponentType.SHOULDER_BUTTON_LEFT,
                GamepadComponentType.SHOULDER_BUTTON_RIGHT));
        // Has no joystick: the POV, two action buttons, start and menu.
        PROFILES.put("Dance pad", Arrays.asList(GamepadComponentType.POV,
                GamepadComponentType.ACTION_BUTTONS_TWO, GamepadComponentType.START_BUTTON,
                GamepadComponentType.MENU_BUTTON));
        // Smallest profile, with two controls: one joystick and two action buttons, and no start
        // or menu.
        PROFILES.put("Mouse", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.ACTION_BUTTONS_TWO));
        // Same as Dance pad, but with six action buttons in place of two.
        PROFILES.put("Keyboard", Arrays.asList(GamepadComponentType.POV,
                GamepadComponentType.ACTION_BUTTONS_SIX, GamepadComponentType.START_BUTTON,
                GamepadComponentType.MENU_BUTTON));
        // Six action buttons, two shoulders, two triggers, start and menu add up to the twelve of
        // the name; the POV comes on top.
        PROFILES.put("12 buttons", Arrays.asList(GamepadComponentType.POV,
                GamepadComponentType.ACTION_BUTTONS_SIX, GamepadComponentType.SHOULDER_BUTTON_LEFT,
                GamepadComponentType.SHOULDER_BUTTON_RIGHT, GamepadComponentType.TRIGGER_BUTTON_LEFT,
                GamepadComponentType.TRIGGER_BUTTON_RIGHT, GamepadComponentType.START_BUTTON,
                GamepadComponentType.MENU_BUTTON));
        // Differs from Game controller only in having six action buttons instead of four.
        PROFILES.put("Pro controller", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.JOYSTICK_SECOND, GamepadComponentType.POV,
                GamepadComponentType.ACTION_BUTTONS_SIX, GamepadComponentType.START_BUTTON,
                GamepadComponentType.MENU_BUTTON, GamepadComponentType.TRIGGER_BUTTON_LEFT,
                GamepadComponentType.TRIGGER_BUTTON_RIGHT, GamepadComponentType.SHOULDER_BUTTON_LEFT,
                GamepadComponentType.SHOULDER_BUTTON_RIGHT));
        // Game controller without the POV, start and menu: seven controls.
        PROFILES.put("Action pack", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.JOYSTICK_SECOND, GamepadComponentType.ACTION_BUTTONS_FOUR,
                GamepadComponentType.TRIGGER_BUTTON_LEFT, GamepadComponentType.TRIGGER_BUTTON_RIGHT,
                GamepadComponentType.SHOULDER_BUTTON_LEFT, GamepadComponentType.SHOULDER_BUTTON_RIGHT));
    }

    /** The controls of a built-in gamepad profile, placed by the gamepad's placeholders. */
    public static List<GamepadComponentType> getComponentTypes(String profileName) {
        // A name that is not in the table gives the empty list instead of null, so callers can
        // iterate without checking.
        List<GamepadComponentType> types = PROFILES.get(profileName);
        // The copy can be edited without touching the shared table: getComponentTypes("Mouse")
        // returns a new two-element list on each call. The empty result for an unknown name is
        // immutable, so adding to it throws.
        return types == null ? Collections.emptyList() : new ArrayList<>(types);
    }

    // The editor's templates, keyed by the texts of their entries in the profile dialog
    // (strings profile_general ... xbox360_controller_right). The two Xbox 360 ones are
    // left_joy_full_template and right_joy_full_template: their d-pad takes the right-hand spot.
    // One action-button layout each, since those share one count in the dock.
    static {
        // Smallest template: one joystick, four action buttons, start and menu.
        TEMPLATES.put("Template: General", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.ACTION_BUTTONS_FOUR, GamepadComponentType.START_BUTTON,
                GamepadComponentType.MENU_BUTTON));
        // Nine controls: every type used in this table except the POV, with six action buttons.
        TEMPLATES.put("Template: Extended", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.JOYSTICK_SECOND, GamepadComponentType.ACTION_BUTTONS_SIX,
                GamepadComponentType.START_BUTTON, GamepadComponentType.MENU_BUTTON,
                GamepadComponentType.TRIGGER_BUTTON_LEFT, GamepadComponentType.TRIGGER_BUTTON_RIGHT,
                GamepadComponentType.SHOULDER_BUTTON_LEFT, GamepadComponentType.SHOULDER_BUTTON_RIGHT));
        // One joystick with the POV, two action buttons, start and menu; no triggers or shoulders.
        TEMPLATES.put("Template: Standard joystick", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.POV, GamepadComponentType.ACTION_BUTTONS_TWO,
                GamepadComponentType.START_BUTTON, GamepadComponentType.MENU_BUTTON));
        // The Mouse profile's controls plus both shoulder buttons.
        TEMPLATES.put("Template: Mouse", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.ACTION_BUTTONS_TWO, GamepadComponentType.SHOULDER_BUTTON_LEFT,
                GamepadComponentType.SHOULDER_BUTTON_RIGHT));
        // The same ten controls, in the same order, as the Game controller profile.
        TEMPLATES.put("Template: Xbox", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.JOYSTICK_SECOND, GamepadComponentType.POV,
                GamepadComponentType.ACTION_BUTTONS_FOUR, GamepadComponentType.START_BUTTON,
                GamepadComponentType.MENU_BUTTON, GamepadComponentType.TRIGGER_BUTTON_LEFT,
                GamepadComponentType.TRIGGER_BUTTON_RIGHT, GamepadComponentType.SHOULDER_BUTTON_LEFT,
                GamepadComponentType.SHOULDER_BUTTON_RIGHT));
        // Drops the second joystick from the Xbox list: nine controls.
        TEMPLATES.put("Template: Xbox 360 left", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.POV, GamepadComponentType.ACTION_BUTTONS_FOUR,
                GamepadComponentType.START_BUTTON, GamepadComponentType.MENU_BUTTON,
                GamepadComponentType.TRIGGER_BUTTON_LEFT, GamepadComponentType.TRIGGER_BUTTON_RIGHT,
                GamepadComponentType.SHOULDER_BUTTON_LEFT, GamepadComponentType.SHOULDER_BUTTON_RIGHT));
        // The same list as Template: Xbox; in this table the two differ only in their key.
        TEMPLATES.put("Template: Xbox 360 right", Arrays.asList(GamepadComponentType.JOYSTICK_MAIN,
                GamepadComponentType.JOYSTICK_SECOND, GamepadComponentType.POV,
                GamepadComponentType.ACTION_BUTTONS_FOUR, GamepadComponentType.START_BUTTON,
                GamepadComponentType.MENU_BUTTON, GamepadComponentType.TRIGGER_BUTTON_LEFT,
                GamepadComponentType.TRIGGER_BUTTON_RIGHT, GamepadComponentType.SHOULDER_BUTTON_LEFT,
                GamepadComponentType.SHOULDER_BUTTON_RIGHT));
    }

    /** The controls of an editor template. */
    public static List<GamepadComponentType> getTemplateComponents(String templateName) {
        // Same lookup as getComponentTypes, but against the template table, so a profile name such
        // as "Mouse" returns the empty list here; the template needs "Template: Mouse".
        List<GamepadComponentType> types = TEMPLATES.get(templateName);
        return types == null ? Collections.emptyList() : new ArrayList<>(types);
    }
}
