/*
 * Keeps one WiFi gamepad link per process and reports its progress to the current Handler as
 * messages whose what is a HandlerMsg ordinal. searchServers starts a DiscoveryThread that
 * broadcasts a probe and collects UDP replies. connect starts a ConnectThread that opens a TCP
 * socket and, on success, hands it to onSocketConnected, which starts a ConnectedThread that reads
 * the socket and a HeartbeatThread that writes through it. The send methods encode frames with
 * CommandEncoder and queue them on the ConnectedThread's single write thread. The state field is
 * shared by all these threads, and connect and searchServers check it first.
 */
package app.bluetooth;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.bellarex.droidjoy_demo.enumeration.ConnectionState;
import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.enumeration.HandlerMsg;
import com.bellarex.droidjoy_demo.enumeration.JoystickType;
import com.bellarex.droidjoy_demo.model.ServerModel;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Process-wide singleton for the WiFi link, the counterpart of BluetoothConnection: the same
 * frames, Handler messages and states. Servers are found by a UDP broadcast to the broadcast port
 * of the Wi-Fi network, and the link is a TCP connection to the connection port; both ports are
 * read from the connection settings at each search and connect.
 */
public class WifiConnection extends CommandEncoder implements GamepadConnection {

    /**
     * Discovery probe. A server answers it with one datagram that holds its name (UTF-8); the
     * server's address is taken from that reply.
     */
    public static final String DISCOVERY_PROBE = "discover";

    /**
     * How long replies to one probe are collected.
     */
    private static final int DISCOVERY_TIME = 2000;

    /**
     * Milliseconds that socket.connect waits before ConnectThread gives up and reports
     * FAILED_TO_CONNECT.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    /**
     * close() clears this, so the next getInstance builds a fresh object.
     */
    private static WifiConnection instance = null;

    /**
     * Set by every getInstance call to the application context and used for the Wi-Fi and
     * preference services.
     */
    private Context context;
    /**
     * Receiver of every status message. getInstance and setHandler replace it and close clears it,
     * after which reports from threads still running are dropped.
     */
    private Handler handler;

    /**
     * connectThread is the attempt in progress. ConnectThread compares itself with it under the
     * object's lock to learn whether it was cancelled or replaced.
     */
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private HeartbeatThread heartbeatThread;

    /**
     * connect and searchServers read it to refuse or restart work, and the worker threads set it
     * back to STATE_NONE when they end.
     */
    private ConnectionState state = ConnectionState.STATE_NONE;

    private WifiConnection() {
    }

    /**
     * Builds the instance on first use and otherwise returns the existing one. Each call re-points
     * the handler, so the last caller's Handler gets all later reports, including those of threads
     * started earlier.
     */
    public static WifiConnection getInstance(Handler handler, Context context) {
        if (instance == null) {
            instance = new WifiConnection();
        }
        instance.handler = handler;
        /*Use application context to prevent context leaks*/
        instance.context = context.getApplicationContext();
        return instance;
    }

    private void sendStatus(int msgType) {
        sendStatusWithData(msgType, null);
    }

    /**
     * The message's what is the HandlerMsg ordinal and its obj is the payload, such as the
     * found-server list or the connected address. A failure to post is swallowed, so a worker
     * thread never dies on it.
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
     * Stops the heartbeat so it no longer writes to a dead link. The reader and the socket are
     * left for disconnect or the next connect to close.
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

    private WifiManager getWifiManager() {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private PreferenceManager getPreferences() {
        return PreferenceManager.getInstance(context);
    }

    /**
     * The directed broadcast address of the Wi-Fi network, (ip & mask) | ~mask; the ints hold the
     * first octet in the low byte. Null without a network, as the limited broadcast
     * 255.255.255.255 is never used.
     */
    private InetAddress getBroadcastAddress() throws IOException {
        DhcpInfo dhcpInfo = getWifiManager().getDhcpInfo();
        // A zero netmask means there is no DHCP lease, so there is no network to broadcast on.
        if (dhcpInfo == null || dhcpInfo.netmask == 0) {
            return null;
        }
        int broadcast = (dhcpInfo.ipAddress & dhcpInfo.netmask) | ~dhcpInfo.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) (broadcast >> (k * 8));
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * connectedThread is null when there is no link, and its executor refuses tasks after cancel.
     * Both cases are reported as CONNECTION_LOST instead of throwing to the UI caller.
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
     * Runs on the connecting thread. Any previous link is closed before the new reader and
     * heartbeat start, and CONNECTED is set before SUCCESSFUL_CONNECTED is sent.
     */
    private void onSocketConnected(final Socket socket, final String address) {
        // ConnectThread has already cleared connectThread before calling this, so this only stops
        // an attempt started in the meantime. closeConnection then drops any earlier reader and
        // heartbeat, so only one link writes.
        cancelConnecting();
        closeConnection();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        heartbeatThread = new HeartbeatThread(connectedThread);
        heartbeatThread.start();
        state = ConnectionState.STATE_CONNECTED;
        sendStatusWithData(HandlerMsg.SUCCESSFUL_CONNECTED.ordinal(), address);
    }

