/*
 * Plain holder of four boolean digital stick settings, each with one getter and one setter; all
 * four start false until set.
 */
package com.bellarex.droidjoy_demo.preference;

public class DigitalStickModel {
    private boolean vibrateOnDown;
    private boolean vibrateOnUp;
    private boolean eightAxis;
    private boolean activeTouchAlgorithm;

    /**
     * The accessor names differ from the fields: the vibration accessors use vibrateOnDown and
     * vibrateOnUp, and the touch algorithm accessors use activeTouchAlgorithm.
     */
    public boolean getVibrationOnDown() {
        return vibrateOnDown;
    }

    public boolean getVibrationOnUp() {
        return vibrateOnUp;
    }

    public boolean getEightAxis() {
        return eightAxis;
    }

    public boolean getTouchAlgorithm() {
        return activeTouchAlgorithm;
    }

    public void setVibrationOnDown(boolean vibrateOnDown) {
        this.vibrateOnDown = vibrateOnDown;
    }

    public void setVibrationOnUp(boolean vibrateOnUp) {
        this.vibrateOnUp = vibrateOnUp;
    }

    public void setEightAxis(boolean eightAxis) {
        this.eightAxis = eightAxis;
    }

    public void setTouchAlgorithm(boolean activeTouchAlgorithm) {
        this.activeTouchAlgorithm = activeTouchAlgorithm;
    }
}
