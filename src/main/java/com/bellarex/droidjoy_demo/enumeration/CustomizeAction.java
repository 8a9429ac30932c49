/*
 * Two customize states, editing and idle.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum CustomizeAction
{
    EDITING,
    IDLE
}
