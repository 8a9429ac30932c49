/*
 * Holds connection settings: an auto-connect flag, a connection type and two port numbers, each
 * stored as given by its setter. Until resetToStandardValues runs, the type is null and both ports
 * are zero.
 */
package com.bellarex.droidjoy_demo.preference;

public class ConnectionPreferenceModel {

    private boolean autoConnect;
    private int broadcastPort;
    private int connectionPort;
    private com.bellarex.droidjoy_demo.enumeration.ConnectionType connectionType;

    public com.bellarex.droidjoy_demo.enumeration.ConnectionType getConnectionType() {
        return connectionType;
    }

    public boolean getAutoConnect() {
        return autoConnect;
    }

    public int getBroadcastPort() {
        return broadcastPort;
    }

    public int getConnectionPort() {
        return connectionPort;
    }

    /**
     * Defaults use adjacent ports, 4268 for the connection and 4269 for broadcast, with WiFi as
     * the type and auto-connect off.
     */
    public void resetToStandardValues() {
        setAutoConnect(false);
        setConnectionType(com.bellarex.droidjoy_demo.enumeration.ConnectionType.WiFi);
        setConnectionPort(4268);
        setBroadcastPort(4269);
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Not checked against the 0 to 65535 port range.
     */
    public void setBroadcastPort(int broadcastPort) {
        this.broadcastPort = broadcastPort;
    }

    public void setConnectionPort(int connectionPort) {
        this.connectionPort = connectionPort;
    }

    public void setConnectionType(com.bellarex.droidjoy_demo.enumeration.ConnectionType connectionType) {
        this.connectionType = connectionType;
    }
}
