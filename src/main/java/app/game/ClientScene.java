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
	public ItemList tileMap;
	public Button panel;
	public ProgressBar hud;
	public GameServer server;
	public FadeEffect overlay;
	public int waitTicks;

	@Override
	public void onServerError(int code) {

	}

	@Override
	public void onMessage(DiscoveryPacket m, int id) {
		boolean f = id == 1;
		int type = m.protocolVersion;
		if (f) {
			if (type == 2) {
				ConcurrentSkipListMap<Integer, Cell> rooms = m.peers;
				server.rooms = rooms;
				tileMap.items = rooms;
				tileMap.updateMaxScroll();
			} else if (type == 6) {
				ConcurrentSkipListMap<Integer, Cell> rooms = m.peers;
				server.rooms = rooms;
				GameBean game = this.bean;
				game.leaderboard = m.syncState;
				game.leaderboard.roomId = m.sourceId;
				if (state == 1 || state == 0) {
					game.finished = true;
				} else {
					sendBoardState();
				}
			} else if (type == 3) {
				hud.setState(4);
				DiscoveryPacket pp = GameUtil.createPacket(4);
				pp.grid = board.getCellValues();
				server.send(pp);
				state = 1;
			} else if (type == 5) {
				hud.setState(3);
				server.stop();
				state = 3;
			}

		}
	}

	public ClientScene(GameBean state) {
		super(state);
	}

	@Override
	public void draw(Canvas canvas) {
		backdrop.draw(canvas);
		board.drawBoard(canvas);
		tileMap.drawList(canvas);
		panel.draw(canvas);
		hud.draw(canvas);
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
	public void onTouch(float x, float y, MotionEvent motionevent) {
		int a = (int) x;
		int b = (int) y;

		if (state == 2) {

			if (panel.state == 11) {
				Tile e = board.cellAt(a, b);
				if (e != null) {
					int r = e.value;
					DiscoveryPacket pp = GameUtil.createPacket(7);
					pp.name = bean.nickname;
					pp.replyPort = bean.difficulty;
					pp.grid = bean.board;
					pp.stateIndex = r;
					server.send(pp);
					e.setState(3);
					panel.setState(12);
				}
			} else if (panel.state == 10) {
				if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
					if (panel.contains(a, b)) {
						overlay.setState(1);
						panel.setPressed(true);
					}
				}
			}
			tileMap.onTouch(a, b, motionevent.getAction());
		} else if (state == 3) {
			if (motionevent.getAction() == MotionEvent.ACTION_DOWN) {
				overlay.setState(1);
				state = 5;
			}
		}
	}

	@Override
	public void onMessage(int eventId) {
		if (eventId == 4) {
			hud.setState(2);
			server.send(GameUtil.createPacket(5));
			state = 4;
		}
	}

	@Override
	public void tick(long i) {
		hud.update();
		board.animate(2L * i);
		overlay.updateFade(i);
	}

	@Override
	public void update() {
		if (state == 0) {
			hud.setState(4);
			this.state = 1;
		} else if (state == 1) {
			GameBean game = this.bean;
			BoardState win = game.leaderboard;
			if (game.finished) {
				hud.setState(0);
				{
					int[][] cells = win.cells;
					for (int i = 0; i < board.cells.length; i++) {
						for (int j = 0; j < board.cells[i].length; j++) {
							board.cells[i][j].setValue(cells[i][j]);
							board.cells[i][j].setState(1);
						}
					}
					board.levelMask = 0;
					board.effect.done.reset();
					board.effect.bits = board.levelMask;
				}
				sendBoardState();
				state = 2;
				this.bean.finished = false;
			}

		} else if (state == 2) {
			tileMap.advanceIcon();
			board.advance();
			if (panel.pressed) {
				if (overlay.state == 2) {
					bean.playerCount = 5;
				}
			}
		} else if (state == 4) {
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				overlay.setState(1);
				state = 5;
			}
		} else if (state == 5) {
			if (overlay.state == 2) {
				server.stop();
				bean.playerCount = 2;
			}
		}
	}

	public final void sendBoardState() {
		GameBean game = this.bean;
		BoardState win = game.leaderboard;
		ConcurrentSkipListMap<Integer, Cell> rooms = server.rooms;
		if (win != null) {
			Cell cc = rooms.get(win.roomId);

			if (win.phase == 1) {
				panel.setState(cc.selected ? 11 : 12);
			} else if (win.phase == 2) {
				panel.setState(10);
			}

			board.setCellValues(win.cells);
			board.levelMask = cc.matchMask;
			board.highlightValues(win.playerIds);
		}

		tileMap.items = rooms;
		tileMap.updateMaxScroll();
	}

	@Override
	public void init() {
		GameBean state = this.bean;
		server = state.settings;
		server.listener = this;

		board = new Board(state, GameConstants.CLIENT_BOARD);
		tileMap = new ItemList(state);
		tileMap.setBounds(GameConstants.CLIENT_LIST, 100);
		tileMap.setState(2);

		panel = new Button(state);
		panel.setPressedFrame(GameConstants.CLIENT_BUTTON_LABEL);
		panel.setFrame(GameConstants.CLIENT_BUTTON_IMAGE);
		hud = new ProgressBar(state);
		hud.setFrame(GameConstants.PROGRESS_LABEL);
		backdrop = new Sprite(state);
		backdrop.setState(0);
		overlay = new FadeEffect(state);
		overlay.setState(3);
	}

}
