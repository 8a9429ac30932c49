package profile;

import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The built-in layouts: the controls of each built-in gamepad profile, and of each template the
 * editor starts a new profile from. Keys are the names the profile lists show.
 */
public final class ProfileStore {

    private static final Map<String, List<GamepadComponentType>> PROFILES = new HashMap<>();
    private static final Map<String, List<GamepadComponentType>> TEMPLATES = new HashMap<>();

    private ProfileStore() {
    }

    /** The controls of a built-in gamepad profile, placed by the gamepad's placeholders. */
    public static List<GamepadComponentType> getComponentTypes(String profileName) {
        List<GamepadComponentType> types = PROFILES.get(profileName);
        return types == null ? Collections.emptyList() : new ArrayList<>(types);
    }

    /** The controls of an editor template. */
    public static List<GamepadComponentType> getTemplateComponents(String templateName) {
        List<GamepadComponentType> types = TEMPLATES.get(templateName);
        return types == null ? Collections.emptyList() : new ArrayList<>(types);
    }
}