    /**
     * Closing the socket makes the old reader's blocking read fail, so that ConnectedThread ends
     * on its own and sends CONNECTION_LOST to whichever handler is set.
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
     * Synchronized on the instance, the same lock ConnectThread takes to check whether it is still
     * the current attempt. Closing its socket makes a pending connect throw.
     */
    private synchronized void cancelConnecting() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    @Override
    public void searchServers() {
        // Each branch that starts a search or sends its own message returns. A missing context, no
        // broadcast address or an exception falls through to SEARCHING_ERROR and leaves the state
        // unchanged.
        if (context != null) {
            try {
                if (getWifiManager().isWifiEnabled()) {
                    if (state != ConnectionState.STATE_CONNECTED) {
                        InetAddress broadcastAddress = getBroadcastAddress();
                        if (broadcastAddress != null) {
                            state = ConnectionState.STATE_DISCOVERING;
                            // The broadcast port is read from the connection settings here, so a
                            // changed setting applies at the next search.
                            new DiscoveryThread(broadcastAddress, getPreferences().connectModel.getBroadcastPort()).start();
                            return;
                        }
                    } else {
                        sendStatus(HandlerMsg.ALREADY_CONNECTED.ordinal());
                        return;
                    }
                } else {
                    sendStatus(HandlerMsg.WIFI_NOT_ACTIVATED.ordinal());
                    return;
                }
            } catch (IOException | RuntimeException e) {
                //No usable network - reported below
            }
        }
        sendStatus(HandlerMsg.SEARCHING_ERROR.ordinal());
    }

    @Override
    public void disconnect() {
        state = ConnectionState.STATE_NONE;
        // Clearing connectThread under the lock lets the cancelled attempt see that it was
        // replaced and stay silent, so no FAILED_TO_CONNECT follows a disconnect.
        cancelConnecting();
        closeConnection();
    }

    @Override
    public void close() {
        // A pending connect and a link are let go; a search ends by itself and reports nowhere.
        disconnect();
        handler = null;
        instance = null;
    }

