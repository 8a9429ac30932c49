/*
 * Four dock panel positions: left, right, top and bottom.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum DockPanelPosition
{
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
