/*
 * Counts how many of one gamepad component type are still available and picks the drawable to
 * show. The first resource is used while the count is at least 1, and the second once it drops
 * below 1. The starting count is kept so resetAvailability can restore it with the first drawable.
 * The scale factor limits are stored as given and only returned by getters.
 */
package com.bellarex.droidjoy_demo.model;

import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;

public class GamepadComponentModel {

    private int resourceId;
    private int availability;

    private final int firstResourceId;
    private final int secondResourceId;
    /**
     * Starting count, which resetAvailability copies back into availability.
     */
    private final int backupAvailability;
    private final GamepadComponentType componentType;
    private final float maxScaleFactor;
    private final float minScaleFactor;

    public GamepadComponentModel(GamepadComponentType componentType,
                                 int componentAvailability,
                                 int firstResourceId,
                                 int secondResourceId,
                                 float maxScaleFactor,
                                 float minScaleFactor) {

        this.componentType = componentType;
        this.availability = componentAvailability;
        this.backupAvailability = componentAvailability;
        this.resourceId = firstResourceId;
        this.firstResourceId = firstResourceId;
        this.secondResourceId = secondResourceId;
        this.maxScaleFactor = maxScaleFactor;
        this.minScaleFactor = minScaleFactor;
    }

    /**
     * For example, going from 1 to 0 switches to secondResourceId. There is no lower bound, so
     * further calls go negative.
     */
    public void decreaseAvailability() {

        this.availability = availability - 1;

        if (availability < 1) {
            resourceId = secondResourceId;
        }
    }

    public int getComponentAvailability() {

        return availability;
    }

    public GamepadComponentType getComponentType() {

        return componentType;
    }

    public float getMaxScaleFactor() {
        return maxScaleFactor;
    }

    public float getMinScaleFactor() {
        return minScaleFactor;
    }

    public int getResourceId() {

        return resourceId;
    }

    public void increaseAvailability() {

        this.availability = availability + 1;
        // Always switches back to the first drawable, even if the count is still below 1, for
        // example going from -1 to 0.
        resourceId = firstResourceId;
    }

    public void resetAvailability() {

        this.availability = backupAvailability;
        resourceId = firstResourceId;
    }
}
