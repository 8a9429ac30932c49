/*
 * Holds vibration flags for a shoulder button's press and release; both are false on a new
 * instance, and resetToStandardValues enables vibrate-on-down and disables vibrate-on-up.
 */
package com.bellarex.droidjoy_demo.preference;

public class ShoulderButtonModel {

    private boolean vibrateOnDown;
    private boolean vibrateOnUp;

    public boolean getVibrateOnDown() {
        return vibrateOnDown;
    }

    public boolean getVibrateOnUp() {
        return vibrateOnUp;
    }

    public void resetToStandardValues() {
        setVibrateOnDown(true);
        setVibrateOnUp(false);
    }

    public void setVibrateOnDown(final boolean vibrateOnDown) {
        this.vibrateOnDown = vibrateOnDown;
    }

    public void setVibrateOnUp(final boolean vibrateOnUp) {
        this.vibrateOnUp = vibrateOnUp;
    }
}
