/*
 * A single permission request kind, for Bluetooth permissions.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum PermissionRequest
{
    BLUETOOTH_PERMISSIONS_REQUEST
}
