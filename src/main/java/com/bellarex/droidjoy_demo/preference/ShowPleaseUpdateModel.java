/*
 * Holds two boolean flags, a please-update flag and a first-time indicator; each is reached only
 * through its own getter and setter and is false until set.
 */
package com.bellarex.droidjoy_demo.preference;

public class ShowPleaseUpdateModel {
    private boolean showPleaseUpdate;
    private boolean firstTimeIndicator;

    public boolean getShowPleaseUpdate() {
        return showPleaseUpdate;
    }

    public boolean getFirstTimeIndicator() {
        return firstTimeIndicator;
    }

    public void setShowPleaseUpdate(boolean showPleaseUpdate) {
        this.showPleaseUpdate = showPleaseUpdate;
    }

    public void setFirstTimeIndicator(boolean firstTimeIndicator) {
        this.firstTimeIndicator = firstTimeIndicator;
    }
}
