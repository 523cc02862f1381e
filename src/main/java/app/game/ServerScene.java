/*
 * Runs the host's lobby: update() steps a state machine from starting the game server and
 * multicast announcer (0), through board editing (1), a short delay and fade after ready (2, 3),
 * to a leave path (4, 5) that stops both servers. Peer packets arrive through
 * onMessage(DiscoveryPacket, int) and change server.rooms, which the list shows directly, and each
 * join or removal is rebroadcast as a type 2 room list. onBack sends code 4 to the UI handler, and
 * code 4 in onMessage(int) starts the leave path. Buttons, board taps and list touches act only in
 * state 1.
 */
package app.game;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.game.board.Board;
import app.game.board.Button;
import app.game.board.FadeEffect;
import app.game.board.ItemList;
import app.game.board.ProgressBar;
import app.game.board.Sprite;
import app.config.GameConstants;
import app.engine.GameScreen;
import app.multicast.DiscoveryPacket;
import app.multicast.GameServer;
import app.multicast.MessageListener;
import app.multicast.MulticastServer;
import app.game.multicast.ServerListenerTask;
import app.common.GameUtil;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.concurrent.ConcurrentSkipListMap;

public class ServerScene extends GameScreen implements MessageListener {
	public ProgressBar progressBar;
	public GameServer server;
	public Sprite background;
	public FadeEffect fader;
	public int leaveTicks;
	public int readyTicks;
	public Button readyBtn;
	public Button shuffleBtn;
	public ConcurrentSkipListMap<Integer, Cell> rooms;
	public ItemList netList;
	public Board gameBoard;

	@Override
	public void onMessage(DiscoveryPacket packet, int peerId) {
		// Version 1 adds the sender as a room and sends all peers the new list. It runs before the
		// membership check below, so a join from an unknown peer is accepted.
		if (packet.protocolVersion == 1) {
			this.server.addRoom(peerId, packet.name, packet.colour,
					packet.grid);
			this.netList.items = this.rooms;
			this.netList.updateMaxScroll();

			DiscoveryPacket roomList = GameUtil
					.createPacket(2);
			roomList.peers = this.server.rooms;

			this.server.broadcast(roomList);
		}

		// Any packet from a peer not in rooms stops here, so versions 4 and 5 act only for known
		// peers.
		if (this.server.rooms.get(peerId) == null) {
			return;
		}

		if (packet.protocolVersion == 4) {
			// Version 4 replaces that peer's stored board with the packet's grid.
			this.server.rooms.get(peerId).board = packet.grid;
		} else {
			if (packet.protocolVersion == 5) {
				// Version 5 removes the peer and rebroadcasts the smaller room list.
				this.server.removePeer(peerId);

				DiscoveryPacket roomList = GameUtil
						.createPacket(2);
				roomList.peers = this.server.rooms;

				this.server.broadcast(roomList);
			}
		}
	}

	@Override
	public void onServerError(int error) {
		// Only error 0 is passed on, as message 2 to the UI handler; other codes are ignored.
		if (error == 0) {
			this.bean.uiHandler.sendEmptyMessage(2);
		}
	}

	public ServerScene(GameBean bean) {
    	super(bean);
    }

	@Override
	public void init() {
		this.server = this.bean.gameServer;
		// rooms is the same map as server.rooms, so the list shows rooms as they change.
		this.rooms = this.server.rooms;
		this.server.listener = this;
		this.gameBoard = new Board(this.bean, GameConstants.BOARD_FRAME);
		this.netList = new ItemList(this.bean);
		this.netList.setBounds(GameConstants.PLAYER_LIST_BOUNDS, 100);
		this.netList.setState(1);

		this.readyBtn = new Button(this.bean);
		this.readyBtn.setFrame(GameConstants.ACTION_BUTTON_FRAME);
		this.readyBtn.setPressedFrame(GameConstants.ACTION_BUTTON_PRESSED_FRAME);
		this.readyBtn.setState(2);

		this.shuffleBtn = new Button(this.bean);
		this.shuffleBtn.setFrame(GameConstants.SHUFFLE_BUTTON_FRAME);
		this.shuffleBtn.setPressedFrame(GameConstants.SHUFFLE_BUTTON_PRESSED_FRAME);
		this.shuffleBtn.setState(9);

		this.progressBar = new ProgressBar(this.bean);
		this.progressBar.setFrame(GameConstants.PROGRESS_BAR_FRAME);

		this.background = new Sprite(this.bean);
		this.background.setState(0);

		this.fader = new FadeEffect(this.bean);
		this.fader.setState(3);
	}

	@Override
	public void tick(long time) {
		this.progressBar.update();
		this.fader.updateFade(time);
	}

