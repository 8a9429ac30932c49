/*
 * Runs an RFCOMM link from the phone to a gamepad server. searchServers starts a discovery whose
 * receiver collects ServerModel entries, and connect opens a socket on a ConnectThread. A
 * successful connect hands the socket to a ConnectedThread that reads and writes it, and to a
 * HeartbeatThread that writes through it. Every outcome reaches the UI as a Handler message whose
 * what field is a HandlerMsg ordinal. The state field is shared by the caller's thread, the
 * discovery receiver and these workers; searchServers and connect read it to refuse work while a
 * link is up.
 */
package app.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.HandlerMsg;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.model.ServerModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import util.DisplayUtil;

public class BluetoothConnection extends CommandEncoder implements GamepadConnection {

    /**
     * close() clears this, so the next getInstance builds a fresh object.
     */
    private static BluetoothConnection instance = null;

    /**
     * Holds ServerModel entries and is cleared at the start of each discovery. This same list
     * object is sent with SERVER_FOUND, so a receiver that keeps it sees it emptied by the next
     * searchServers.
     */
    private final List foundServers = new ArrayList();

    /**
     * Application context from the latest getInstance; while it is null, searchServers reports
     * SEARCHING_ERROR.
     */
    private Context context;
    /**
     * Receives every status message; getInstance or setHandler sets it and close nulls it, after
     * which sendStatus drops messages.
     */
    private Handler handler;

    /**
     * Non-null only while a connect attempt is pending; cancelConnecting clears it, and so does
     * the thread itself once its socket connects.
     */
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private HeartbeatThread heartbeatThread;