    @Override
    public void connect(final ServerModel serverModel) {
        if (getWifiManager().isWifiEnabled()) {
            if (state != ConnectionState.STATE_CONNECTED) {
                // A pending attempt is cancelled rather than waited for. Its thread then sees that
                // it was replaced and sends no failure.
                if (state == ConnectionState.STATE_CONNECTING) {
                    cancelConnecting();
                }
                closeConnection();
                // Set before the thread starts, which may fail at once on a refused port.
                state = ConnectionState.STATE_CONNECTING;
                // The connection port is read from the connection settings at each connect.
                connectThread = new ConnectThread(serverModel.getServerAddress(), getPreferences().connectModel.getConnectionPort());
                connectThread.start();
            } else {
                sendStatus(HandlerMsg.ALREADY_CONNECTED.ordinal());
            }
        } else {
            sendStatus(HandlerMsg.WIFI_NOT_ACTIVATED.ordinal());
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
        // Each send encodes a frame with CommandEncoder and queues it. With no link, the call
        // reports CONNECTION_LOST instead of sending.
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

    /**
     * Broadcasts the probe once and collects the replies for DISCOVERY_TIME, one server per
     * address. Reports SERVER_FOUND with a new list, SERVER_NOT_FOUND or SEARCHING_ERROR.
     */
    private class DiscoveryThread extends Thread {

        private final InetAddress broadcastAddress;

        private final int port;

        private DiscoveryThread(InetAddress broadcastAddress, int port) {
            // As a daemon thread, a search in progress does not keep the process alive.
            setDaemon(true);
            setName("WifiDiscoveryThread");
            this.broadcastAddress = broadcastAddress;
            this.port = port;
        }

        @Override
        public void run() {
            ArrayList<ServerModel> foundServers = new ArrayList<>();
            // An unbound socket on an ephemeral port, to which the replies come back.
            // try-with-resources closes it on every exit path.
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setBroadcast(true);
                byte[] probe = DISCOVERY_PROBE.getBytes(StandardCharsets.US_ASCII);
                socket.send(new DatagramPacket(probe, probe.length, broadcastAddress, port));

                // The deadline covers the whole collection, not each reply. Each receive waits
                // only for the time left: a reply after 1200 ms leaves an 800 ms timeout for the
                // next one.
                long end = System.currentTimeMillis() + DISCOVERY_TIME;
                // One 256-byte buffer is reused for every reply, and a longer datagram is cut to
                // 256 bytes. Each name is copied out before the next receive overwrites the
                // buffer.
                byte[] buffer = new byte[256];
                long left;
                while ((left = end - System.currentTimeMillis()) > 0) {
                    DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                    socket.setSoTimeout((int) left);
                    try {
                        socket.receive(reply);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    String address = reply.getAddress().getHostAddress();
                    // Replies are keyed by sender address, so a server that answers twice is
                    // listed once, under its first name.
                    if (isNewServer(foundServers, address)) {
                        String name = new String(reply.getData(), reply.getOffset(), reply.getLength(), StandardCharsets.UTF_8);
                        // Each found server gets a fresh random id, so the same server found by
                        // two searches has two different ids.
                        foundServers.add(new ServerModel(UUID.randomUUID().toString(), name, address, ConnectionType.WiFi));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Any socket error drops the servers found so far and reports only
                // SEARCHING_ERROR.
                state = ConnectionState.STATE_NONE;
                sendStatus(HandlerMsg.SEARCHING_ERROR.ordinal());
                return;
            }
            // The state is reset before reporting, so a receiver can start a new search or connect
            // at once.
            state = ConnectionState.STATE_NONE;
            if (foundServers.isEmpty()) {
                sendStatus(HandlerMsg.SERVER_NOT_FOUND.ordinal());
            } else {
                sendStatusWithData(HandlerMsg.SERVER_FOUND.ordinal(), foundServers);
            }
        }

        private boolean isNewServer(ArrayList<ServerModel> servers, String address) {
            for (ServerModel server : servers) {
                if (server.getServerAddress().equals(address)) {
                    return false;
                }
            }
            return true;
        }
    }

    private class ConnectThread extends Thread {

        /**
         * Created with the thread so that cancel can close it before or during connect. Closing it
         * makes connect throw and ends the attempt.
         */
        private final Socket socket = new Socket();

        private final String address;

        private final int port;

        private ConnectThread(String address, int port) {
            setDaemon(true);
            setName("WifiConnectingThread");
            this.address = address;
            this.port = port;
        }

        private void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                //Failed to close socket
            }
        }

        @Override
        public void run() {
            try {
                // The address may be a host name; it is resolved here, off the caller's thread.
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                socket.setTcpNoDelay(true);
            } catch (Exception e) {
                cancel();
                // A cancelled attempt reports nothing; its canceller has set the state.
                synchronized (WifiConnection.this) {
                    if (connectThread != this) {
                        return;
                    }
                    connectThread = null;
                }
                connectionFailed();
                return;
            }

            // A connect that succeeds after being cancelled or replaced closes its socket instead
            // of taking over the link.
            synchronized (WifiConnection.this) {
                if (connectThread != this) {
                    cancel();
                    return;
                }
                connectThread = null;
            }
            //Connection established
            onSocketConnected(socket, address);
        }
    }

    private class ConnectedThread extends Thread {

        private final Socket socket;

        private final InputStream inputStream;

        private final OutputStream outputStream;

        /**
         * One thread runs every write, so frames from the UI and the heartbeat go out in the order
         * they were queued and never interleave on the stream.
         */
        private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

        private ConnectedThread(Socket socket) {
            setDaemon(true);
            setName("WifiConnectedThread");
            this.socket = socket;

            // If getting a stream fails, the field stays null. The NullPointerException that read
            // or write then throws is handled as a lost connection.
            InputStream tmpInputStream = null;
            OutputStream tmpOutputStream = null;
            try {
                tmpInputStream = socket.getInputStream();
                tmpOutputStream = socket.getOutputStream();
            } catch (IOException e) {
                //Failed to initialize io streams
            }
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
            // into CONNECTION_LOST. Tasks already queued still run, fail on the closed socket and
            // report the loss.
            writeExecutor.shutdown();
        }

        private void write(byte[] buffer) {
            try {
                outputStream.write(buffer, 0, buffer.length);
                outputStream.flush();
            } catch (IOException | NullPointerException e) {
                connectionLost();
            }
        }

        private void writeAsync(byte[] buffer) {
            writeExecutor.execute(() -> write(buffer));
        }

        @Override
        public void run() {
            // Reads and discards every incoming byte. The loop only notices, by -1 at the end of
            // the stream or by an IOException, that the server has gone.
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
     * Static nested, so it reaches the link only through the ConnectedThread it was given. Each
     * new link gets a new heartbeat.
     */
    private static class HeartbeatThread extends Thread {

        private final ConnectedThread connectedThread;

        private volatile boolean running = true;

        private HeartbeatThread(ConnectedThread connectedThread) {
            setDaemon(true);
            this.connectedThread = connectedThread;
        }

        /**
         * interrupt wakes the sleep at once, and the cleared flag stops the loop at its next
         * check.
         */
        private void terminate() {
            interrupt();
            running = false;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    // Every 1500 ms, queues a 13-byte all-zero frame on the link's write thread.
                    // Writes refused after the executor shuts down are swallowed by the outer
                    // catch, so the loop runs until terminate.
                    connectedThread.writeAsync(new byte[13]);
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
}
