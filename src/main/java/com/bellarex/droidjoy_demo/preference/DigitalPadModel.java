/*
 * Holds digital pad settings: eight-direction mode, vibration on press and release, and a touch
 * optimization flag, each with a plain getter and setter. All flags start false on a new instance.
 */
package com.bellarex.droidjoy_demo.preference;

public class DigitalPadModel {

    /**
     * True after a reset.
     */
    private boolean eightDirections;
    private boolean vibrateOnDown;
    private boolean vibrateOnUp;
    /** Set only by the older digital stick settings screen. */
    private boolean touchOptimization;

    public boolean getEightDirections() {
        return eightDirections;
    }

    public boolean getVibrateOnDown() {
        return vibrateOnDown;
    }

    public boolean getVibrateOnUp() {
        return vibrateOnUp;
    }

    public boolean getTouchOptimization() {
        return touchOptimization;
    }

    /**
     * Leaves touchOptimization unchanged, unlike ActionButtonModel's reset, so a value set earlier
     * survives and a new instance keeps false.
     */
    public void resetToStandardValues() {
        setVibrateOnDown(true);
        setVibrateOnUp(false);
        setEightDirections(true);
    }

    public void setEightDirections(final boolean eightDirections) {
        this.eightDirections = eightDirections;
    }

    public void setVibrateOnDown(final boolean vibrateOnDown) {
        this.vibrateOnDown = vibrateOnDown;
    }

    public void setVibrateOnUp(final boolean vibrateOnUp) {
        this.vibrateOnUp = vibrateOnUp;
    }

    public void setTouchOptimization(final boolean touchOptimization) {
        this.touchOptimization = touchOptimization;
    }
}