    /**
     * Written from the caller's thread, the discovery receiver and the worker threads.
     */
    private ConnectionState state = ConnectionState.STATE_NONE;

    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * The constructor adds ACTION_DISCOVERY_FINISHED, so one receiver sees both the found devices
     * and the end of the scan.
     */
    private final IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            /*Search of devices*/
            final String action = intent.getAction();
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A missing device or address becomes an empty string, so all such broadcasts collapse
            // into a single entry.
            final String deviceAddress = (device != null && device.getAddress() != null) ? device.getAddress() : "";
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery can report one device several times; the address check keeps one entry
                // per address, with the first name seen.
                if (isNewServer(foundServers, deviceAddress)) {
                    // From Android 12 on, the name is read only when BLUETOOTH_CONNECT is granted;
                    // otherwise it is empty.
                    final String deviceName = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) && device != null && device.getName() != null) ? device.getName() : "";
                    // Each entry gets a fresh random id, so the same device found in two searches
                    // has two different ids.
                    final ServerModel serverDevice = new ServerModel(UUID.randomUUID().toString(), deviceName, deviceAddress, ConnectionType.BLUETOOTH);
                    foundServers.add(serverDevice);
                }
            }

            // Reports once per run, then resets state and unregisters. unregisterReceiver throws
            // if the receiver is not registered, which is why that call sits in a try block. A
            // finish that arrives while a discovery runs ends the run that searchServers cancelled.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && !bluetoothAdapter.isDiscovering()) {
                if (foundServers.isEmpty()) {
                    sendStatus(HandlerMsg.SERVER_NOT_FOUND.ordinal());
                } else {
                    sendStatusWithData(HandlerMsg.SERVER_FOUND.ordinal(), foundServers);
                }
                state = ConnectionState.STATE_NONE;
                try {
                    context.unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    //Ignore
                }
            }
        }
    };

    private BluetoothConnection() {
        discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    }

    /**
     * Linear scan by address; every element must be a ServerModel or the cast throws
     * ClassCastException.
     */
    private boolean isNewServer(List serverDevices, String serverAddress) {
        for (Object obj: serverDevices) {
            ServerModel device = (ServerModel) obj;
            if (device.getServerAddress().equals(serverAddress)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no handler, or if obtaining or sending the message throws, the status is dropped
     * silently.
     */
    private void sendStatus(int msgType) {
        try {
            if (handler != null) {
                handler.obtainMessage(msgType).sendToTarget();
            }
        } catch (Exception e) {
            //Handler could be released
        }
    }

    /**
     * Like sendStatus, but data travels as the message's obj.
     */
    private void sendStatusWithData(int msgType, Object data) {
        try {
            if (handler != null) {
                handler.obtainMessage(msgType, data).sendToTarget();
            }
        } catch (Exception e) {
            //Handler could be released
        }
    }

    /**
     * Reached from the reader thread, the writer executor and writeBytes, so one drop can yield
     * several CONNECTION_LOST messages. Only the heartbeat stops here; the socket and writer stay
     * until closeConnection runs.
     */
    private void connectionLost() {
        if (heartbeatThread != null) {
            heartbeatThread.terminate();
        }
        state = ConnectionState.STATE_NONE;
        sendStatus(HandlerMsg.CONNECTION_LOST.ordinal());
    }

    private void connectionFailed() {
        state = ConnectionState.STATE_NONE;
        sendStatus(HandlerMsg.FAILED_TO_CONNECT.ordinal());
    }

    /**
     * The server's address goes out as the message's obj.
     */
    private void onConnected(String deviceAddress) {
        state = ConnectionState.STATE_CONNECTED;
        sendStatusWithData(HandlerMsg.SUCCESSFUL_CONNECTED.ordinal(), deviceAddress);
    }

    /**
     * Each call swaps in the new handler and context, so the last caller gets every later status
     * message, including those from threads already running.
     */
    public static BluetoothConnection getInstance(Handler handler, Context context) {
        if (instance == null) {
            instance = new BluetoothConnection();
        }
        instance.handler = handler;
        /*Use application context to prevent context leaks*/
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * With no open link, connectedThread is null or its writer shut down; the exception is turned
     * into CONNECTION_LOST instead of reaching the caller.
     */
    private void writeBytes(byte[] bytes) {
        try {
            connectedThread.writeAsync(bytes);
        } catch (NullPointerException | RejectedExecutionException e) {
            /*Connection could be already released - inform UI*/
            connectionLost();
        }
    }

    /**
     * Runs on the ConnectThread after its connect succeeds. connectThread is already null by then,
     * so cancelConnecting only closes an attempt started meanwhile. closeConnection drops any
     * older link before the new threads start.
     */
    private void onSocketConnected(final BluetoothSocket socket, final BluetoothDevice device) {
        cancelConnecting();
        closeConnection();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        heartbeatThread = new HeartbeatThread(connectedThread);
        heartbeatThread.start();
        onConnected(device.getAddress());
    }

    /**
     * Closing the socket makes the reader's blocking read throw, and its catch calls
     * connectionLost, so a disconnect can be followed by a CONNECTION_LOST message from that
     * thread.
     */
    private void closeConnection() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (heartbeatThread != null) {
            heartbeatThread.terminate();
            heartbeatThread = null;
        }
    }

    /**
     * Closing the pending socket makes its blocked connect() throw, so that thread then reports
     * FAILED_TO_CONNECT.
     */
    private void cancelConnecting() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    @Override
    public void searchServers() {
        if (context != null) {
            try {
                if (bluetoothAdapter.isEnabled()) {
                    if (state != ConnectionState.STATE_CONNECTED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                            sendStatus(HandlerMsg.SEARCHING_ERROR.ordinal());
                            return;
                        }
                        // The cancelled scan's finish broadcast is dropped in the receiver,
                        // because isDiscovering is true again by then.
                        if (bluetoothAdapter.isDiscovering()) {
                            bluetoothAdapter.cancelDiscovery();
                        }
                        // Registered before startDiscovery so no ACTION_FOUND is missed; the
                        // receiver unregisters itself once the scan finishes.
                        context.registerReceiver(discoveryReceiver, discoveryFilter);
                        foundServers.clear();
                        bluetoothAdapter.startDiscovery();
                        state = ConnectionState.STATE_DISCOVERING;
                    } else {
                        sendStatus(HandlerMsg.ALREADY_CONNECTED.ordinal());
                    }
                } else {
                    sendStatus(HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal());
                }
                // Every handled branch returns here. Only a null context, or a caught
                // NullPointerException or SecurityException, falls through to SEARCHING_ERROR.
                return;
            } catch (NullPointerException | SecurityException e) {
                //Null reference - Ignore
            }
        }
        sendStatus(HandlerMsg.SEARCHING_ERROR.ordinal());
    }

    @Override
    public void disconnect() {
        // State is reset first, then any pending attempt and any live link are closed.
        state = ConnectionState.STATE_NONE;
        cancelConnecting();
        closeConnection();
    }

    @Override
    public void close() {
        // A running search's receiver, a pending connect and a link are all let go.
        try {
            context.unregisterReceiver(discoveryReceiver);
        } catch (Exception e) {
            //Not registered
        }
        disconnect();
        // Messages raised after this point, including the reader's late CONNECTION_LOST, are
        // dropped.
        handler = null;
        instance = null;
    }

    @Override
    public void connect(final ServerModel serverModel) {
        if (bluetoothAdapter.isEnabled()) {
            if (state != ConnectionState.STATE_CONNECTED) {
                // getRemoteDevice throws IllegalArgumentException for a malformed address, and it
                // propagates to the caller.
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(serverModel.getServerAddress());
                // A reconnect during a pending attempt closes that attempt's socket first, so that
                // attempt reports FAILED_TO_CONNECT.
                if (state == ConnectionState.STATE_CONNECTING) {
                    cancelConnecting();
                }
                closeConnection();
                // Set before the thread starts, which may fail or connect before this line runs.
                state = ConnectionState.STATE_CONNECTING;
                connectThread = new ConnectThread(device);
                connectThread.start();
            } else {
                sendStatus(HandlerMsg.ALREADY_CONNECTED.ordinal());
            }
        } else {
            sendStatus(HandlerMsg.BLUETOOTH_NOT_ACTIVATED.ordinal());
        }
    }

    @Override
    public ConnectionState getState() {
        return state;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void sendPovReleased() {
        writeBytes(encodePovRelease());
    }

    @Override
    public void sendButtonReleased(int value) {
        writeBytes(encodeButtonRelease(value));
    }

    @Override
    public void sendJoystickReleased(JoystickType type) {
        writeBytes(encodeJoystickRelease(type));
    }

    @Override
    public void sendJoystickMove(JoystickType type, int x, int y) {
        writeBytes(encodeJoystickAxes(type, x, y));
    }

    @Override
    public void sendButtonPressed(int value) {
        writeBytes(encodeButtonPress(value));
    }

    @Override
    public void sendPovPressed(int value) {
        writeBytes(encodePovPress(value));
    }

    private class ConnectThread extends Thread {

        private final BluetoothSocket socket;

        private final BluetoothDevice device;

        private ConnectThread(BluetoothDevice device) {
            // Daemon, so a thread blocked in connect() does not keep the JVM from exiting.
            setDaemon(true);
            setName("BluetoothConnectingThread");
            this.device = device;

            BluetoothSocket tmp = null;
            try {
                // BLUETOOTH_CONNECT exists from Android 12 on; older versions skip this check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    // createRfcommSocketToServiceRecord looks the server up by SPP_UUID, so
                    // connect() succeeds only if the server advertises the same UUID.
                    tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (IOException e) {
                //Failed to create socket
            }
            // Null when BLUETOOTH_CONNECT is missing or creation failed. connect() in run then
            // throws, and the catch there reports FAILED_TO_CONNECT; cancel() then has nothing to
            // close.
            socket = tmp;
        }

        /**
         * Called from another thread to abort a blocking connect().
         */
        private void cancel() {
            try {
                socket.close();
            } catch (IOException | NullPointerException e) {
                //Failed to close socket, or there is none
            }
        }

        @Override
        public void run() {
            //Cancel discovery - otherwise connection will be slow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                // On Android 12 and later, cancelDiscovery needs BLUETOOTH_SCAN and would throw
                // SecurityException without it, so the attempt fails here instead.
                connectionFailed();
                return;
            }
            bluetoothAdapter.cancelDiscovery();

            try {
                // Blocks until the link is up, fails, or cancel closes the socket; a null socket
                // throws NullPointerException, which the same catch handles.
                socket.connect();
            } catch (Exception e) {
                connectionFailed();
                return;
            }

            synchronized (BluetoothConnection.this) {
                // Cleared before onSocketConnected, so its cancelConnecting does not close the
                // socket that just connected.
                connectThread = null;
            }
            //Connection established
            onSocketConnected(socket, device);
        }
    }

    private class ConnectedThread extends  Thread {

        private final BluetoothSocket socket;

        private final InputStream inputStream;

        private final OutputStream outputStream;

        /**
         * One worker runs the writes one at a time in submission order, so commands and heartbeats
         * never interleave on the stream.
         */
        private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

        private ConnectedThread(BluetoothSocket socket) {
            setDaemon(true);
            setName("BluetoothConnectedThread");
            this.socket = socket;

            InputStream tmpInputStream = null;
            OutputStream tmpOutputStream = null;
            try {
                tmpInputStream = socket.getInputStream();
                tmpOutputStream = socket.getOutputStream();
            } catch (IOException e) {
                //Failed to initialize io streams
            }
            // The streams stay null if the socket could not supply them; run then fails at once
            // with NullPointerException and reports the loss.
            inputStream = tmpInputStream;
            outputStream = tmpOutputStream;
        }

        private void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                //Failed to close socket
            }
            // After shutdown, writeAsync throws RejectedExecutionException, which writeBytes turns
            // into CONNECTION_LOST.
            writeExecutor.shutdown();
        }

        private void write(byte[] buffer) {
            try {
                // Runs on the executor thread; an IOException here is how a dropped link shows up
                // while sending.
                outputStream.write(buffer, 0, buffer.length);
                outputStream.flush();
            } catch (IOException e) {
                connectionLost();
            }
        }

        private void writeAsync(byte[] buffer) {
            // Returns at once, so the caller never sees a write failure, only the later
            // CONNECTION_LOST.
            writeExecutor.execute(() -> write(buffer));
        }

        /**
         * Reads and discards each incoming byte only to learn when the stream ends. read returns
         * -1 when the peer closes and throws when the socket is closed locally; both paths report
         * CONNECTION_LOST.
         */
        @Override
        public void run() {
            /*Check whether the connection is alive*/
            try {
                while (inputStream.read() != -1) ;

                //Connection has been dropped
                connectionLost();
            } catch (IOException | NullPointerException e) {
                connectionLost();
            }
        }
    }

    /**
     * Queues a 13-byte frame of zeros on the connected thread's writer every 1500 ms, so a dead
     * peer shows up as a failing write.
     */
    public static class HeartbeatThread extends Thread {

        private final ConnectedThread connectedThread;

        /**
         * Volatile so the loop sees the write that terminate makes from another thread.
         */
        private volatile boolean running = true;

        private HeartbeatThread(ConnectedThread connectedThread) {
            this.connectedThread = connectedThread;
            running = true;
        }

        private void terminate() {
            // The interrupt wakes the loop from its sleep; once the flag is false, the loop ends
            // at its next check.
            interrupt();
            running = false;
        }

        @Override
        public synchronized void run() {
            while (running) {
                try {
                    // Any exception, such as RejectedExecutionException once the writer is shut
                    // down, is swallowed, so only terminate ends this loop.
                    connectedThread.writeAsync(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        /*Ignore*/
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The service UUID used when ConnectThread creates its socket; the server must listen on the
     * same one.
     */
    private static final UUID SPP_UUID = DisplayUtil.parseUuid("f481f7fd-ed0c-4ec9-8cb0-0d5ff64ea7df");
}
