/*
 * Accepts one TCP connection at a time on port 9893, reads a single length-prefixed packet from
 * it, identifies the sender by IP address and passes the packet to the listener on the accept
 * thread. Outgoing packets are not written here: send and sendTo only put them into pending, keyed
 * by peer id. peers, pending and rooms are concurrent maps touched both by the accept thread and
 * by the scenes, and stop clears all three.
 */
package app.multicast;

import android.util.Log;

import app.common.GameUtil;
import app.game.io.PacketBuffer;
import app.game.BoardState;
import app.game.Cell;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public class GameServer implements Runnable {
	public ServerSocket serverSocket;
	public boolean running;
	public Thread serverThread;
	public MessageListener listener;
	/**
	 * Id 1 is the peer a scene registers itself; findOrAddPeer gives other addresses ids from 2
	 * up.
	 */
	public ConcurrentSkipListMap<Integer, Peer> peers = new ConcurrentSkipListMap<Integer, Peer>();
	/**
	 * Holds at most one queued packet per peer id; a second put before the first is taken replaces
	 * it.
	 */
	public ConcurrentSkipListMap<Integer, PeerEntry> pending = new ConcurrentSkipListMap<Integer, PeerEntry>();
	public PacketSender sender;
	public ConcurrentSkipListMap<Integer, Cell> rooms = new ConcurrentSkipListMap<Integer, Cell>();

	public void send(DiscoveryPacket packet) {
		// send always targets peer 1.
		packet.sourceId = 1;
		sendTo(packet);
	}

	public void sendTo(DiscoveryPacket packet) {
		int id = packet.sourceId;
		Peer peer = peers.get(id);
		// Packets for an id with no Peer are dropped silently.
		if (peer != null) {
			pending.put(id, new PeerEntry(peer, packet));
		}

	}

	public void addRoom(int id, String name, int colour,
			int[][] board) {
		Cell cell = new Cell();
		cell.name = name;
		cell.colour = colour;
		cell.index = id;
		cell.board = board;
		rooms.put(id, cell);
	}

	public void broadcast(DiscoveryPacket packet) {
		// The same packet object is queued once per room index; rooms whose index has no Peer are
		// skipped by sendTo.
		Iterator<Cell> iterator = rooms.values().iterator();

		while (iterator.hasNext()) {
			packet.sourceId = iterator.next().index;
			sendTo(packet);
		}
	}

	public final Peer findOrAddPeer(Socket socket) {
		String address = socket.getInetAddress().getHostAddress();
		Iterator<Peer> iterator = peers.values().iterator();

		while (iterator.hasNext()) {
			Peer peer = iterator.next();
			// Matching is by host address only, so repeated connections from one address share a
			// Peer and its id.
			if (peer.address.equals(address))
				return peer;
		}

		Peer peer = new Peer();
		peer.address = address;
		// take the lowest free id starting at 2
		int id = 2;
		// With ids {1, 2, 3} the new peer gets 4, and with {1, 3} it gets 2. The test id >= 0 ends
		// the scan if the counter wraps past Integer.MAX_VALUE.
		while (id >= 0 && peers.get(id) != null)
			id++;
		peer.id = id;
		peers.put(id, peer);
		return peer;
	}

	public final DiscoveryPacket readMessage(BufferedInputStream bis)
			throws IOException {
		DiscoveryPacket packet = new DiscoveryPacket();

		// 4-byte length prefix, then the packet body
		byte[] buffer = readBody(bis, 4);
		int length = GameUtil.readInt(buffer, 0);

		// A zero or negative length reads no body and yields protocolVersion 0, a value neither
		// scene handles.
		if (length > 0) {
			buffer = readBody(bis, length);
			PacketBuffer pb = new PacketBuffer(buffer);
			packet.protocolVersion = pb.readInt();
			packet.sourceId = pb.readInt();
			int type = packet.messageType = pb.readInt();

			// Types 1, 5 and 3 all end with a grid; types 1 and 5 first carry name and colour, and
			// type 5 also carries a number.
			if (type == 1 || type == 5 || type == 3) {
				if (type == 1) {
					packet.name = pb.readString();
					packet.colour = pb.readInt();
				} else if (type == 5) {
					packet.name = pb.readString();
					packet.colour = pb.readInt();
					packet.number = pb.readInt();
				}

				packet.readGrid(pb);
			} else if (type == 2) {
				packet.readPeers(pb);
			} else if (type == 4) {
				packet.readPeers(pb);
				packet.syncState = new BoardState();
				int phase = pb.readInt();
				// A type 4 body is peers, phase, count, that many called numbers, then 25 cell
				// values in row-major order.
				int count = pb.readInt();
				Vector<Integer> calledNumbers = new Vector<Integer>();

				for (int i = 0; i < count; i++) {
					calledNumbers.add(pb.readInt());
				}

				int[][] cells = new int[5][5];

				for (int i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++)
						cells[i][j] = pb.readInt();
				}

				BoardState state = packet.syncState;
				state.calledNumbers = calledNumbers;
				state.phase = phase;
				state.cells = cells;
			}
		} else
			packet.protocolVersion = 0;

		return packet;
	}

	private static byte[] readBody(BufferedInputStream bis, int amount)
			throws IOException {
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(amount, chunk.length));
		int remaining = amount;
		// read may return fewer bytes than asked, so this loops until amount is filled. For
		// example, 20000 bytes come in reads of at most 8192, such as 8192, 8192 and 3616.
		while (remaining > 0) {
			int n = bis.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0)
				throw new EOFException();
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	public void stop() {
		if (running) {
			running = false;
			try {
				// Closing the socket makes a blocked accept() throw; run logs the error, and its
				// loop then sees running false and ends.
				if (serverSocket != null)
					serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("TEST", "stop e:" + e);
			}
		}

		if (sender != null)
			sender.running = false;
		peers.clear();
		rooms.clear();
		pending.clear();
	}

	@Override
	public void run() {
		serverSocket = null;
		try {
			serverSocket = new ServerSocket(9893);
		} catch (IOException e) {
			Log.v("TEST", "serverSocket e:" + e.toString());
			// On bind failure serverSocket stays null, so the loop below never runs.
			listener.onServerError(0);
		}
		while (running && serverSocket != null) {
			Socket clientSocket = null;
			BufferedInputStream din = null;
			DataOutputStream dout = null;
			try {
				clientSocket = serverSocket.accept();
				din = new BufferedInputStream(clientSocket.getInputStream());
				dout = new DataOutputStream(clientSocket.getOutputStream());
				Peer peer = findOrAddPeer(clientSocket);
				// Each connection carries exactly one packet, and the socket is closed in finally
				// before the next accept.
				DiscoveryPacket packet = readMessage(din);
				// The listener runs on this thread, so the next accept waits until the handler
				// returns.
				listener.onMessage(packet, peer.id);
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("TEST", "run e:" + e.toString());
			} finally {
				try {
					if (din != null) {
						din.close();
					}
					if (dout != null) {
						dout.close();
					}
					if (clientSocket != null) {
						clientSocket.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void removePeer(int id) {
		peers.remove(id);
		pending.remove(id);
		rooms.remove(id);
	}

	public final void start() {
		// running is set before the thread starts, so run's loop condition is already true.
		this.running = true;
		serverThread = new Thread(this);
		serverThread.start();
		sender = new PacketSender(this);
		new Thread(sender).start();
	}
}
