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
	public ItemList tileMap;
	public ProgressBar hud;
	public Button panel;
	public GameServer server;
	public FadeEffect overlay;
	public int waitTicks;
	public int retryTicks;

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
				if (state == 1) {
					hud.setState(0);
					state = 2;
				}
			} else if (type == 3) {
				hud.setState(4);
				sendBoardState();
				state = 3;
			} else if (type == 6) {
				BoardState win = m.syncState;
				GameBean game = this.bean;
				ConcurrentSkipListMap<Integer, Cell> rooms = m.peers;
				server.rooms = rooms;
				game.leaderboard = win;
				win.roomId = m.sourceId;
				tileMap.items = rooms;
				tileMap.updateMaxScroll();
				game.finished = true;
				hud.setState(4);
				state = 3;
			} else if (type == 5) {
				hud.setState(3);
				server.stop();
				state = 5;
			}
		}
	}

	public HostScene(GameBean state) {
		super(state);
	}

	@Override
	public void draw(Canvas c) {
		backdrop.draw(c);
		board.drawBoard(c);
		tileMap.drawList(c);
		panel.draw(c);
		hud.draw(c);
		overlay.drawFade(c);
	}

	@Override
	public void onTouch(float x, float y, MotionEvent event) {
		int a = (int) x;
		int b = (int) y;
		if (state == 2) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (panel.contains(a, b)) {
					panel.setPressed(true);
				} else if (board.onTap(a, b)) {
					sendBoardState();
				}
			}

			tileMap.onTouch(a, b, event.getAction());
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
	public void onMessage(int eventId) {
		if (eventId == 4) {
			hud.setState(2);
			DiscoveryPacket pp = GameUtil.createPacket(5);
			server.send(pp);
			state = 6;
		}
	}

	@Override
	public void tick(long time_spent) {
		hud.update();
		overlay.updateFade(time_spent);
	}

	@Override
	public void update() {
		if (state == 0) {
			board.setCellValues(bean.board);
			if (!server.running) {
				String hostname = bean.title;
				server.listener = this;
				Peer pc = new Peer();
				pc.address = hostname;
				pc.id = 1;
				server.peers.put(1, pc);
				server.start2();
				DiscoveryPacket pp = GameUtil.createPacket(1);
				pp.grid = bean.board;
				pp.name = bean.nickname;
				pp.replyPort = bean.difficulty;
				server.send(pp);
				hud.setState(1);
				state = 1;
			} else {
				tileMap.items = server.rooms;
				tileMap.updateMaxScroll();
				state = 2;
			}
		} else if (state == 2) {
			board.advance();
			if (panel.pressed) {
				board.generator.shuffle();
				board.setCellValues(board.generator.values);
				sendBoardState();
				panel.setPressed(false);
			}
		} else if (state == 3) {
			if (waitTicks < 5) {
				waitTicks++;
			} else {
				overlay.setState(1);
				state = 4;
			}
		} else if (state == 4) {
			if (overlay.state == 2) {
				bean.playerCount = 7;
			}
		} else if (state == 6) {
			if (retryTicks < 5) {
				retryTicks++;
			} else {
				overlay.setState(1);
				state = 7;
			}
		} else if (state == 7 && overlay.state == 2) {
			server.stop();
			bean.playerCount = 2;
		}
	}

	public final void sendBoardState() {
		DiscoveryPacket pp = GameUtil.createPacket(4);
		pp.grid = board.getCellValues();
		server.send(pp);
	}

	@Override
	public void init() {
		GameBean state = this.bean;
		server = state.settings;
		server.listener = this;
		board = new Board(state, GameConstants.HOST_BOARD);
		tileMap = new ItemList(state);
		tileMap.setBounds(GameConstants.HOST_LIST, 100);
		tileMap.setState(1);

		hud = new ProgressBar(state);
		hud.setFrame(GameConstants.PROGRESS_LABEL);
		backdrop = new Sprite(state);
		backdrop.setState(0);

		panel = new Button(state);
		panel.setFrame(GameConstants.HOST_BUTTON_IMAGE);
		panel.setPressedFrame(GameConstants.HOST_BUTTON_LABEL);
		panel.setState(9);
		overlay = new FadeEffect(state);
		overlay.setState(3);
	}
}
