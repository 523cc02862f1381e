/*
 * Runs the in-game screen for a player who follows peer id 1: it shows the board, the player list,
 * an action button and a progress bar, and moves through integer states driven by update(),
 * touches and packets. Packets arrive on the GameServer accept thread through onMessage. That
 * method either changes state directly or leaves a board snapshot in bean.boardState with
 * bean.boardStateReceived set, for update() to apply. State 1 waits for that snapshot, state 2 is
 * play, state 3 follows the end packet, and states 4 and 5 lead out through a fade to scene key 2.
 */
package app.game;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.common.GameUtil;
import app.config.GameConstants;
import app.engine.GameScreen;
import app.game.board.Board;
import app.game.board.Button;
import app.game.board.FadeEffect;
import app.game.board.ItemList;
import app.game.board.ProgressBar;
import app.game.board.Sprite;
import app.game.board.Tile;
import app.multicast.DiscoveryPacket;
import app.multicast.GameServer;
import app.multicast.MessageListener;

import java.util.concurrent.ConcurrentSkipListMap;

public class ClientScene extends GameScreen implements MessageListener {
	public Sprite backdrop;
	public Board board;
	public ItemList playerList;
	public Button actionButton;
	public ProgressBar progressBar;
	public GameServer server;
	public FadeEffect overlay;
	public int waitTicks;

	@Override
	public void onServerError(int code) {

	}

	@Override
	public void onMessage(DiscoveryPacket packet, int peerId) {
		// Packets from any id other than 1 are ignored entirely.
		boolean fromHost = peerId == 1;
		int type = packet.protocolVersion;
		if (fromHost) {
			if (type == 2) {
				ConcurrentSkipListMap<Integer, Cell> rooms = packet.peers;
				server.rooms = rooms;
				playerList.items = rooms;
				playerList.updateMaxScroll();
			} else if (type == 6) {
				ConcurrentSkipListMap<Integer, Cell> rooms = packet.peers;
				server.rooms = rooms;
				// The room id comes from the packet's sourceId, which sendBoardState uses to find
				// this player's Cell in server.rooms.
				bean.boardState = packet.syncState;
				bean.boardState.roomId = packet.sourceId;
				// Before the first snapshot has been applied, update() in state 1 copies it into
				// the tiles; after that it is applied at once.
				if (state == 1 || state == 0) {
					bean.boardStateReceived = true;
				} else {
					sendBoardState();
				}
			} else if (type == 3) {
				progressBar.setState(4);
				// Replies with this board's current values as a type 4 packet, then waits in state
				// 1 for the snapshot.
				DiscoveryPacket myBoard = GameUtil.createPacket(4);
				myBoard.grid = board.getCellValues();
				server.send(myBoard);
				state = 1;
			} else if (type == 5) {
				progressBar.setState(3);
				server.stop();
				state = 3;
			}

		}
	}

	public ClientScene(GameBean bean) {
		super(bean);
	}

	@Override
	public void draw(Canvas canvas) {
		backdrop.draw(canvas);
		board.drawBoard(canvas);
		playerList.drawList(canvas);
		actionButton.draw(canvas);
		progressBar.draw(canvas);
		overlay.drawFade(canvas);
	}

	@Override
	public void onBack() {
		if (state == 3) {
			overlay.setState(1);
			state = 5;
		} else if (state != 4 && state != 5) {
			bean.uiHandler.sendEmptyMessage(4);
		}
	}

