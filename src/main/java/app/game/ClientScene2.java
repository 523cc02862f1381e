package app.game;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.game.board.ArrowButton;
import app.game.board.Button;
import app.game.board.FadeEffect;
import app.game.board.ItemList;
import app.game.board.Sprite;
import app.game.board.TextLabel;
import app.config.GameConstants;
import app.game.graphics.Effect;
import app.engine.GameScreen;
import app.game.multicast.ClientListenerTask;
import app.multicast.DiscoveryPacket;
import app.multicast.MulticastClient;

import java.io.IOException;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class ClientScene2 extends GameScreen {
	public MulticastClient client;
	public Effect effect;
	public Button hostBtn;
	public Button leaveBtn;
	public Button joinBtn;
	public Button goStartBtn;
	public FadeEffect fader;
	public Button readyBtn;
	public Button backBtn;
	public ItemList netList;
	public ArrowButton listFrame;
	public TextLabel playerName;
	public Sprite backgroundSprite;
	public ArrowButton netText;
	public boolean reset = false;

	public ClientScene2(GameBean bean) {
		super(bean);
	}

	@Override
	public void init() {
		this.playerName = new TextLabel(this.bean);
		this.playerName.text = this.bean.nickname;
		this.playerName.setFrame(GameConstants.PLAYER_NAME_FONT);
		this.playerName.setState(2);

		this.goStartBtn = new Button(this.bean);
		this.effect = new Effect(this.bean.difficulty);
		// goStartBtn holds this same Effect, so setColor in onMessage reaches it.
		this.goStartBtn.effect = this.effect;
		this.goStartBtn.setFrame(GameConstants.GO_START_IMAGE);
		this.goStartBtn.setPressedFrame(GameConstants.GO_START_LABEL);
		this.goStartBtn.setState(4);

		this.joinBtn = new Button(this.bean);
		this.joinBtn.setFrame(GameConstants.JOIN_IMAGE);
		this.joinBtn.setPressedFrame(GameConstants.JOIN_LABEL);
		this.joinBtn.setState(3);

		this.hostBtn = new Button(this.bean);
		this.hostBtn.setFrame(GameConstants.HOST_IMAGE);
		this.hostBtn.setPressedFrame(GameConstants.HOST_LABEL);
		this.hostBtn.setState(5);

		this.readyBtn = new Button(this.bean);
		this.readyBtn.setFrame(GameConstants.READY_IMAGE);
		this.readyBtn.setPressedFrame(GameConstants.READY_LABEL);
		this.readyBtn.setState(6);

		this.backBtn = new Button(this.bean);
		this.backBtn.setFrame(GameConstants.BACK_IMAGE);
		this.backBtn.setPressedFrame(GameConstants.BACK_LABEL);
		this.backBtn.setState(7);

		this.leaveBtn = new Button(this.bean);
		this.leaveBtn.setFrame(GameConstants.LEAVE_IMAGE);
		this.leaveBtn.setPressedFrame(GameConstants.LEAVE_LABEL);
		this.leaveBtn.setState(8);

		this.netText = new ArrowButton(this.bean);
		this.netText.setFrame(GameConstants.NET_TEXT_IMAGE);

		this.listFrame = new ArrowButton(this.bean);
		this.listFrame.setFrame(GameConstants.LIST_FRAME_IMAGE);
		this.listFrame.setState(3);

		this.backgroundSprite = new Sprite(this.bean);

		this.fader = new FadeEffect(this.bean);
		this.fader.setState(3);

		this.netList = new ItemList(this.bean);
		this.netList.setBounds(GameConstants.NET_LIST_BOUNDS, 100);
		this.netList.setState(1);

		this.client = this.bean.sounds;
		this.reset = false;
	}

	@Override
	public void tick(long time) {
		this.fader.updateFade(time);
	}

	@Override
	public void onBack() {
		// Back: whenever fader.state is 0, a fade is started and the state is set to 2. update()
		// then waits for fader state 2.
		if (this.fader.state == 0) {
			this.fader.setState(1);

			this.state = 2;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		this.backgroundSprite.draw(canvas);

		this.goStartBtn.draw(canvas);
		this.joinBtn.draw(canvas);
		this.playerName.drawLabel(canvas);
		this.hostBtn.draw(canvas);
		this.readyBtn.draw(canvas);
		this.listFrame.draw(canvas);
		this.netList.drawList(canvas);
		this.backBtn.draw(canvas);
		this.leaveBtn.draw(canvas);

		this.netText.draw(canvas);

		// The fade is drawn last so it covers every other element.
		this.fader.drawFade(canvas);
	}

	@Override
	public void onTouch(float xPos, float yPos, MotionEvent event) {
		boolean grabbed = false;

		int x = (int) xPos;
		int y = (int) yPos;
		if (this.state == 1) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// Buttons take presses only on ACTION_DOWN and only while fader.state is 0.
				if (this.fader.state == 0) {
					if (this.joinBtn.contains(x, y)) {
						this.joinBtn.setPressed(true);
					} else if (this.goStartBtn.contains(x, y)) {
						this.goStartBtn.setPressed(true);
					} else if (this.hostBtn.contains(x, y)) {
						this.fader.setState(1);
						this.hostBtn.setPressed(true);
					} else if (this.readyBtn.contains(x, y)) {
						this.readyBtn.setPressed(true);
					} else if (this.backBtn.contains(x, y)) {
						this.backBtn.setPressed(true);
						// Only a back press keeps this touch away from the list. Touches on the
						// other buttons are passed on to it too.
						grabbed = true;
					} else if ((!this.reset) && (this.leaveBtn.contains(x, y))) {
						this.leaveBtn.setPressed(true);
					}
				}
			}

			if (!grabbed) {
				Cell item = this.netList.onTouch(x, y, event.getAction());
				if (item != null) {
					this.fader.setState(1);
					// Picking a list entry stores its address in bean.title and starts a fade.
					// update() finishes state 3 once fader state 2 is reached.
					this.bean.title = item.subtitle;
					this.state = 3;
				}
			}
		}
	}

	@Override
	public void onMessage(int arg) {
		// These codes match the uiHandler messages sent for goStart (5) and join (3).
		if (arg == 5) {
			this.effect.setColor(this.bean.difficulty);
		} else if (arg == 3) {
			this.playerName.text = this.bean.nickname;
		}
	}

	@Override
	public void update() {
		if (this.state == 0) {
			MulticastClient client = this.client;
			// The listener is set before either socket thread starts.
			client.listener = this;
			try {
				(client.socket = new MulticastSocket(19893)).setReuseAddress(true);
				client.socket.setBroadcast(true);
				client.initBroadcast();
			} catch (SocketException e) {
				Log.v("TEST", "Client initUdpSocket SocketException:" + e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("TEST", "Client initUdpSocket IOException:" + e.toString());
				e.printStackTrace();
			}
			new Thread(client).start();
			new Thread(new ClientListenerTask(client, client)).start();

			this.state = 1;
		} else if (this.state == 1) {
			// Only one button press is handled per step. Each press flag is cleared once its
			// message is sent.
			if (this.joinBtn.pressed) {
				this.bean.uiHandler.sendEmptyMessage(3);

				this.joinBtn.setPressed(false);
			} else if (this.goStartBtn.pressed) {
				this.bean.uiHandler.sendEmptyMessage(5);

				this.goStartBtn.setPressed(false);
			} else if (this.readyBtn.pressed) {
				this.bean.uiHandler.sendEmptyMessage(6);

				this.readyBtn.setPressed(false);
			} else if (this.backBtn.pressed) {
				// Back undoes leave: it restores the ids and clears reset, which lets the leave
				// button take touches again.
				if (this.reset) {
					this.leaveBtn.setState(8);
					this.netText.setState(0);
					this.reset = false;
				}
				// A fresh map is assigned instead of clearing the old one, because after leave the
				// list shares bean.records and clearing it would empty the stored records as well.
				this.netList.items = new ConcurrentSkipListMap<>();
				this.netList.scrollOffset = 0;
				this.client.handler.sendEmptyMessage(1);

				this.backBtn.setPressed(false);
			} else if (this.leaveBtn.pressed) {
				// The list now shares the bean.records map itself, so records that handlePacket
				// adds show up without copying.
				this.netList.items = this.bean.records;
				this.netList.updateMaxScroll();
				// While reset is set, onTouch ignores the leave button until back is pressed.
				this.reset = true;
				this.leaveBtn.setState(0);
				this.netText.setState(4);
				this.leaveBtn.setPressed(false);
			}
			if (this.fader.state == 2) {
				// Host acts only once the fade that onTouch started reaches phase 2.
				if (this.hostBtn.pressed) {
					this.bean.uiHandler.sendEmptyMessage(8);
					this.client.stop();
					this.bean.playerCount = 4;
					this.hostBtn.setPressed(false);
				}
			}
		} else if (this.state == 2) {
			if (this.fader.state == 2) {
				this.client.stop();
				this.bean.playerCount = 2;
			}
		} else if (this.state == 3) {
			if (this.fader.state == 2) {
				this.client.stop();
				this.bean.playerCount = 5;
				this.bean.uiHandler.sendEmptyMessage(8);
			}
		}
	}

	/**
	 * Handles a discovery packet from msgIP. Version 9 adds or refreshes an entry, and version 11
	 * removes one from the live list. Other versions are ignored.
	 */
	public void handlePacket(DiscoveryPacket packet, String msgIP) {
		if (packet.protocolVersion == 9) {
			Cell item = new Cell();
			item.subtitle = msgIP;
			item.title = packet.name;
			item.score = packet.replyPort;

			// drop the stored record with the same address
			String address = item.subtitle;
			// At most one stored record per address is removed, because the loop stops at the
			// first match.
			for (Map.Entry<Integer, Cell> entry : this.bean.records.entrySet()) {
				Cell record = entry.getValue();
				int recordKey = entry.getKey().intValue();
				if (address.equals(record.subtitle)) {
					this.bean.records.remove(Integer.valueOf(recordKey));
					break;
				}
			}
			// records take the first free key counting down from 0
			ConcurrentSkipListMap<Integer, Cell> records = this.bean.records;
			int freeID = 0;
			int recordID;
			// Example: with keys 0 and -1 taken the new record gets -2. The recordID <= 0 test
			// never ends the loop; only a free key does.
			for (recordID = 0; recordID <= 0 && records.get(recordID) != null; recordID--) {
			}
			item.index = recordID;
			this.bean.records.put(recordID, item);

			// While reset is set the list shows bean.records, so only the scroll range needs
			// refreshing. Otherwise the live list is updated by address.
			if (this.reset) {
				this.netList.items = this.bean.records;
				this.netList.updateMaxScroll();
			} else {
				int itemID = this.netList.findIndex(msgIP);
				Cell cell = this.netList.items.get(itemID);
				if (cell == null) {
					cell = new Cell();
				}
				cell.score = packet.replyPort;
				cell.title = packet.name;
				cell.subtitle = msgIP;
				// findIndex gives -1 for an unknown address. A known address keeps its key, and
				// its cell is updated in place.
				if (itemID == -1) {
					// first free key counting up from 0
					ConcurrentSkipListMap<Integer, Cell> items = this.netList.items;
					// Example: with keys 0 and 1 taken the new entry gets 2.
					for (; freeID >= 0 && items.get(freeID) != null; freeID++) {
					}
					itemID = freeID;
				}
				cell.index = itemID;
				this.netList.items.put(itemID, cell);
				this.netList.updateMaxScroll();
			}
		} else if ((packet.protocolVersion == 11) && (!this.reset)) {
			int itemID = this.netList.findIndex(msgIP);
			if (itemID != -1) {
				this.netList.items.remove(Integer.valueOf(itemID));
			}
			this.netList.updateMaxScroll();
		}
	}
}
