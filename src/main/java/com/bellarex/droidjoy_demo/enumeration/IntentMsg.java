/*
 * Thirteen intent message names covering server details, connection type, profiles and templates,
 * and a save-dialog flag.
 */
package com.bellarex.droidjoy_demo.enumeration;

public enum IntentMsg
{
    SERVER_ADDRESS,
    NEW_SERVER_OBJECT,
    CONNECTION_TYPE,
    FOUND_SERVERS,
    PROFILE_NAME,
    TEMPLATE_NAME,
    PROFILE_TYPE,
    SELECTED_PROFILE,
    SHOW_SAVE_DIALOG,
    USE_BLUETOOTH,
    SERVER_NAME,
    SERVER_ID,
    SERVER_LIST_INDEX
}
