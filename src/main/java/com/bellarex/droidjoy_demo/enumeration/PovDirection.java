/*
 * Eight POV directions: the four straight ones clockwise from up, then the four diagonals
 * clockwise from up-right.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum PovDirection
{
    UP,
    RIGHT,
    DOWN,
    LEFT,
    UP_RIGHT,
    DOWN_RIGHT,
    DOWN_LEFT,
    UP_LEFT
}
