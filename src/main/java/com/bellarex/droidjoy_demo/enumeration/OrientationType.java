/*
 * Two landscape orientations, standard and reverse.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum OrientationType
{
    STANDARD_LANDSCAPE,
    REVERSE_LANDSCAPE
}
