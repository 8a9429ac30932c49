/*
 * Holds one battery-saver flag, false on a new instance and after resetToStandardValues.
 */
package com.bellarex.droidjoy_demo.preference;

public class BatterySaverModel {

    private boolean batterySaverOn;

    public boolean getBatterySaverOn() {
        return batterySaverOn;
    }

    public void resetToStandardValues() {
        setBatterySaverOn(false);
    }

    public void setBatterySaverOn(final boolean batterySaverOn) {
        this.batterySaverOn = batterySaverOn;
    }
}
