/*
 * Runs the waiting screen before a game: it joins peer id 1 through the shared GameServer and lets
 * the player tap or shuffle the board, sending each change. update() drives integer states 0 to 7,
 * while onMessage, called on the server's accept thread, switches state on packets from id 1. A
 * start (type 3) or a snapshot (type 6) leads through a short wait and fade to scene key 7. An end
 * packet or a confirmed back leads instead to state 7, which stops the server and selects scene
 * key 2.
 */
package app.game;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.config.GameConstants;
import app.common.GameUtil;
import app.engine.GameScreen;
import app.game.board.Board;
import app.game.board.Button;
import app.game.board.FadeEffect;
import app.game.board.ItemList;
import app.game.board.ProgressBar;
import app.game.board.Sprite;
import app.multicast.DiscoveryPacket;
import app.multicast.GameServer;
import app.multicast.MessageListener;
import app.multicast.Peer;

import java.util.concurrent.ConcurrentSkipListMap;

public class HostScene extends GameScreen implements MessageListener {
	public Sprite backdrop;
	public Board board;
	public ItemList playerList;
	public ProgressBar progressBar;
	public Button shuffleButton;
	public GameServer server;
	public FadeEffect overlay;
	public int waitTicks;
	public int leaveTicks;

	@Override
	public void onServerError(int code) {

	}

	@Override
	public void onMessage(DiscoveryPacket packet, int peerId) {
		boolean fromHost = peerId == 1;
		int type = packet.protocolVersion;
		if (fromHost) {
			if (type == 2) {
				ConcurrentSkipListMap<Integer, Cell> rooms = packet.peers;
				server.rooms = rooms;
				playerList.items = rooms;
				playerList.updateMaxScroll();
				// Only the first room list ends the wait of state 1; later ones just refresh the
				// list.
				if (state == 1) {
					progressBar.setState(0);
					state = 2;
				}
			} else if (type == 3) {
				progressBar.setState(4);
				sendBoardState();
				state = 3;
			} else if (type == 6) {
				// The snapshot is stored in the bean with bean.boardStateReceived set; it is not
				// drawn on this screen.
				BoardState boardState = packet.syncState;
				ConcurrentSkipListMap<Integer, Cell> rooms = packet.peers;
				server.rooms = rooms;
				bean.boardState = boardState;
				boardState.roomId = packet.sourceId;
				playerList.items = rooms;
				playerList.updateMaxScroll();
				bean.boardStateReceived = true;
				progressBar.setState(4);
				state = 3;
			} else if (type == 5) {
				progressBar.setState(3);
				server.stop();
				state = 5;
			}
		}
	}

	public HostScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void draw(Canvas canvas) {
		backdrop.draw(canvas);
		board.drawBoard(canvas);
		playerList.drawList(canvas);
		shuffleButton.draw(canvas);
		progressBar.draw(canvas);
		overlay.drawFade(canvas);
	}

	@Override
	public void onTouch(float xPos, float yPos, MotionEvent event) {
		int x = (int) xPos;
		int y = (int) yPos;
		if (state == 2) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (shuffleButton.contains(x, y)) {
					shuffleButton.setPressed(true);
				} else if (board.onTap(x, y)) {
					sendBoardState();
				}
			}

			playerList.onTouch(x, y, event.getAction());
		} else if (state == 5) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				overlay.setState(1);
				state = 7;
			}
		}
	}

	@Override
	public void onBack() {
		if (state == 5) {
			overlay.setState(1);
			state = 7;
		} else if (state != 6 && state != 7) {
			bean.uiHandler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onMessage(int code) {
		if (code == 4) {
			progressBar.setState(2);
			DiscoveryPacket packet = GameUtil.createPacket(5);
			server.send(packet);
			state = 6;
		}
	}

	@Override
	public void tick(long elapsed) {
		progressBar.update();
		overlay.updateFade(elapsed);
	}

	@Override
	public void update() {
		if (state == 0) {
			board.setCellValues(bean.board);
			// Only the first entry starts the server. Peer 1 is registered at bean.hostAddress so
			// send() has a target, then a type 1 packet carries this player's board, name and
			// colour.
			if (!server.running) {
				server.listener = this;
				Peer host = new Peer();
				host.address = bean.hostAddress;
				host.id = 1;
				server.peers.put(1, host);
				server.start();
				DiscoveryPacket packet = GameUtil.createPacket(1);
				packet.grid = bean.board;
				packet.name = bean.nickname;
				packet.colour = bean.playerColour;
				server.send(packet);
				progressBar.setState(1);
				state = 1;
			} else {
				playerList.items = server.rooms;
				playerList.updateMaxScroll();
				state = 2;
			}
		} else if (state == 2) {
			board.advance();
			// The pressed flag is consumed here, so one press shuffles and sends exactly once.
			if (shuffleButton.pressed) {
				board.generator.shuffle();
				board.setCellValues(board.generator.values);
				sendBoardState();
				shuffleButton.setPressed(false);
			}
		} else if (state == 3) {
			// Waits five update() calls before fading toward scene key 7.
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				overlay.setState(1);
				state = 4;
			}
		} else if (state == 4) {
			if (overlay.state == 2) {
				// The server is left running on this path, unlike in state 7.
				bean.sceneKey = 7;
			}
		} else if (state == 6) {
			if (leaveTicks < 5) {
				leaveTicks++;
			} else {
				overlay.setState(1);
				state = 7;
			}
		} else if (state == 7 && overlay.state == 2) {
			server.stop();
			bean.sceneKey = 2;
		}
	}

	public final void sendBoardState() {
		// send() addresses peer 1 and replaces any packet still pending for it.
		DiscoveryPacket packet = GameUtil.createPacket(4);
		packet.grid = board.getCellValues();
		server.send(packet);
	}

	@Override
	public void init() {
		server = bean.gameServer;
		server.listener = this;
		board = new Board(bean, GameConstants.BOARD_FRAME);
		playerList = new ItemList(bean);
		playerList.setBounds(GameConstants.PLAYER_LIST_BOUNDS, 100);
		playerList.setState(1);

		progressBar = new ProgressBar(bean);
		progressBar.setFrame(GameConstants.PROGRESS_BAR_FRAME);
		backdrop = new Sprite(bean);
		backdrop.setState(0);

		shuffleButton = new Button(bean);
		shuffleButton.setFrame(GameConstants.SHUFFLE_BUTTON_FRAME);
		shuffleButton.setPressedFrame(GameConstants.SHUFFLE_BUTTON_PRESSED_FRAME);
		shuffleButton.setState(9);
		overlay = new FadeEffect(bean);
		overlay.setState(3);
	}
}
