/*
 * Immutable help entry holding a heading, body text, an image resource id and an Activity class,
 * each returned unchanged by its getter.
 */
package com.bellarex.droidjoy_demo.model;

import android.app.Activity;

public class HelpModel {

    private final String helpHeading;
    private final String helpText;
    private final int imageId;
    /**
     * Restricted by the type bound to Activity subclasses.
     */
    private final Class<? extends Activity> activityClass;

    public HelpModel(String helpHeading, String helpText, int imageId, Class<? extends Activity> activityClass) {

        this.helpHeading = helpHeading;
        this.helpText = helpText;
        this.imageId = imageId;
        this.activityClass = activityClass;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public String getHelpHeading() {
        return helpHeading;
    }

    public String getHelpText() {
        return helpText;
    }

    public int getImageId() {
        return imageId;
    }
}
