/*
 * Three input modes: touch, accelerometer and mixed.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum InputMode
{
    TOUCH,
    ACCELEROMETER,
    MIXED
}
