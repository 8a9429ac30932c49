/*
 * Holds application state flags and an open counter with plain accessors and no reset method, so a
 * new instance starts with every flag false and the counter at zero until setters are called.
 */
package com.bellarex.droidjoy_demo.preference;

public class ApplicationInfoModel {

    private boolean acceptedPrivacyPolicy;
    /**
     * Stored exactly as given; nothing here increments it, so callers read, add and set the value
     * themselves, and no bound stops it from going negative or overflowing.
     */
    private int openedCounter;
    private boolean showServerUpdateNotification;
    private boolean wasOpenedForTheFirstTime;

    public boolean getAcceptedPrivacyPolicy() {
        return acceptedPrivacyPolicy;
    }

    public int getOpenedCounter() {
        return openedCounter;
    }

    public boolean getShowServerUpdateNotification() {
        return showServerUpdateNotification;
    }

    public boolean getWasOpenedForTheFirstTime() {
        return wasOpenedForTheFirstTime;
    }

    public void setAcceptedPrivacyPolicy(boolean acceptedPrivacyPolicy) {
        this.acceptedPrivacyPolicy = acceptedPrivacyPolicy;
    }

    public void setOpenedCounter(int openedCounter) {
        this.openedCounter = openedCounter;
    }

    public void setShowServerUpdateNotification(boolean showServerUpdateNotification) {
        this.showServerUpdateNotification = showServerUpdateNotification;
    }

    public void setWasOpenedForTheFirstTime(boolean wasOpenedForTheFirstTime) {
        this.wasOpenedForTheFirstTime = wasOpenedForTheFirstTime;
    }
}