	@Override
	public void onTouch(float xPos, float yPos, MotionEvent event) {
		int x = (int) xPos;
		int y = (int) yPos;

		if (state == 2) {

			// Button state 11 is set only when this player's Cell is selected in phase 1. Picking
			// a tile sends its value once and switches the button to 12, so further taps do
			// nothing until a new snapshot arrives.
			if (actionButton.state == 11) {
				Tile tile = board.cellAt(x, y);
				if (tile != null) {
					DiscoveryPacket packet = GameUtil.createPacket(7);
					packet.name = bean.nickname;
					packet.colour = bean.playerColour;
					packet.grid = bean.board;
					packet.number = tile.value;
					server.send(packet);
					tile.setState(3);
					actionButton.setState(12);
				}
			} else if (actionButton.state == 10) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (actionButton.contains(x, y)) {
						overlay.setState(1);
						actionButton.setPressed(true);
					}
				}
			}
			// The list sees every touch in state 2, whatever the button did.
			playerList.onTouch(x, y, event.getAction());
		} else if (state == 3) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				overlay.setState(1);
				state = 5;
			}
		}
	}

	@Override
	public void onMessage(int code) {
		if (code == 4) {
			progressBar.setState(2);
			server.send(GameUtil.createPacket(5));
			state = 4;
		}
	}

	@Override
	public void tick(long elapsed) {
		progressBar.update();
		// Tiles animate at twice the frame time, e.g. an elapsed of 16 advances the board by 32.
		board.animate(2L * elapsed);
		overlay.updateFade(elapsed);
	}

	@Override
	public void update() {
		if (state == 0) {
			progressBar.setState(4);
			this.state = 1;
		} else if (state == 1) {
			BoardState boardState = bean.boardState;
			if (bean.boardStateReceived) {
				progressBar.setState(0);
				{
					int[][] cells = boardState.cells;
					for (int i = 0; i < board.cells.length; i++) {
						for (int j = 0; j < board.cells[i].length; j++) {
							board.cells[i][j].setValue(cells[i][j]);
							board.cells[i][j].setState(1);
						}
					}
					// A fresh board starts with no matches, so the mask and the effect's bits are
					// cleared together before sendBoardState loads the room's mask.
					board.matchMask = 0;
					board.effect.done.reset();
					board.effect.bits = board.matchMask;
				}
				sendBoardState();
				state = 2;
				this.bean.boardStateReceived = false;
			}

		} else if (state == 2) {
			playerList.advanceIcon();
			board.advance();
			if (actionButton.pressed) {
				// Scene key 5 is set only once the fade started by the button press reports state
				// 2.
				if (overlay.state == 2) {
					bean.sceneKey = 5;
				}
			}
		} else if (state == 4) {
			// Gives the leave packet five update() calls, with waitTicks going from 0 to 4, before
			// the fade starts.
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				overlay.setState(1);
				state = 5;
			}
		} else if (state == 5) {
			if (overlay.state == 2) {
				// GameServer.stop also clears peers, rooms and pending.
				server.stop();
				bean.sceneKey = 2;
			}
		}
	}

	public final void sendBoardState() {
		BoardState boardState = bean.boardState;
		ConcurrentSkipListMap<Integer, Cell> rooms = server.rooms;
		if (boardState != null) {
			// Expects server.rooms to hold an entry for roomId. Phase 1 gives button 11 if that
			// cell is selected and 12 otherwise, phase 2 gives 10, and any other phase leaves the
			// button as it was.
			Cell cell = rooms.get(boardState.roomId);

			if (boardState.phase == 1) {
				actionButton.setState(cell.selected ? 11 : 12);
			} else if (boardState.phase == 2) {
				actionButton.setState(10);
			}

			board.setCellValues(boardState.cells);
			board.matchMask = cell.matchMask;
			board.highlightValues(boardState.calledNumbers);
		}

		// The player list is refreshed even when no snapshot exists yet.
		playerList.items = rooms;
		playerList.updateMaxScroll();
	}

	@Override
	public void init() {
		server = bean.gameServer;
		// Registering here routes every packet the shared server decodes to this scene.
		server.listener = this;

		board = new Board(bean, GameConstants.BOARD_FRAME);
		playerList = new ItemList(bean);
		playerList.setBounds(GameConstants.PLAYER_LIST_BOUNDS, 100);
		playerList.setState(2);

		actionButton = new Button(bean);
		actionButton.setPressedFrame(GameConstants.ACTION_BUTTON_PRESSED_FRAME);
		actionButton.setFrame(GameConstants.ACTION_BUTTON_FRAME);
		progressBar = new ProgressBar(bean);
		progressBar.setFrame(GameConstants.PROGRESS_BAR_FRAME);
		backdrop = new Sprite(bean);
		backdrop.setState(0);
		overlay = new FadeEffect(bean);
		overlay.setState(3);
	}

}
