package app.bluetooth;

import android.os.Handler;

import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.model.ServerModel;

/**
 * Send and control methods return nothing. The Bluetooth implementation reports outcomes as
 * messages to the Handler given in setHandler.
 */
public interface GamepadConnection {

    void stop();
    void sendValueF(int value);
    void sendEmpty();

    void release();
    void startDiscovery();
    void setHandler(Handler handler);
    void connect(ServerModel serverModel);

    void sendValueB(int value);
    void sendValueP(int value);
    ConnectionState getState();
    void sendJoystickFlag(JoystickType type);
    void sendJoystickAxes(JoystickType type, int x, int y);
}
