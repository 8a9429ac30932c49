/*
 * Four connection states, running from none through discovering and connecting to connected.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum ConnectionState
{
    STATE_NONE,
    STATE_DISCOVERING,
    STATE_CONNECTING,
    STATE_CONNECTED
}
