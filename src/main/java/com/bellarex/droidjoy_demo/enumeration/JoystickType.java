/*
 * Two joystick kinds, main and second.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum JoystickType
{
    MAIN_JOYSTICK,
    SECOND_JOYSTICK
}
