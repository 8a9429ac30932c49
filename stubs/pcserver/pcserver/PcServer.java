/*
 * Stand-in for the PC server program that the app's WiFi connection talks to (the real one runs on
 * the PC and cannot be had). Loopback only. It answers the app's UDP discovery probe with its
 * name, accepts the app's TCP connection, decodes every 13-byte frame (a type letter and three
 * 4-byte big-endian ints, as app.util.ByteUtil writes them) and prints one line per frame:
 *
 *   button-press 7, button-release 7, stick l 16384 120, stick-release l, pov-press 2,
 *   pov-release, heartbeat
 *
 * plus "connected <address>" on accept and "disconnected" when the app closes the link.
 *
 * Run:   java stubs/pcserver/pcserver/PcServer.java [--name NAME] [--port 4268]
 *            [--broadcast-port 4269] [--broadcast-address 127.255.255.255] [--second NAME2]
 * --second also answers discovery, and accepts connections, from 127.0.0.2 under NAME2 (the case
 * of several servers). The app finds it when the Wi-Fi DHCP info says 127.0.0.1/255.0.0.0.
 *
 * In a test: PcServer server = new PcServer("PC", 4268, 4269).start(); ... server.lines(),
 * server.awaitLine("button-press 7", 5000), server.dropClients(), server.stop().
 */
package pcserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PcServer {

    /** The probe the app broadcasts (WifiConnection.DISCOVERY_PROBE); other datagrams are ignored. */
    public static final String DISCOVERY_PROBE = "discover";

    public static final String FIRST_ADDRESS = "127.0.0.1";
    public static final String SECOND_ADDRESS = "127.0.0.2";

    private final String name;
    private final int port;
    private final int broadcastPort;
    private String broadcastAddress = "127.255.255.255";
    private String secondName;
    private PrintStream out;

    private final List<String> lines = new ArrayList<>();
    private final List<ServerSocket> serverSockets = new ArrayList<>();
    private final List<Socket> clients = new ArrayList<>();
    private final List<Socket> dropped = new ArrayList<>();
    private DatagramSocket discoverySocket;
    private volatile boolean running;

    public PcServer(String name, int port, int broadcastPort) {
        this.name = name;
        this.port = port;
        this.broadcastPort = broadcastPort;
    }

    /** Also answers discovery and accepts connections on 127.0.0.2, under the given name. */
    public PcServer withSecondServer(String secondName) {
        this.secondName = secondName;
        return this;
    }

    /** The address the discovery socket listens on; the app broadcasts to it. */
    public PcServer withBroadcastAddress(String broadcastAddress) {
        this.broadcastAddress = broadcastAddress;
        return this;
    }

    /** Also prints every line to the stream. */
    public PcServer printTo(PrintStream out) {
        this.out = out;
        return this;
    }

    public synchronized PcServer start() throws IOException {
        running = true;
        discoverySocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(broadcastAddress), broadcastPort));
        thread("discovery", this::answerDiscovery);
        listen(FIRST_ADDRESS);
        if (secondName != null) {
            listen(SECOND_ADDRESS);
        }
        return this;
    }

    /** Closes every socket; the app sees its link drop and further connects refused. */
    public synchronized void stop() {
        running = false;
        discoverySocket.close();
        for (ServerSocket serverSocket : serverSockets) {
            closeQuietly(serverSocket);
        }
        serverSockets.clear();
        dropClients();
    }

    /** Closes the app's connections while the server keeps running. */
    public synchronized void dropClients() {
        for (Socket client : clients) {
            dropped.add(client);
            closeQuietly(client);
        }
        clients.clear();
    }

    public synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    /** Waits until the line has been printed; true if it was within the time. */
    public synchronized boolean awaitLine(String line, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!lines.contains(line)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    private synchronized void print(String line) {
        lines.add(line);
        if (out != null) {
            out.println(line);
        }
        notifyAll();
    }

    private void listen(String address) throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(address), port));
        serverSockets.add(serverSocket);
        thread("accept " + address, () -> accept(serverSocket));
    }

    private void answerDiscovery() {
        byte[] buffer = new byte[256];
        while (running) {
            DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
            try {
                discoverySocket.receive(probe);
            } catch (IOException e) {
                return;
            }
            String text = new String(probe.getData(), probe.getOffset(), probe.getLength(), StandardCharsets.US_ASCII);
            if (!DISCOVERY_PROBE.equals(text)) {
                continue;
            }
            print("discovery " + probe.getAddress().getHostAddress());
            reply(FIRST_ADDRESS, name, probe);
            if (secondName != null) {
                reply(SECOND_ADDRESS, secondName, probe);
            }
        }
    }

    private void reply(String from, String serverName, DatagramPacket probe) {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(from), 0))) {
            byte[] reply = serverName.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
        } catch (IOException e) {
            print("discovery reply failed: " + e.getMessage());
        }
    }

    private void accept(ServerSocket serverSocket) {
        while (running) {
            Socket client;
            try {
                client = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                clients.add(client);
            }
            print("connected " + client.getLocalAddress().getHostAddress());
            thread("client", () -> readFrames(client));
        }
    }

    private void readFrames(Socket client) {
        try (DataInputStream in = new DataInputStream(client.getInputStream())) {
            while (true) {
                int type = in.read();
                if (type == -1) {
                    break;
                }
                print(decode((char) type, in.readInt(), in.readInt(), in.readInt()));
            }
        } catch (EOFException e) {
            // The app closed the link in the middle of a frame
        } catch (IOException e) {
            // Reset by the app, or closed here
        }
        synchronized (this) {
            clients.remove(client);
            if (dropped.remove(client)) {
                return;
            }
        }
        closeQuietly(client);
        print("disconnected");
    }

    /** One frame as a line. The b, f and p frames carry their value in the first field. */
    public static String decode(char type, int a, int b, int c) {
        switch (type) {
            case 'b':
                return "button-press " + a;
            case 'f':
                return "button-release " + a;
            case 'l':
            case 'r':
                return "stick " + type + " " + a + " " + b;
            case 'g':
                return "stick-release l";
            case 'h':
                return "stick-release r";
            case 'p':
                return "pov-press " + a;
            case 'o':
                return "pov-release";
            case 0:
                return "heartbeat";
            default:
                return "unknown " + (int) type + " " + a + " " + b + " " + c;
        }
    }

    private static void thread(String name, Runnable body) {
        Thread thread = new Thread(body, "PcServer " + name);
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Already closed
        }
    }

    public static void main(String[] args) throws Exception {
        String name = "PC";
        int port = 4268;
        int broadcastPort = 4269;
        String broadcastAddress = null;
        String secondName = null;
        for (int k = 0; k < args.length; k++) {
            String value = k + 1 < args.length ? args[k + 1] : null;
            switch (args[k]) {
                case "--name": name = value; k++; break;
                case "--port": port = Integer.parseInt(value); k++; break;
                case "--broadcast-port": broadcastPort = Integer.parseInt(value); k++; break;
                case "--broadcast-address": broadcastAddress = value; k++; break;
                case "--second": secondName = value; k++; break;
                default:
                    System.err.println("usage: PcServer [--name NAME] [--port N] [--broadcast-port N]"
                            + " [--broadcast-address A] [--second NAME2]");
                    System.exit(2);
            }
        }
        PcServer server = new PcServer(name, port, broadcastPort).printTo(System.out);
        if (broadcastAddress != null) {
            server.withBroadcastAddress(broadcastAddress);
        }
        if (secondName != null) {
            server.withSecondServer(secondName);
        }
        server.start();
        System.out.println("PcServer '" + name + "' on " + FIRST_ADDRESS + ":" + port
                + (secondName != null ? " and " + SECOND_ADDRESS + ":" + port + " ('" + secondName + "')" : "")
                + ", discovery on " + server.broadcastAddress + ":" + broadcastPort);
        Thread.currentThread().join();
    }
}
