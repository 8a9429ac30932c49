/*
 * Holds vibration flags for a volume button's press and release; both start false, and
 * resetToStandardValues enables vibration on press and disables it on release.
 */
package com.bellarex.droidjoy_demo.preference;

public class VolumeButtonModel {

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