	@Override
	public void onBack() {
		// Back asks to leave (peerId 4), except once shutdown has begun in states 4 and 5.
		if ((this.state == 4) || (this.state == 5)) {
			return;
		}
		this.bean.uiHandler.sendEmptyMessage(4);
	}

	@Override
	public void draw(Canvas canvas) {
		this.background.draw(canvas);

		this.gameBoard.drawBoard(canvas);

		this.netList.drawList(canvas);

		this.readyBtn.draw(canvas);
		this.shuffleBtn.draw(canvas);

		this.progressBar.draw(canvas);

		this.fader.drawFade(canvas);
	}

	@Override
	public void update() {
		if (this.state == 0) {
			// Setup runs only when the server is not yet running. The host itself sits at key 1,
			// with the player's colour.
			if (!this.server.running) {
				this.server.listener = this;
				Cell cell = new Cell();
				cell.index = 1;
				cell.name = this.bean.nickname;
				cell.colour = this.bean.playerColour;
				this.server.rooms.put(1, cell);

				this.server.start();

				MulticastServer announcer = this.bean.multicastServer;
				try {
					(announcer.socket = new MulticastSocket(19893)).setReuseAddress(true);
					announcer.socket.setBroadcast(true);
					announcer.initBroadcast();
				} catch (SocketException e) {
					Log.v("TEST", "Server initUdpSocket SocketException:" + e.toString());
					e.printStackTrace();
				} catch (IOException e) {
					Log.v("TEST", "Server initUdpSocket IOException:" + e.toString());
					e.printStackTrace();
				}
				new Thread(announcer).start();
				new Thread(new ServerListenerTask(announcer, announcer)).start();
			}

			// This runs on every entry to state 0, so the board is reloaded from bean.board even
			// when the server was already running.
			this.gameBoard.setCellValues(this.bean.board);

			this.netList.items = this.rooms;
			this.netList.updateMaxScroll();

			this.state = 1;
		} else if (this.state == 1) {
			this.gameBoard.advance();
			// readyBtn is not reset, because the scene leaves state 1 and onTouch ignores later
			// touches. The board is saved to bean.board before the type 3 packet goes out.
			if (this.readyBtn.pressed) {
				this.progressBar.setState(4);
				this.bean.board = this.gameBoard.getCellValues();

				DiscoveryPacket packet = GameUtil
						.createPacket(3);
				this.server.broadcast(packet);

				this.state = 2;
			} else if (this.shuffleBtn.pressed) {
				// The press is cleared after one reshuffle, so each press shuffles exactly once.
				this.gameBoard.generator.shuffle();
				this.gameBoard.setCellValues(this.gameBoard.generator.values);

				this.shuffleBtn.setPressed(false);
			}
		} else if (this.state == 2) {
			// readyTicks starts at 0, so the first five steps only count and the fade starts on the
			// sixth step after ready.
			if (this.readyTicks < 5) {
				this.readyTicks += 1;
				return;
			}
			this.fader.setState(1);

			this.state = 3;
		} else if (this.state == 3) {
			// The switch to scene key 6 waits until the fade reports state 2.
			if (this.fader.state != 2) {
				return;
			}

			this.bean.sceneKey = 6;
		} else if (this.state == 4) {
			// This is the same delay as state 2, counted in leaveTicks.
			if (this.leaveTicks < 5) {
				this.leaveTicks += 1;
				return;
			}
			this.fader.setState(1);

			this.state = 5;
		} else if (this.state == 5) {
			if (this.fader.state != 2) {
				return;
			}
			// The announcer and the game server are both stopped before returning to scene key 2.
			this.bean.multicastServer.stop();
			this.server.stop();
			this.bean.sceneKey = 2;
		}
	}

	@Override
	public void onTouch(float xPos, float yPos, MotionEvent event) {
		int x = (int) xPos;
		int y = (int) yPos;

		if (this.state == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (this.readyBtn.contains(x, y)) {
					this.readyBtn.setPressed(true);
				} else if (this.shuffleBtn.contains(x, y)) {
					this.shuffleBtn.setPressed(true);
				}

				// Board taps are passed on for every ACTION_DOWN, including one that also pressed
				// a button.
				this.gameBoard.onTap(x, y);
			}
			// The list receives every action in state 1, not only presses, and its return value is
			// ignored.
			this.netList.onTouch(x, y, event.getAction());
		}
	}

	@Override
	public void onMessage(int code) {
		// Code 4 shows progress state 2, tells peers with a type 5 packet, sends message 3 to the
		// announcer's handler, then enters state 4, whose delay leads to the fade and shutdown.
		if (code == 4) {
			this.progressBar.setState(2);

			DiscoveryPacket packet = GameUtil
					.createPacket(5);
			this.server.broadcast(packet);

			this.bean.multicastServer.handler
					.sendEmptyMessage(3);

			this.state = 4;
		}
	}
}
