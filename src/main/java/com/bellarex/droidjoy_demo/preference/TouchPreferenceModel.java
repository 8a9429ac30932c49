/*
 * Holds two touch mode flags, drag and toggle, each set and read independently; both are false on
 * a new instance and after resetToStandardValues, so a reset only undoes earlier setter calls.
 */
package com.bellarex.droidjoy_demo.preference;

public class TouchPreferenceModel {

    private boolean dragTouchMode;
    private boolean toggleTouchMode;

    public boolean getDragTouchMode() {
        return dragTouchMode;
    }

    public boolean getToggleTouchMode() {
        return toggleTouchMode;
    }

    public void resetToStandardValues() {
        setDragTouchMode(false);
        setToggleTouchMode(false);
    }

    public void setDragTouchMode(final boolean dragTouchMode) {
        this.dragTouchMode = dragTouchMode;
    }

    public void setToggleTouchMode(final boolean toggleTouchMode) {
        this.toggleTouchMode = toggleTouchMode;
    }
}
