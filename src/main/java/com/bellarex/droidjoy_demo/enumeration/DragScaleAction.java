/*
 * Two gesture modes for a component on the edit surface: moving it or scaling it.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum DragScaleAction {
    DRAGGING,
    SCALING
}
