/*
 * Sixteen result constants for the connection, server, profile, gamepad, settings and shop
 * screens, and one for each per-control settings page.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum ActivityResult
{
    CONNECT_TO_SERVER,
    CUSTOMIZE_JOYSTICK,
    CHOOSE_SERVER,
    DELETE_SERVER,

    CHOOSE_PROFILE,
    GAMEPAD_RESULT,
    SETTINGS_RESULT,
    SHOP_RESULT,

    SHOULDER_BUTTON_SETTINGS,
    ANALOG_STICK_SETTINGS,
    DIGITAL_STICK_SETTINGS,
    ACTION_BUTTONS_SETTINGS,
    MENU_BUTTONS_SETTINGS,

    TRIGGER_BUTTONS_SETTINGS,
    VOLUME_BUTTONS_SETTINGS,
    CONNECTION_SETTINGS
}
