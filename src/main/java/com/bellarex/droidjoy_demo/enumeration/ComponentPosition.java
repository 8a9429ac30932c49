/*
 * Screen edges a docked view can attach to; attribute integers index this order.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum ComponentPosition {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
