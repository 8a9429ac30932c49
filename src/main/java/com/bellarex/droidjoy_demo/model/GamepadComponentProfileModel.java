/*
 * Immutable record of one gamepad component's placement: its type, left and top margins, current
 * width and height, and the initial width and height, all stored and returned exactly as passed.
 */
package com.bellarex.droidjoy_demo.model;

import com.bellarex.droidjoy_demo.enumeration.GamepadComponentType;

public class GamepadComponentProfileModel {

    private final int marginLeft;
    private final int marginTop;
    private final int width;
    private final int height;
    private final int initialWidth;
    private final int initialHeight;
    private final GamepadComponentType gamepadComponentType;

    /**
     * The arguments are marginLeft, marginTop, width, height, initialWidth, initialHeight, then
     * type. They are all ints, so swapped arguments still compile.
     */
    public GamepadComponentProfileModel(int marginLeft, int marginTop, int width, int height, int initialWidth, int initialHeight, GamepadComponentType gamepadComponentType) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        this.height = height;
        this.initialWidth = initialWidth;
        this.initialHeight = initialHeight;
        this.gamepadComponentType = gamepadComponentType;
    }

    public GamepadComponentType getGamepadComponentType() {
        return gamepadComponentType;
    }

    public int getHeight() {
        return height;
    }

    public int getInitialHeight() {
        return initialHeight;
    }

    public int getInitialWidth() {
        return initialWidth;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getWidth() {
        return width;
    }
}
