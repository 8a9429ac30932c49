/*
 * Two drag modes, free and grid.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum DragMode
{
    FREE_MODE,
    GRID_MODE
}
