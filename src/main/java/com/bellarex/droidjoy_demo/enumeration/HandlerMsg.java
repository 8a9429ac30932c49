/*
 * Nine message kinds covering server search results, connection outcomes, and WiFi or Bluetooth
 * not being activated.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum HandlerMsg
{
    SERVER_FOUND,
    SERVER_NOT_FOUND,
    SEARCHING_ERROR,
    FAILED_TO_CONNECT,
    SUCCESSFUL_CONNECTED,
    CONNECTION_LOST,
    ALREADY_CONNECTED,
    WIFI_NOT_ACTIVATED,
    BLUETOOTH_NOT_ACTIVATED
}
