/*
 * Keeps the app's settings in one private SharedPreferences file and mirrors them in public model
 * objects. The private constructor is reached only through getInstance, and it reads each group of
 * settings once into its model. Any key that has never been written gets its default. After that,
 * callers read and change the public models in memory and then call the matching save method,
 * which copies the model's current values back to the file with apply. Profile names are kept as a
 * JSON array under one key, and each profile's component list is stored as JSON under a key equal
 * to that profile's name, in the same file.
 */
package com.bellarex.droidjoy_demo.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.InputMode;
import com.bellarex.droidjoy_demo.enumeration.OrientationType;
import com.bellarex.droidjoy_demo.model.GamepadComponentProfileModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceManager {

    /**
     * Name of the SharedPreferences file that holds every key below and every profile's data.
     * Changing it starts from an empty file, so every reader falls back to its default.
     */
    private static final String DROIDJOY_SETTINGS = "DROIDJOY_SETTINGS_V2";
    //region #### Server Application Information ####
    private final String NEW_SERVER_VERSION_AVAILABLE = "NEW_SERVER_VERSION_AVAILABLE_V202";
    /**
     * Each key string is the on-disk name of one value. Renaming one leaves the old stored value
     * unread, and the matching reader returns its default instead.
     */
    private final String OPENED_FOR_THE_FIRST_TIME = "OPENED_FOR_THE_FIRST_TIME";
    private final String ACCEPTED_PRIVACY = "ACCEPTED_PRIVACY";
    /**
     * Stored as an int and changed only through setOpeningCounter, which keeps the model and the
     * file in step.
     */
    private final String OPENED_COUNTER = "OPENED_COUNTER";
    //endregion

    //region #### Connection Keys ####
    private final String CONNECTION_AUTO_CONNECT = "CONNECTION_AUTO_CONNECT";
    /**
     * Ports are stored as ints, so they must be read with getInt and written with putInt.
     * SharedPreferences throws ClassCastException when a key is read as a different type than it
     * was stored as.
     */
    private final String CONNECTION_CONNECT_PORT = "CONNECTION_CONNECT_PORT";
    private final String CONNECTION_BROADCAST_PORT = "CONNECTION_BROADCAST_PORT";
    /**
     * Holds the ConnectionType constant's string form, which the reader parses back with valueOf.
     */
    private final String CONNECTION_TYPE = "CONNECTION_TYPE";
    //endregion
    private final String PROFILE_NAMES = "PROFILE_NAMES";

    //region #### Touch Keys ####
    private final String TOUCH_TOUCH_DRAG_MODE = "TOUCH_TOUCH_DRAG_MODE";
    /**
     * Read and written together with the drag mode key by the touch reader and
     * saveTouchPreferences.
     */
    private final String TOGGLE_TOUCH_MODE = "TOGGLE_TOUCH_MODE";
    //endregion

    //region #### Orientation Keys #####
    private final String ORIENTATION_TYPE = "ORIENTATION_TYPE";
    //endregion

    //region #### Main Analog Stick Keys ####
    private final String ANALOG_MAIN_INPUT_MODE = "ANALOG_MAIN_INPUT_MODE";
    private final String ANALOG_MAIN_AUTO_RETURN = "ANALOG_MAIN_AUTO_RETURN";
    private final String ANALOG_MAIN_X_INVERTED = "ANALOG_MAIN_X_INVERTED";
    private final String ANALOG_MAIN_Y_INVERTED = "ANALOG_MAIN_Y_INVERTED";
    private final String ANALOG_MAIN_PROCESS_TOUCH_X = "ANALOG_MAIN_PROCESS_TOUCH_X";
    private final String ANALOG_MAIN_PROCESS_TOUCH_Y = "ANALOG_MAIN_PROCESS_TOUCH_Y";
    private final String ANALOG_MAIN_PROCESS_ACCEL_X = "ANALOG_MAIN_PROCESS_ACCEL_X";
    private final String ANALOG_MAIN_PROCESS_ACCEL_Y = "ANALOG_MAIN_PROCESS_ACCEL_Y";
    /**
     * Sensitivity and low pass are ints while the threshold is a float. The put calls in the save
     * methods must keep matching the getters in the readers.
     */
    private final String ANALOG_MAIN_ACCEL_SENSITIVITY = "ANALOG_MAIN_ACCEL_SENSITIVITY";
    private final String ANALOG_MAIN_ACCEL_THRESHOLD = "ANALOG_MAIN_ACCEL_THRESHOLD";
    private final String ANALOG_MAIN_LOW_PASS = "ANALOG_MAIN_LOW_PASS";
    private final String ANALOG_MAIN_VIBRATE = "ANALOG_MAIN_VIBRATE";
    private final String ANALOG_MAIN_SLOWLY_RETURN_TO_CENTER = "ANALOG_MAIN_SLOWLY_RETURN_TO_CENTER";
    private final String ANALOG_MAIN_HIGH_ACCURACY = "ANALOG_MAIN_HIGH_ACCURACY";
    //endregion

    //region #### Second Analog Stick Keys ####
    private final String ANALOG_SECOND_INPUT_MODE = "ANALOG_SECOND_INPUT_MODE";
    /**
     * The second stick keys mirror the main stick keys one for one, so the two sticks are stored
     * independently.
     */
    private final String ANALOG_SECOND_AUTO_RETURN = "ANALOG_SECOND_AUTO_RETURN";
    private final String ANALOG_SECOND_X_INVERTED = "ANALOG_SECOND_X_INVERTED";
    private final String ANALOG_SECOND_Y_INVERTED = "ANALOG_SECOND_Y_INVERTED";
    private final String ANALOG_SECOND_PROCESS_TOUCH_X = "ANALOG_SECOND_PROCESS_TOUCH_X";
    private final String ANALOG_SECOND_PROCESS_TOUCH_Y = "ANALOG_SECOND_PROCESS_TOUCH_Y";
    private final String ANALOG_SECOND_PROCESS_ACCEL_X = "ANALOG_SECOND_PROCESS_ACCEL_X";
    private final String ANALOG_SECOND_PROCESS_ACCEL_Y = "ANALOG_SECOND_PROCESS_ACCEL_Y";
    private final String ANALOG_SECOND_ACCEL_SENSITIVITY = "ANALOG_SECOND_ACCEL_SENSITIVITY";
    private final String ANALOG_SECOND_ACCEL_THRESHOLD = "ANALOG_SECOND_ACCEL_THRESHOLD";
    private final String ANALOG_SECOND_LOW_PASS = "ANALOG_SECOND_LOW_PASS";
    private final String ANALOG_SECOND_VIBRATE = "ANALOG_SECOND_VIBRATE";
    private final String ANALOG_SECOND_SLOWLY_RETURN_TO_CENTER = "ANALOG_SECOND_SLOWLY_RETURN_TO_CENTER";
    private final String ANALOG_SECOND_HIGH_ACCURACY = "ANALOG_SECOND_HIGH_ACCURACY";
    //endregion

    //region #### Digital Pad Keys ####
    private final String DIGITAL_VIBRATE_ON_DOWN = "DIGITAL_VIBRATE_ON_DOWN";
    private final String DIGITAL_VIBRATE_ON_UP = "DIGITAL_VIBRATE_ON_UP";
    private final String DIGITAL_EIGHT_DIRECTIONS = "DIGITAL_EIGHT_DIRECTIONS";
    /**
     * Stored as a boolean and exposed through the model's touch optimization getter and setter.
     */
    private final String DIGITAL_TOUCH_ALGORITHM = "DIGITAL_TOUCH_ALGORITHM";
    //endregion

    //region #### Action Button Keys ####
    private final String ACTION_BUTTON_VIBRATE_ON_DOWN = "ACTION_BUTTON_VIBRATE_ON_DOWN";
    private final String ACTION_BUTTON_VIBRATE_ON_UP = "ACTION_BUTTON_VIBRATE_ON_UP";
    private final String ACTION_BUTTON_TOUCH_ALGORITHM = "ACTION_BUTTON_TOUCH_ALGORITHM";
    //endregion

    //region #### Menu Button Keys ###
    private final String MENU_BUTTON_VIBRATE_ON_DOWN = "MENU_BUTTON_VIBRATE_ON_DOWN";
    private final String MENU_BUTTON_VIBRATE_ON_UP = "MENU_BUTTON_VIBRATE_ON_UP";
    //endregion

    //region #### Trigger Button Keys ####
    private final String TRIGGER_BUTTON_VIBRATE_ON_DOWN = "TRIGGER_BUTTON_VIBRATE_ON_DOWN";
    private final String TRIGGER_BUTTON_VIBRATE_ON_UP = "TRIGGER_BUTTON_VIBRATE_ON_UP";
    //endregion

    //region #### Shoulder Button Keys ####
    private final String SHOULDER_BUTTON_VIBRATE_ON_DOWN = "SHOULDER_BUTTON_VIBRATE_ON_DOWN";
    private final String SHOULDER_BUTTON_VIBRATE_ON_UP = "SHOULDER_BUTTON_VIBRATE_ON_UP";
    //endregion

    //region #### Volume Button Keys ####
    private final String VOLUME_BUTTON_VIBRATE_ON_DOWN = "VOLUME_BUTTON_VIBRATE_ON_DOWN";
    private final String VOLUME_BUTTON_VIBRATE_ON_UP = "VOLUME_BUTTON_VIBRATE_ON_UP";
    //endregion

    private final String BATTERY_SAVER = "BATTERY_SAVER";
    /**
     * The single shared instance, created on the first getInstance call and reused after that.
     */
    private static PreferenceManager managerInstance;
    /**
     * Backing store for every read and write. Each change goes through preferences.edit() and ends
     * with apply.
     */
    private final SharedPreferences preferences;
    /**
     * Serializes the profile name array and each profile's component list.
     */
    private final Gson gson;

    /**
     * These models hold the in-memory state. Changes to them reach the file only when the matching
     * save method runs, and every caller holding this instance sees those changes at once.
     */
    public ActionButtonModel actionButtonModel;
    public ApplicationInfoModel applicationInfoModel;
    public BatterySaverModel batterySaverModel;
    public DigitalPadModel digitalPadModel;
    /**
     * Both sticks use the same model type but separate keys, readers and save methods.
     */
    public AnalogStickPreferenceModel mainAnalogStickModel;
    public AnalogStickPreferenceModel secondAnalogStickModel;
    public ConnectionPreferenceModel connectModel;
    public TouchPreferenceModel touchModel;
    public OrientationPreferenceModel orientationModel;
    public MenuButtonModel menuButtonModel;
    public TriggerButtonModel triggerButtonModel;
    public ShoulderButtonModel shoulderButtonModel;
    public VolumeButtonModel volumeButtonModel;
    public ProfileNamePreferenceModel profileNameModel;

    /**
     * Private so that getInstance is the only way to build one, which keeps a single set of models
     * over the file.
     */
    private PreferenceManager(SharedPreferences preferences) {
        this.preferences = preferences;
        // gson must be assigned before createAndPopulatePreferences runs, because the profile name
        // reader calls gson.fromJson. Swapping these two lines would throw a NullPointerException
        // whenever a non-empty name list is stored.
        gson = new Gson();
        this.createAndPopulatePreferences();
    }

    /**
     * Defaults when the keys are absent: vibrate on press, no vibration on release, touch
     * optimization on.
     */
    private ActionButtonModel createAndPopulateActionButtonModel() {
        ActionButtonModel model = new ActionButtonModel();
        model.setVibrateOnDown(preferences.getBoolean(ACTION_BUTTON_VIBRATE_ON_DOWN, true));
        model.setVibrateOnUp(preferences.getBoolean(ACTION_BUTTON_VIBRATE_ON_UP, false));
        model.setTouchOptimization(preferences.getBoolean(ACTION_BUTTON_TOUCH_ALGORITHM, true));
        return model;
    }

    /**
     * Manages the retrieval of shared preferences that hold information about the droidjoy app
     */
    private ApplicationInfoModel createAndPopulateApplicationInfoModel() {
        ApplicationInfoModel model = new ApplicationInfoModel();
        // With nothing stored, the server update notice is shown, the app counts as opened for the
        // first time, the privacy policy counts as not accepted and the counter starts at 0.
        model.setShowServerUpdateNotification(preferences.getBoolean(NEW_SERVER_VERSION_AVAILABLE, true));
        model.setWasOpenedForTheFirstTime(preferences.getBoolean(OPENED_FOR_THE_FIRST_TIME, true));
        model.setAcceptedPrivacyPolicy(preferences.getBoolean(ACCEPTED_PRIVACY, false));
        model.setOpenedCounter(preferences.getInt(OPENED_COUNTER, 0));
        return model;
    }

    private BatterySaverModel createAndPopulateBatterySaverModel() {
        BatterySaverModel model = new BatterySaverModel();
        // Battery saver is off until saveBatterySaverPreferences stores true.
        model.setBatterySaverOn(preferences.getBoolean(BATTERY_SAVER, false));
        return model;
    }

    private ConnectionPreferenceModel createAndPopulateConnectModel() {
        ConnectionPreferenceModel model = new ConnectionPreferenceModel();
        model.setAutoConnect(preferences.getBoolean(CONNECTION_AUTO_CONNECT, false));
        // valueOf throws IllegalArgumentException if the stored string names no ConnectionType
        // constant, so values written by saveConnectionPreferences must keep matching an existing
        // constant. With nothing stored, WiFi is used.
        model.setConnectionType(ConnectionType.valueOf(preferences.getString(CONNECTION_TYPE, ConnectionType.WiFi.toString())));
        // Defaults are 4268 for the connection port and 4269 for the broadcast port.
        model.setConnectionPort(preferences.getInt(CONNECTION_CONNECT_PORT, 4268));
        model.setBroadcastPort(preferences.getInt(CONNECTION_BROADCAST_PORT, 4269));
        return model;
    }

    private DigitalPadModel createAndPopulateDigitalPadModel() {
        DigitalPadModel model = new DigitalPadModel();
        model.setVibrateOnDown(preferences.getBoolean(DIGITAL_VIBRATE_ON_DOWN, true));
        model.setVibrateOnUp(preferences.getBoolean(DIGITAL_VIBRATE_ON_UP, false));
        // Eight-direction input defaults to on. Touch optimization for the pad defaults to off,
        // unlike the action button reader.
        model.setEightDirections(preferences.getBoolean(DIGITAL_EIGHT_DIRECTIONS, true));
        model.setTouchOptimization(preferences.getBoolean(DIGITAL_TOUCH_ALGORITHM, false));
        return model;
    }

    private AnalogStickPreferenceModel createAndPopulateMainAnalogStickModel() {
        AnalogStickPreferenceModel model = new AnalogStickPreferenceModel();
        // Same valueOf rule as the connection type: an unknown stored name throws rather than
        // falling back to TOUCH.
        model.setInputMode(InputMode.valueOf(preferences.getString(ANALOG_MAIN_INPUT_MODE, InputMode.TOUCH.toString())));
        model.setAutoReturnToCenter(preferences.getBoolean(ANALOG_MAIN_AUTO_RETURN, true));
        model.setXAxisInverted(preferences.getBoolean(ANALOG_MAIN_X_INVERTED, false));
        model.setYAxisInverted(preferences.getBoolean(ANALOG_MAIN_Y_INVERTED, false));
        model.setProcessTouchX(preferences.getBoolean(ANALOG_MAIN_PROCESS_TOUCH_X, true));
        model.setProcessTouchY(preferences.getBoolean(ANALOG_MAIN_PROCESS_TOUCH_Y, true));
        model.setProcessAccelX(preferences.getBoolean(ANALOG_MAIN_PROCESS_ACCEL_X, true));
        model.setProcessAccelY(preferences.getBoolean(ANALOG_MAIN_PROCESS_ACCEL_Y, true));
        model.setAccelSensitivity(preferences.getInt(ANALOG_MAIN_ACCEL_SENSITIVITY, 3));
        // The threshold is read as a float with default 2f. Sensitivity defaults to 3 and low pass
        // to 6, both as ints.
        model.setAccelThresholdValue(preferences.getFloat(ANALOG_MAIN_ACCEL_THRESHOLD, 2f));
        model.setAccelLowPassValue(preferences.getInt(ANALOG_MAIN_LOW_PASS, 6));
        model.setVibration(preferences.getBoolean(ANALOG_MAIN_VIBRATE, false));
        model.setSlowlyReturnToCenter(preferences.getBoolean(ANALOG_MAIN_SLOWLY_RETURN_TO_CENTER, true));
        model.setHighAccuracy(preferences.getBoolean(ANALOG_MAIN_HIGH_ACCURACY, false));
        return model;
    }

    private MenuButtonModel createAndPopulateMenuButtonModel() {
        MenuButtonModel model = new MenuButtonModel();
        model.setVibrateOnDown(preferences.getBoolean(MENU_BUTTON_VIBRATE_ON_DOWN, true));
        model.setVibrateOnUp(preferences.getBoolean(MENU_BUTTON_VIBRATE_ON_UP, false));
        return model;
    }

    private OrientationPreferenceModel createAndPopulateOrientationModel() {
        OrientationPreferenceModel model = new OrientationPreferenceModel();
        model.setOrientationType(OrientationType.valueOf(preferences.getString(ORIENTATION_TYPE, OrientationType.STANDARD_LANDSCAPE.toString())));
        return model;
    }

    /**
     * Each builder reads only its own keys and returns a new model, so the order of these calls
     * does not change the result. This runs only from the constructor, so every model is filled
     * before getInstance returns.
     */
    private void createAndPopulatePreferences() {
        this.connectModel = this.createAndPopulateConnectModel();
        this.touchModel = this.createAndPopulateTouchModel();
        this.orientationModel = this.createAndPopulateOrientationModel();
        this.mainAnalogStickModel = this.createAndPopulateMainAnalogStickModel();
        this.secondAnalogStickModel = this.createAndPopulateSecondAnalogStickModel();
        this.digitalPadModel = this.createAndPopulateDigitalPadModel();
        this.actionButtonModel = this.createAndPopulateActionButtonModel();
        this.menuButtonModel = this.createAndPopulateMenuButtonModel();
        this.triggerButtonModel = this.createAndPopulateTriggerButtonModel();
        this.shoulderButtonModel = this.createAndPopulateShoulderButtonModel();
        this.volumeButtonModel = this.createAndPopulateVolumeButtonModel();
        this.applicationInfoModel = this.createAndPopulateApplicationInfoModel();
        this.batterySaverModel = this.createAndPopulateBatterySaverModel();
        this.profileNameModel = this.createProfileNamePreferenceModel();
    }

    private AnalogStickPreferenceModel createAndPopulateSecondAnalogStickModel() {
        // Mirrors the main stick reader with the ANALOG_SECOND keys and the same defaults.
        // Changing a default in one reader does not carry over to the other.
        AnalogStickPreferenceModel model = new AnalogStickPreferenceModel();
        model.setInputMode(InputMode.valueOf(preferences.getString(ANALOG_SECOND_INPUT_MODE, InputMode.TOUCH.toString())));
        model.setAutoReturnToCenter(preferences.getBoolean(ANALOG_SECOND_AUTO_RETURN, true));
        model.setXAxisInverted(preferences.getBoolean(ANALOG_SECOND_X_INVERTED, false));
        model.setYAxisInverted(preferences.getBoolean(ANALOG_SECOND_Y_INVERTED, false));
        model.setProcessTouchX(preferences.getBoolean(ANALOG_SECOND_PROCESS_TOUCH_X, true));
        model.setProcessTouchY(preferences.getBoolean(ANALOG_SECOND_PROCESS_TOUCH_Y, true));
        model.setProcessAccelX(preferences.getBoolean(ANALOG_SECOND_PROCESS_ACCEL_X, true));
        model.setProcessAccelY(preferences.getBoolean(ANALOG_SECOND_PROCESS_ACCEL_Y, true));
        model.setAccelSensitivity(preferences.getInt(ANALOG_SECOND_ACCEL_SENSITIVITY, 3));
        model.setAccelThresholdValue(preferences.getFloat(ANALOG_SECOND_ACCEL_THRESHOLD, 2f));
        model.setAccelLowPassValue(preferences.getInt(ANALOG_SECOND_LOW_PASS, 6));
        model.setVibration(preferences.getBoolean(ANALOG_SECOND_VIBRATE, false));
        model.setSlowlyReturnToCenter(preferences.getBoolean(ANALOG_SECOND_SLOWLY_RETURN_TO_CENTER, true));
        model.setHighAccuracy(preferences.getBoolean(ANALOG_SECOND_HIGH_ACCURACY, false));
        return model;
    }

    private ShoulderButtonModel createAndPopulateShoulderButtonModel() {
        ShoulderButtonModel model = new ShoulderButtonModel();
        model.setVibrateOnDown(preferences.getBoolean(SHOULDER_BUTTON_VIBRATE_ON_DOWN, true));
        model.setVibrateOnUp(preferences.getBoolean(SHOULDER_BUTTON_VIBRATE_ON_UP, false));
        return model;
    }

    /**
     * Holds all information about different Touch and Drag Modes
     */
    private TouchPreferenceModel createAndPopulateTouchModel() {
        // Both touch modes default to off.
        TouchPreferenceModel model = new TouchPreferenceModel();
        model.setDragTouchMode(preferences.getBoolean(TOUCH_TOUCH_DRAG_MODE, false));
        model.setToggleTouchMode(preferences.getBoolean(TOGGLE_TOUCH_MODE, false));
        return model;
    }

    private TriggerButtonModel createAndPopulateTriggerButtonModel() {
        TriggerButtonModel model = new TriggerButtonModel();
        model.setVibrateOnDown(preferences.getBoolean(TRIGGER_BUTTON_VIBRATE_ON_DOWN, true));
        model.setVibrateOnUp(preferences.getBoolean(TRIGGER_BUTTON_VIBRATE_ON_UP, false));
        return model;
    }

    private VolumeButtonModel createAndPopulateVolumeButtonModel() {
        VolumeButtonModel model = new VolumeButtonModel();
        model.setVibrateOnDown(preferences.getBoolean(VOLUME_BUTTON_VIBRATE_ON_DOWN, true));
        model.setVibrateOnUp(preferences.getBoolean(VOLUME_BUTTON_VIBRATE_ON_UP, false));
        return model;
    }

    private ProfileNamePreferenceModel createProfileNamePreferenceModel() {
        // An absent PROFILE_NAMES key reads as the empty string, which getProfileNameList turns
        // into an empty list without calling gson.
        return new ProfileNamePreferenceModel(getProfileNameList(preferences.getString(PROFILE_NAMES, "")));
    }

    /**
     * Only the first call's context is used to open the file. Later calls return the same instance
     * and ignore their argument.
     */
    public static PreferenceManager getInstance(Context context) {
        if (managerInstance == null) {
            managerInstance = new PreferenceManager(getSharedPreferences(context));
        }
        return managerInstance;
    }

    /**
     * Parses a JSON string array into a resizable list. For example, the text ["Racing","Shooter"]
     * gives a list of those two names in that order. Empty input returns an empty list before gson
     * is called, and a null parse result also gives an empty list.
     */
    private ArrayList<String> getProfileNameList(String namesAsJson) {
        if (namesAsJson.isEmpty()) return new ArrayList<>();
        String[] array = gson.fromJson(namesAsJson, String[].class);
        if (array == null) return new ArrayList<>();
        // Arrays.asList returns a fixed-size view of the array, so it is copied into an ArrayList
        // that supports adding and removing names.
        List<String> list = Arrays.asList(array);
        return new ArrayList<>(list);
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(DROIDJOY_SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * Updates the model first, then persists. apply changes the in-memory preferences at once and
     * writes to disk in the background, so nothing is returned or reported.
     */
    public void acceptPrivacyPolicy() {
        this.applicationInfoModel.setAcceptedPrivacyPolicy(true);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ACCEPTED_PRIVACY, true);
        editor.apply();
    }

    public void createProfile(String withName) {
        // Returns without any change when the name is already present, so a duplicate is neither
        // added to the list nor written.
        if (!profileNameModel.isNotContainingProfileName(withName)) return;

        // This only records the name. The profile's component list is written separately by
        // saveProfilePreferences under the same name.
        profileNameModel.addNewProfileName(withName);
        // The full current list, not just the new name, goes through gson.toJson, and the result
        // replaces the previous PROFILE_NAMES value.
        String profileNamesJson = gson.toJson(profileNameModel.getProfileNameList().toArray());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PROFILE_NAMES, profileNamesJson);
        editor.apply();
    }

    /**
     * Removes the name from the list, rewrites the whole JSON array and deletes the profile's own
     * entry, all through one editor and one apply. The remove call runs whether or not the name
     * was listed.
     */
    public void deleteProfile(String withName) {
        SharedPreferences.Editor editor = preferences.edit();
        profileNameModel.removeProfileName(withName);

        String profileNamesJson = gson.toJson(profileNameModel.getProfileNameList().toArray());
        editor.putString(PROFILE_NAMES, profileNamesJson);
        // The profile name itself is the key, the same key that saveProfilePreferences and
        // loadProfilePreferences use.
        editor.remove(withName);
        editor.apply();
    }

    /**
     * The reader's default is true, so the flag stays set until this runs once and stores false.
     */
    public void disableOpenedForTheFirstTime() {
        this.applicationInfoModel.setWasOpenedForTheFirstTime(false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(OPENED_FOR_THE_FIRST_TIME, false);
        editor.apply();
    }

    /**
     * Stores false under the same key whose reader defaults to true, so the notice stays hidden on
     * later starts.
     */
    public void disableShowServerUpdateNotification() {
        this.applicationInfoModel.setShowServerUpdateNotification(false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(NEW_SERVER_VERSION_AVAILABLE, false);
        editor.apply();
    }

    /**
     * Reads the component list stored under the profile's name. The TypeToken lets gson build
     * GamepadComponentProfileModel elements for the generic List type.
     */
    public List<GamepadComponentProfileModel> loadProfilePreferences(String forName) {
        String profilePreferencesAsJson = preferences.getString(forName, "");
        Type type = new TypeToken<List<GamepadComponentProfileModel>>() {}.getType();
        List<GamepadComponentProfileModel> profileModel = gson.fromJson(profilePreferencesAsJson, type );
        // A missing key gives the empty string default. A null parse result is replaced by an
        // empty list, so callers never receive null.
        return profileModel == null ? new ArrayList<>() : profileModel;
    }

    /**
     * Like each save method, this writes every key of its group from the current model in one
     * editor, so changing one field still rewrites the whole group.
     */
    public void saveActionButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ACTION_BUTTON_VIBRATE_ON_DOWN, this.actionButtonModel.getVibrateOnDown());
        editor.putBoolean(ACTION_BUTTON_VIBRATE_ON_UP, this.actionButtonModel.getVibrateOnUp());
        editor.putBoolean(ACTION_BUTTON_TOUCH_ALGORITHM, this.actionButtonModel.getTouchOptimization());
        editor.apply();
    }

    /**
     * Writes only the single battery saver flag from the model.
     */
    public void saveBatterySaverPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(BATTERY_SAVER, batterySaverModel.getBatterySaverOn());
        editor.apply();
    }

    /**
     * Writes the enum's toString form, which the reader parses with valueOf, so the two must keep
     * agreeing on the constant name.
     */
    public void saveConnectionPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CONNECTION_TYPE, connectModel.getConnectionType().toString());
        editor.putBoolean(CONNECTION_AUTO_CONNECT, connectModel.getAutoConnect());
        editor.putInt(CONNECTION_BROADCAST_PORT, connectModel.getBroadcastPort());
        editor.putInt(CONNECTION_CONNECT_PORT, connectModel.getConnectionPort());
        editor.apply();
    }

    /**
     * Writes all four pad values, including eight directions and touch optimization, from the
     * current model.
     */
    public void saveDigitalPadPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DIGITAL_VIBRATE_ON_DOWN, this.digitalPadModel.getVibrateOnDown());
        editor.putBoolean(DIGITAL_VIBRATE_ON_UP, this.digitalPadModel.getVibrateOnUp());
        editor.putBoolean(DIGITAL_EIGHT_DIRECTIONS, this.digitalPadModel.getEightDirections());
        editor.putBoolean(DIGITAL_TOUCH_ALGORITHM, this.digitalPadModel.getTouchOptimization());
        editor.apply();
    }

    /**
     * Writes all fourteen main stick values. The put type of each key (String, boolean, int or
     * float) must match the getter the reader uses.
     */
    public void saveMainAnalogStickPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ANALOG_MAIN_INPUT_MODE, this.mainAnalogStickModel.getInputMode().toString());
        editor.putBoolean(ANALOG_MAIN_AUTO_RETURN, this.mainAnalogStickModel.getAutoReturnToCenter());
        editor.putBoolean(ANALOG_MAIN_X_INVERTED, this.mainAnalogStickModel.isXAxisInverted());
        editor.putBoolean(ANALOG_MAIN_Y_INVERTED, this.mainAnalogStickModel.isYAxisInverted());
        editor.putBoolean(ANALOG_MAIN_PROCESS_TOUCH_X, this.mainAnalogStickModel.isProcessTouchX());
        editor.putBoolean(ANALOG_MAIN_PROCESS_TOUCH_Y, this.mainAnalogStickModel.isProcessTouchY());
        editor.putBoolean(ANALOG_MAIN_PROCESS_ACCEL_X, this.mainAnalogStickModel.isProcessAccelX());
        editor.putBoolean(ANALOG_MAIN_PROCESS_ACCEL_Y, this.mainAnalogStickModel.isProcessAccelY());
        editor.putInt(ANALOG_MAIN_ACCEL_SENSITIVITY, this.mainAnalogStickModel.getAccelSensitivity());
        editor.putFloat(ANALOG_MAIN_ACCEL_THRESHOLD, this.mainAnalogStickModel.getAccelThresholdValue());
        editor.putInt(ANALOG_MAIN_LOW_PASS, this.mainAnalogStickModel.getAccelLowPassValue());
        editor.putBoolean(ANALOG_MAIN_VIBRATE, this.mainAnalogStickModel.getVibration());
        editor.putBoolean(ANALOG_MAIN_SLOWLY_RETURN_TO_CENTER, this.mainAnalogStickModel.getSlowlyReturnToCenter());
        editor.putBoolean(ANALOG_MAIN_HIGH_ACCURACY, this.mainAnalogStickModel.getHighAccuracy());
        editor.apply();
    }


    /**
     * Writes both vibration flags for the menu buttons from the current model.
     */
    public void saveMenuButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MENU_BUTTON_VIBRATE_ON_DOWN, this.menuButtonModel.getVibrateOnDown());
        editor.putBoolean(MENU_BUTTON_VIBRATE_ON_UP, this.menuButtonModel.getVibrateOnUp());
        editor.apply();
    }

    /**
     * Uses the same toString and valueOf pairing as the connection type. The reader falls back to
     * STANDARD_LANDSCAPE only when the key is absent.
     */
    public void saveOrientationPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ORIENTATION_TYPE, this.orientationModel.getOrientationType().toString());
        editor.apply();
    }

    /**
     * Serializes the whole list to JSON and stores it under the profile name, replacing any
     * earlier list. It does not add the name to PROFILE_NAMES; createProfile does that.
     */
    public void saveProfilePreferences(String forName, List<GamepadComponentProfileModel> profileList) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null list is written as the JSON text null, which loadProfilePreferences reads back as
        // an empty list.
        String profileListAsJson = gson.toJson(profileList);
        editor.putString(forName, profileListAsJson);
        editor.apply();
    }

    /**
     * Mirrors saveMainAnalogStickPreferences with the second stick's keys and model.
     */
    public void saveSecondAnalogStickPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ANALOG_SECOND_INPUT_MODE, secondAnalogStickModel.getInputMode().toString());
        editor.putBoolean(ANALOG_SECOND_AUTO_RETURN, secondAnalogStickModel.getAutoReturnToCenter());
        editor.putBoolean(ANALOG_SECOND_X_INVERTED, secondAnalogStickModel.isXAxisInverted());
        editor.putBoolean(ANALOG_SECOND_Y_INVERTED, secondAnalogStickModel.isYAxisInverted());
        editor.putBoolean(ANALOG_SECOND_PROCESS_TOUCH_X, secondAnalogStickModel.isProcessTouchX());
        editor.putBoolean(ANALOG_SECOND_PROCESS_TOUCH_Y, secondAnalogStickModel.isProcessTouchY());
        editor.putBoolean(ANALOG_SECOND_PROCESS_ACCEL_X, secondAnalogStickModel.isProcessAccelX());
        editor.putBoolean(ANALOG_SECOND_PROCESS_ACCEL_Y, secondAnalogStickModel.isProcessAccelY());
        editor.putInt(ANALOG_SECOND_ACCEL_SENSITIVITY, secondAnalogStickModel.getAccelSensitivity());
        editor.putFloat(ANALOG_SECOND_ACCEL_THRESHOLD, secondAnalogStickModel.getAccelThresholdValue());
        editor.putInt(ANALOG_SECOND_LOW_PASS, secondAnalogStickModel.getAccelLowPassValue());
        editor.putBoolean(ANALOG_SECOND_VIBRATE, secondAnalogStickModel.getVibration());
        editor.putBoolean(ANALOG_SECOND_SLOWLY_RETURN_TO_CENTER, secondAnalogStickModel.getSlowlyReturnToCenter());
        editor.putBoolean(ANALOG_SECOND_HIGH_ACCURACY, secondAnalogStickModel.getHighAccuracy());
        editor.apply();
    }

    /**
     * Writes both vibration flags for the shoulder buttons.
     */
    public void saveShoulderButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOULDER_BUTTON_VIBRATE_ON_DOWN, this.shoulderButtonModel.getVibrateOnDown());
        editor.putBoolean(SHOULDER_BUTTON_VIBRATE_ON_UP, this.shoulderButtonModel.getVibrateOnUp());
        editor.apply();
    }

    /**
     * Writes both touch mode flags from the current touch model.
     */
    public void saveTouchPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TOUCH_TOUCH_DRAG_MODE, touchModel.getDragTouchMode());
        editor.putBoolean(TOGGLE_TOUCH_MODE, touchModel.getToggleTouchMode());
        editor.apply();
    }

    /**
     * Writes both vibration flags for the trigger buttons.
     */
    public void saveTriggerButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TRIGGER_BUTTON_VIBRATE_ON_DOWN, this.triggerButtonModel.getVibrateOnDown());
        editor.putBoolean(TRIGGER_BUTTON_VIBRATE_ON_UP, this.triggerButtonModel.getVibrateOnUp());
        editor.apply();
    }

    /**
     * Writes both vibration flags for the volume buttons.
     */
    public void saveVolumeButtonPreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VOLUME_BUTTON_VIBRATE_ON_DOWN, this.volumeButtonModel.getVibrateOnDown());
        editor.putBoolean(VOLUME_BUTTON_VIBRATE_ON_UP, this.volumeButtonModel.getVibrateOnUp());
        editor.apply();
    }

    /**
     * Stores the opening counter; values of 4 or more are ignored.
     * @param openValue the new counter value
     */
    public void setOpeningCounter(int openValue) {
        // Example: a call with 3 updates the model and stores 3. A call with 4 or 5 leaves both
        // the model and the file at their previous value. Values below zero pass the check and are
        // stored.
        int maxValue = 4;
        if(openValue < maxValue){
            this.applicationInfoModel.setOpenedCounter(openValue);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(OPENED_COUNTER, openValue);
            editor.apply();
        }
    }
}
