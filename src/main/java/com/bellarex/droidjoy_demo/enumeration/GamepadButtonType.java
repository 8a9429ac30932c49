/*
 * Eight single-button kinds: start, menu, and the left and right trigger, shoulder and software
 * volume buttons.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum GamepadButtonType
{
    START_BUTTON,
    MENU_BUTTON,
    TRIGGER_BUTTON_LEFT,
    TRIGGER_BUTTON_RIGHT,
    SHOULDER_BUTTON_RIGHT,
    SHOULDER_BUTTON_LEFT,
    SOFTWARE_VOLUME_BUTTON_LEFT,
    SOFTWARE_VOLUME_BUTTON_RIGHT
}
