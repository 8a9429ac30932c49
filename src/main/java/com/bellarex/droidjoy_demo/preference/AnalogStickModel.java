/*
 * Plain holder of four boolean analog stick settings, vibration and return to center for a left
 * and a right side; each getter returns its field as the matching setter last wrote it.
 */
package com.bellarex.droidjoy_demo.preference;

public class AnalogStickModel {
    /**
     * All four flags start false until a setter is called, since Java zero-initializes boolean
     * fields.
     */
    private boolean vibrationLeft;
    private boolean vibrationRight;
    private boolean returnToCenterLeft;
    private boolean returnToCenterRight;

    public boolean getVibrationLeft() {
        return vibrationLeft;
    }

    public boolean getVibrationRight() {
        return vibrationRight;
    }

    public boolean getReturnToCenterLeft() {
        return returnToCenterLeft;
    }

    public boolean getReturnToCenterRight() {
        return returnToCenterRight;
    }

    public void setVibrationLeft(boolean vibrationLeft) {
        this.vibrationLeft = vibrationLeft;
    }

    public void setVibrationRight(boolean vibrationRight) {
        this.vibrationRight = vibrationRight;
    }

    public void setReturnToCenterLeft(boolean returnToCenterLeft) {
        this.returnToCenterLeft = returnToCenterLeft;
    }

    public void setReturnToCenterRight(boolean returnToCenterRight) {
        this.returnToCenterRight = returnToCenterRight;
    }
}
