/*
 * Holds analog stick settings: an input mode, per-axis flags for processing touch and
 * accelerometer input, axis inversion, return-to-center behaviour, vibration, accuracy and three
 * accelerometer tuning values. Each field is read and written through its own accessor, and
 * resetToStandardValues assigns all fourteen fields. Only the low-pass setter checks its argument;
 * every other setter stores what it is given. Before a reset or any setter call, the enum field is
 * null and the rest hold Java defaults of false or zero.
 */
package com.bellarex.droidjoy_demo.preference;

public class AnalogStickPreferenceModel {

    /**
     * Kept within 1 to 10 by its setter, but a new instance holds 0 until the setter or a reset
     * runs.
     */
    private int accelLowPassValue;
    /**
     * No bounds are enforced here; the reset value is 3.
     */
    private int accelSensitivity;
    /**
     * Stored as given, negative or NaN included; the reset value is 2.0.
     */
    private float accelThresholdValue;
    private boolean autoReturnToCenter;
    private boolean highAccuracy;
    /**
     * Null on a new instance, and the setter accepts null as well.
     */
    private com.bellarex.droidjoy_demo.enumeration.InputMode inputMode;
    private boolean processAccelX;
    private boolean processAccelY;
    private boolean processTouchX;
    private boolean processTouchY;
    private boolean slowlyReturnToCenter;
    private boolean vibration;
    private boolean xAxisInverted;
    private boolean yAxisInverted;

    public int getAccelLowPassValue() {
        return accelLowPassValue;
    }

    public int getAccelSensitivity() {
        return accelSensitivity;
    }

    public float getAccelThresholdValue() {
        return accelThresholdValue;
    }
    public boolean getAutoReturnToCenter() {
        return autoReturnToCenter;
    }

    public boolean getHighAccuracy() {
        return highAccuracy;
    }

    public com.bellarex.droidjoy_demo.enumeration.InputMode getInputMode() {
        return inputMode;
    }

    public boolean getSlowlyReturnToCenter() {
        return slowlyReturnToCenter;
    }

    public boolean getVibration() {
        return vibration;
    }

    public boolean isProcessAccelX() {
        return processAccelX;
    }

    public boolean isProcessAccelY() {
        return processAccelY;
    }

    public boolean isProcessTouchX() {
        return processTouchX;
    }

    public boolean isProcessTouchY() {
        return processTouchY;
    }

    public boolean isXAxisInverted() {
        return xAxisInverted;
    }

    public boolean isYAxisInverted() {
        return yAxisInverted;
    }

    /**
     * Assigns all fourteen fields, so earlier setter calls are overwritten; the low-pass value 6
     * lies inside 1 to 10 and is kept as given.
     */
    public void resetToStandardValues() {
        setInputMode(com.bellarex.droidjoy_demo.enumeration.InputMode.TOUCH);
        setAutoReturnToCenter(true);
        setXAxisInverted(false);
        setYAxisInverted(false);
        setProcessTouchX(true);
        setProcessTouchY(true);
        setProcessAccelX(true);
        setProcessAccelY(true);
        setAccelSensitivity(3);
        setAccelThresholdValue(2.0f);
        setAccelLowPassValue(6);
        setVibration(false);
        setSlowlyReturnToCenter(true);
        setHighAccuracy(false);
    }

    /**
     * Factor for low pass filter (1-10); values outside fall back to 6.
     */
    public void setAccelLowPassValue(int accelLowPassValue) {
        // Out-of-range input is replaced rather than clamped: 0 and 11 both become 6, while 1 and
        // 10 are kept.
        this.accelLowPassValue = accelLowPassValue < 1 || accelLowPassValue > 10
                                 ? 6
                                 : accelLowPassValue;
    }

    public void setAccelSensitivity(int accelSensitivity) {
        this.accelSensitivity = accelSensitivity;
    }

    public void setAccelThresholdValue(float accelThresholdValue) {
        this.accelThresholdValue = accelThresholdValue;
    }

    public void setAutoReturnToCenter(boolean autoReturnToCenter) {
        this.autoReturnToCenter = autoReturnToCenter;
    }

    public void setHighAccuracy(boolean highAccuracy) {
        this.highAccuracy = highAccuracy;
    }

    public void setInputMode(com.bellarex.droidjoy_demo.enumeration.InputMode inputMode) {
        this.inputMode = inputMode;
    }

    public void setProcessAccelX(boolean processAccelX) {
        this.processAccelX = processAccelX;
    }

    public void setProcessAccelY(boolean processAccelY) {
        this.processAccelY = processAccelY;
    }

    public void setProcessTouchX(boolean processTouchX) {
        this.processTouchX = processTouchX;
    }

    public void setProcessTouchY(boolean processTouchY) {
        this.processTouchY = processTouchY;
    }

    public void setSlowlyReturnToCenter(boolean slowlyReturnToCenter) {
        this.slowlyReturnToCenter = slowlyReturnToCenter;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public void setXAxisInverted(boolean xAxisInverted) {
        this.xAxisInverted = xAxisInverted;
    }

    public void setYAxisInverted(boolean yAxisInverted) {
        this.yAxisInverted = yAxisInverted;
    }
}
