/*
 * Two connection kinds. ConnectionFragment maps stored strings onto them by exact constant name
 * and falls back to WiFi.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum ConnectionType
{
    WiFi,
    BLUETOOTH
}
