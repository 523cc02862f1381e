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
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public class GameServer implements Runnable {
	public ServerSocket serverSocket;
	public boolean running;
	public Thread serverThread;
	public MessageListener listener;
	public ConcurrentSkipListMap<Integer, Peer> peers = new ConcurrentSkipListMap<Integer, Peer>();
	public ConcurrentSkipListMap<Integer, PeerEntry> pending = new ConcurrentSkipListMap<Integer, PeerEntry>();
	public PacketSender scene;
	public ConcurrentSkipListMap<Integer, Cell> rooms = new ConcurrentSkipListMap<Integer, Cell>();

	public void send(DiscoveryPacket pp) {
		pp.sourceId = 1;
		sendTo(pp);
	}

	public void sendTo(DiscoveryPacket pp) {
		int serial = pp.sourceId;
		Peer c = peers.get(serial);
		if (c != null) {
			PeerEntry cc = new PeerEntry(c, pp);
			pending.put(serial, cc);
		}

	}

	public void addRoom(int serialNumber, String title, int numPlayers,
			int[][] board) {
		Cell e = new Cell();
		e.title = title;
		e.score = numPlayers;
		e.index = serialNumber;
		e.shape = board;
		rooms.put(serialNumber, e);
	}

	public void broadcast(DiscoveryPacket pp) {
		Collection<Cell> set = rooms.values();
		Iterator<Cell> iterator = set.iterator();

		while (iterator.hasNext()) {
			pp.sourceId = iterator.next().index;
			sendTo(pp);
		}
	}

	public final Peer findOrAddPeer(Socket cs) {
		String address = cs.getInetAddress().getHostAddress();
		Collection<Peer> set = peers.values();
		Iterator<Peer> iterator = set.iterator();

		while (iterator.hasNext()) {
			Peer e = iterator.next();
			if (e.address.equals(address))
				return e;
		}

		Peer e = new Peer();
		e.address = address;
		ConcurrentSkipListMap<Integer, Peer> map = peers;
		// take the lowest free id starting at 2
		int rr = 2;
		while (rr >= 0 && map.get(rr) != null)
			rr++;
		e.id = rr;
		peers.put(rr, e);
		return e;
	}

	public final DiscoveryPacket readMessage(BufferedInputStream bis)
			throws IOException {
		DiscoveryPacket pp = new DiscoveryPacket();

		// 4-byte length prefix, then the packet body
		byte[] buffer = readBody(bis, 4);
		int amount = GameUtil.readInt(buffer, 0);

		if (amount > 0) {
			buffer = readBody(bis, amount);
			PacketBuffer pb = new PacketBuffer(buffer);
			pp.protocolVersion = pb.readInt();
			pp.sourceId = pb.readInt();
			int type = pp.messageType = pb.readInt();

			if (type == 1 || type == 5 || type == 3) {
				if (type == 1) {
					pp.name = pb.readString();
					pp.replyPort = pb.readInt();
				} else if (type == 5) {
					pp.name = pb.readString();
					pp.replyPort = pb.readInt();
					pp.stateIndex = pb.readInt();
				}

				pp.readGrid(pb);
			} else if (type == 2) {
				pp.readPeers(pb);
			} else if (type == 4) {
				pp.readPeers(pb);
				pp.syncState = new BoardState();
				int n1 = pb.readInt();
				int n2 = pb.readInt();
				Vector<Integer> playerIds = new Vector<Integer>();

				for (int i = 0; i < n2; i++) {
					playerIds.add(pb.readInt());
				}

				int[][] cells = new int[5][5];

				for (int i = 0; i < cells.length; i++) {
					for (int j = 0; j < cells[i].length; j++)
						cells[i][j] = pb.readInt();
				}

				BoardState e = pp.syncState;
				e.playerIds = playerIds;
				e.phase = n1;
				e.cells = cells;
			}
		} else
			pp.protocolVersion = 0;

		return pp;
	}

	private static byte[] readBody(BufferedInputStream bis, int amount)
			throws IOException {
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(amount, chunk.length));
		int remaining = amount;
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
				if (serverSocket != null)
					serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.v("TEST", "stop e:" + e);
			}
		}

		if (scene != null)
			scene.running = false;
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
				Peer ca2 = findOrAddPeer(clientSocket);
				DiscoveryPacket pp = readMessage(din);
				listener.onMessage(pp, ca2.id);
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

	public final void start2() {
		this.running = true;
		serverThread = new Thread(this);
		serverThread.start();
		scene = new PacketSender(this);
		new Thread(scene).start();
	}
}
