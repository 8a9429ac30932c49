/*
 * Holds three boolean flags for an action button with plain getters and setters; all start false
 * as Java field defaults until resetToStandardValues turns vibrate-on-down and touch optimization
 * on and vibrate-on-up off.
 */
package com.bellarex.droidjoy_demo.preference;

public class ActionButtonModel {

    private boolean touchOptimization;
    private boolean vibrateOnDown;
    private boolean vibrateOnUp;

    public boolean getTouchOptimization() {
        return touchOptimization;
    }

    public boolean getVibrateOnDown() {
        return vibrateOnDown;
    }

    public boolean getVibrateOnUp() {
        return vibrateOnUp;
    }

    /**
     * Overwrites every field, so values from earlier setter calls are lost.
     */
    public void resetToStandardValues() {
        setVibrateOnDown(true);
        setVibrateOnUp(false);
        setTouchOptimization(true);
    }

    public void setTouchOptimization(final boolean touchOptimization) {
        this.touchOptimization = touchOptimization;
    }

    public void setVibrateOnDown(final boolean vibrateOnDown) {
        this.vibrateOnDown = vibrateOnDown;
    }

    public void setVibrateOnUp(final boolean vibrateOnUp) {
        this.vibrateOnUp = vibrateOnUp;
    }
}
