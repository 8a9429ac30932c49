package com.bellarex.droidjoy_demo.component;

/**
 * Angle of a touch offset from a control's centre, in screen coordinates.
 */
final class Angles {

    private Angles() {
    }

    /**
     * Degrees in [0, 360): 0 points right and, because screen y grows downwards, 90 points down,
     * 180 left and 270 up.
     */
    static double getDegree(float deltaX, float deltaY) {
        double degree = Math.toDegrees(Math.atan2(deltaY, deltaX));
        return degree < 0 ? degree + 360 : degree;
    }
}
