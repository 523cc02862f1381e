/*
 * Gives a test a second network endpoint at ADDRESS, holding the game's ports. It makes a TCP
 * server socket and a UDP socket on a thread that has joined the network namespace named by
 * FAR_NETNS. A background thread accepts each TCP connection, reads one DiscoveryPacket with
 * GameServer.readMessage and appends it to received, which got and last search. send, receiveUdp
 * and sendUdp talk to the game directly. Only socket creation and binding go through inside, and
 * close ends the accept loop by closing the server socket.
 */
package app;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.multicast.DiscoveryPacket;
import app.multicast.GameServer;

/**
 * The far side of the network in a test: sockets made in the namespace stubs/netns-java made for
 * it (FAR_NETNS), so they stand at FAR_ADDRESS with the game's ports free.
 */
public class Far implements AutoCloseable {
    /**
     * Both come from the environment and have fixed defaults. GAME is where send connects and
     * sendUdp usually aims, and ADDRESS is what the far sockets bind to.
     */
    public static final String GAME = System.getenv().getOrDefault("GAME_ADDRESS", "10.77.0.1");
    public static final String ADDRESS = System.getenv().getOrDefault("FAR_ADDRESS", "10.77.0.2");

    /**
     * The two libc calls needed to join a namespace, loaded through JNA.
     */
    interface LibC extends Library {
        int open(String path, int flags);

        int setns(int fd, int type);
    }

    /**
     * One thread serves the whole test run. The factory wraps the executor's worker so that the
     * thread first opens the namespace file and calls setns, then runs the worker loop, so every
     * task submitted later runs in the namespace. If open fails, its result goes straight to
     * setns, and any non-zero setns result throws before the worker runs.
     */
    private static final ExecutorService INSIDE = Executors.newSingleThreadExecutor(task -> new Thread(() -> {
        LibC libc = Native.load("c", LibC.class);
        if (libc.setns(libc.open("/var/run/netns/" + System.getenv("FAR_NETNS"), 0), 0x40000000) != 0) {
            throw new IllegalStateException("no far namespace: run under stubs/netns-java");
        }
        task.run();
    }));

    /**
     * Blocks the caller until make has run on the namespace thread. An exception thrown by make
     * comes back from get wrapped in ExecutionException.
     */
    static <T> T inside(Callable<T> make) throws Exception {
        return INSIDE.submit(make).get();
    }

    /**
     * Every packet read off the TCP server, in arrival order. The list is copy-on-write because
     * the accept thread adds to it while test threads read and clear it.
     */
    public final List<DiscoveryPacket> received = new CopyOnWriteArrayList<>();
    public final ServerSocket server;
    public final DatagramSocket udp;

    /** Listens as a player's device does, on TCP 9893 and UDP 19893. */
    public Far() throws Exception {
        // The server has a backlog of 50 and is bound to ADDRESS only. The UDP socket binds port
        // 19893 on the wildcard address of the namespace.
        server = inside(() -> new ServerSocket(9893, 50, InetAddress.getByName(ADDRESS)));
        udp = inside(() -> new DatagramSocket(19893));
        // This must be set before sendUdp can send to a broadcast address, as the lobby test does.
        udp.setBroadcast(true);
        // The accept loop runs on a plain thread outside the namespace, which works because the
        // server socket already exists.
        new Thread(this::accept).start();
    }

    /**
     * Reads one packet per connection, then closes that socket. Any exception ends the loop for
     * good. This includes the one accept throws after close shuts the server, and also a packet
     * that fails to read.
     */
    private void accept() {
        GameServer reader = new GameServer();
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                received.add(reader.readMessage(new BufferedInputStream(socket.getInputStream())));
            } catch (Exception e) {
                return;
            }
        }
    }

    public boolean got(int protocolVersion) {
        return received.stream().anyMatch(packet -> packet.protocolVersion == protocolVersion);
    }

    /**
     * Scans the whole list and keeps the latest match, so a later packet of the same version wins.
     * Returns null when none has arrived.
     */
    public DiscoveryPacket last(int protocolVersion) {
        DiscoveryPacket last = null;
        for (DiscoveryPacket packet : received) {
            last = packet.protocolVersion == protocolVersion ? packet : last;
        }
        return last;
    }

    /** Sends a packet to the game over TCP, as a device at ADDRESS. */
    public void send(DiscoveryPacket packet) throws Exception {
        // The socket is created and bound to ADDRESS, with port 0 for any free port, on the
        // namespace thread. The connect below runs on the caller's thread, with a 2-second timeout
        // to the game's TCP port 9893.
        try (Socket socket = inside(() -> {
            Socket s = new Socket();
            s.bind(new InetSocketAddress(ADDRESS, 0));
            return s;
        })) {
            socket.connect(new InetSocketAddress(GAME, 9893), 2000);
            OutputStream out = socket.getOutputStream();
            out.write(packet.toBytes());
            out.flush();
        }
    }

    /** Receives the next UDP packet, or null after a second. */
    public DiscoveryPacket receiveUdp() throws Exception {
        // The buffer is new each call, so any bytes past the datagram stay zero. fromBytes gets
        // the whole buffer, not just datagram.getLength() bytes.
        byte[] buffer = new byte[10000];
        DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
        // The one-second timeout is set on every call, and a timeout returns null instead of
        // throwing.
        udp.setSoTimeout(1000);
        try {
            udp.receive(datagram);
        } catch (java.net.SocketTimeoutException e) {
            return null;
        }
        DiscoveryPacket packet = new DiscoveryPacket();
        packet.fromBytes(buffer);
        return packet;
    }

    public void sendUdp(DiscoveryPacket packet, String to) throws Exception {
        byte[] data = packet.toBytes();
        // Always sends to port 19893 at the given host, which may be GAME, a broadcast address or
        // another host.
        udp.send(new DatagramPacket(data, data.length, InetAddress.getByName(to), 19893));
    }

    @Override
    public void close() {
        // Closing the server makes the blocked accept throw, which ends the accept thread.
        // Failures here are ignored so the UDP socket is still closed.
        try {
            server.close();
        } catch (Exception ignored) {
        }
        udp.close();
    }
}
