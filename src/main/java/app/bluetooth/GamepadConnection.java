/*
 * Declares what the UI needs from a gamepad link: finding servers, connecting, disconnecting and
 * closing, reading the state, swapping the Handler that receives status messages, and sending
 * button, POV and joystick events.
 */
package app.bluetooth;

import android.os.Handler;

import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.model.ServerModel;

public interface GamepadConnection {

    void disconnect();
    void sendButtonReleased(int value);
    void sendPovReleased();

    void close();
    void searchServers();
    void setHandler(Handler handler);
    void connect(ServerModel serverModel);

    void sendButtonPressed(int value);
    void sendPovPressed(int value);
    ConnectionState getState();
    void sendJoystickReleased(JoystickType type);
    void sendJoystickMove(JoystickType type, int x, int y);
}
