/*
 * Holds the chosen screen orientation type, null on a new instance until resetToStandardValues
 * sets STANDARD_LANDSCAPE or the setter stores a value, null included.
 */
package com.bellarex.droidjoy_demo.preference;

import com.bellarex.droidjoy_demo.enumeration.OrientationType;

public class OrientationPreferenceModel {

    private OrientationType orientationType;

    public OrientationType getOrientationType() {
        return orientationType;
    }

    public void resetToStandardValues() {
        setOrientationType(OrientationType.STANDARD_LANDSCAPE);
    }

    public void setOrientationType(final OrientationType orientationType) {
        this.orientationType = orientationType;
    }
}
