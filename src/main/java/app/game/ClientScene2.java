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
	public Button historyBtn;
	public Button nameBtn;
	public Button colourBtn;
	public FadeEffect fader;
	public Button moreBtn;
	public Button searchBtn;
	public ItemList netList;
	public ArrowButton listFrame;
	public TextLabel playerName;
	public Sprite backgroundSprite;
	public ArrowButton historyIcon;
	public boolean showingHistory = false;

	public ClientScene2(GameBean bean) {
		super(bean);
	}

	@Override
	public void init() {
		this.playerName = new TextLabel(this.bean);
		this.playerName.text = this.bean.nickname;
		this.playerName.setFrame(GameConstants.PLAYER_NAME_FRAME);
		this.playerName.setState(2);

		this.colourBtn = new Button(this.bean);
		this.effect = new Effect(this.bean.playerColour);
		// colourBtn holds this same Effect, so setColor in onMessage reaches it.
		this.colourBtn.effect = this.effect;
		this.colourBtn.setFrame(GameConstants.COLOUR_BUTTON_FRAME);
		this.colourBtn.setPressedFrame(GameConstants.COLOUR_BUTTON_PRESSED_FRAME);
		this.colourBtn.setState(4);

		this.nameBtn = new Button(this.bean);
		this.nameBtn.setFrame(GameConstants.NAME_BUTTON_FRAME);
		this.nameBtn.setPressedFrame(GameConstants.NAME_BUTTON_PRESSED_FRAME);
		this.nameBtn.setState(3);

		this.hostBtn = new Button(this.bean);
		this.hostBtn.setFrame(GameConstants.HOST_BUTTON_FRAME);
		this.hostBtn.setPressedFrame(GameConstants.HOST_BUTTON_PRESSED_FRAME);
		this.hostBtn.setState(5);

		this.moreBtn = new Button(this.bean);
		this.moreBtn.setFrame(GameConstants.MORE_BUTTON_FRAME);
		this.moreBtn.setPressedFrame(GameConstants.MORE_BUTTON_PRESSED_FRAME);
		this.moreBtn.setState(6);

		this.searchBtn = new Button(this.bean);
		this.searchBtn.setFrame(GameConstants.SEARCH_BUTTON_FRAME);
		this.searchBtn.setPressedFrame(GameConstants.SEARCH_BUTTON_PRESSED_FRAME);
		this.searchBtn.setState(7);

		this.historyBtn = new Button(this.bean);
		this.historyBtn.setFrame(GameConstants.HISTORY_BUTTON_FRAME);
		this.historyBtn.setPressedFrame(GameConstants.HISTORY_BUTTON_PRESSED_FRAME);
		this.historyBtn.setState(8);

		this.historyIcon = new ArrowButton(this.bean);
		this.historyIcon.setFrame(GameConstants.HISTORY_ICON_FRAME);

		this.listFrame = new ArrowButton(this.bean);
		this.listFrame.setFrame(GameConstants.LIST_BOX_FRAME);
		this.listFrame.setState(3);

		this.backgroundSprite = new Sprite(this.bean);

		this.fader = new FadeEffect(this.bean);
		this.fader.setState(3);

		this.netList = new ItemList(this.bean);
		this.netList.setBounds(GameConstants.NET_LIST_BOUNDS, 100);
		this.netList.setState(1);

		this.client = this.bean.multicastClient;
		this.showingHistory = false;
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

		this.colourBtn.draw(canvas);
		this.nameBtn.draw(canvas);
		this.playerName.drawLabel(canvas);
		this.hostBtn.draw(canvas);
		this.moreBtn.draw(canvas);
		this.listFrame.draw(canvas);
		this.netList.drawList(canvas);
		this.searchBtn.draw(canvas);
		this.historyBtn.draw(canvas);

		this.historyIcon.draw(canvas);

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
					if (this.nameBtn.contains(x, y)) {
						this.nameBtn.setPressed(true);
					} else if (this.colourBtn.contains(x, y)) {
						this.colourBtn.setPressed(true);
					} else if (this.hostBtn.contains(x, y)) {
						this.fader.setState(1);
						this.hostBtn.setPressed(true);
					} else if (this.moreBtn.contains(x, y)) {
						this.moreBtn.setPressed(true);
					} else if (this.searchBtn.contains(x, y)) {
						this.searchBtn.setPressed(true);
						// Only a search press keeps this touch away from the list. Touches on the
						// other buttons are passed on to it too.
						grabbed = true;
					} else if ((!this.showingHistory) && (this.historyBtn.contains(x, y))) {
						this.historyBtn.setPressed(true);
					}
				}
			}

			if (!grabbed) {
				Cell item = this.netList.onTouch(x, y, event.getAction());
				if (item != null) {
					this.fader.setState(1);
					// Picking a list entry stores its address in bean.hostAddress and starts a fade.
					// update() finishes state 3 once fader state 2 is reached.
					this.bean.hostAddress = item.address;
					this.state = 3;
				}
			}
		}
	}

	@Override
	public void onMessage(int code) {
		// These codes match the uiHandler messages sent for the colour (5) and name (3) buttons.
		if (code == 5) {
			this.effect.setColor(this.bean.playerColour);
		} else if (code == 3) {
			this.playerName.text = this.bean.nickname;
		}
	}

	@Override
	public void update() {
		if (this.state == 0) {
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
			if (this.nameBtn.pressed) {
				this.bean.uiHandler.sendEmptyMessage(3);

				this.nameBtn.setPressed(false);
			} else if (this.colourBtn.pressed) {
				this.bean.uiHandler.sendEmptyMessage(5);

				this.colourBtn.setPressed(false);
			} else if (this.moreBtn.pressed) {
				this.bean.uiHandler.sendEmptyMessage(6);

				this.moreBtn.setPressed(false);
			} else if (this.searchBtn.pressed) {
				// Search undoes history: it restores the ids and clears showingHistory, which lets the
				// history button take touches again.
				if (this.showingHistory) {
					this.historyBtn.setState(8);
					this.historyIcon.setState(0);
					this.showingHistory = false;
				}
				// A fresh map is assigned instead of clearing the old one, because after history the
				// list shares bean.records and clearing it would empty the stored records as well.
				this.netList.items = new ConcurrentSkipListMap<>();
				this.netList.scrollOffset = 0;
				this.client.handler.sendEmptyMessage(1);

				this.searchBtn.setPressed(false);
			} else if (this.historyBtn.pressed) {
				// The list now shares the bean.records map itself, so records that handlePacket
				// adds show up without copying.
				this.netList.items = this.bean.records;
				this.netList.updateMaxScroll();
				// While showingHistory is set, onTouch ignores the history button until search is pressed.
				this.showingHistory = true;
				this.historyBtn.setState(0);
				this.historyIcon.setState(4);
				this.historyBtn.setPressed(false);
			}
			if (this.fader.state == 2) {
				// Host acts only once the fade that onTouch started reaches phase 2.
				if (this.hostBtn.pressed) {
					this.bean.uiHandler.sendEmptyMessage(8);
					this.client.stop();
					this.bean.sceneKey = 4;
					this.hostBtn.setPressed(false);
				}
			}
		} else if (this.state == 2) {
			if (this.fader.state == 2) {
				this.client.stop();
				this.bean.sceneKey = 2;
			}
		} else if (this.state == 3) {
			if (this.fader.state == 2) {
				this.client.stop();
				this.bean.sceneKey = 5;
				this.bean.uiHandler.sendEmptyMessage(8);
			}
		}
	}

	/**
	 * Handles a discovery packet from address. Version 9 adds or refreshes an entry, and version 11
	 * removes one from the live list. Other versions are ignored.
	 */
	public void handlePacket(DiscoveryPacket packet, String address) {
		if (packet.protocolVersion == 9) {
			Cell item = new Cell();
			item.address = address;
			item.name = packet.name;
			item.colour = packet.colour;

			// drop the stored record with the same address
			// At most one stored record per address is removed, because the loop stops at the
			// first match.
			for (Map.Entry<Integer, Cell> entry : this.bean.records.entrySet()) {
				if (address.equals(entry.getValue().address)) {
					this.bean.records.remove(entry.getKey());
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

			// While showingHistory is set the list shows bean.records, so only the scroll range needs
			// refreshing. Otherwise the live list is updated by address.
			if (this.showingHistory) {
				this.netList.items = this.bean.records;
				this.netList.updateMaxScroll();
			} else {
				int itemID = this.netList.findIndex(address);
				Cell cell = this.netList.items.get(itemID);
				if (cell == null) {
					cell = new Cell();
				}
				cell.colour = packet.colour;
				cell.name = packet.name;
				cell.address = address;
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
		} else if ((packet.protocolVersion == 11) && (!this.showingHistory)) {
			int itemID = this.netList.findIndex(address);
			if (itemID != -1) {
				this.netList.items.remove(itemID);
			}
			this.netList.updateMaxScroll();
		}
	}
}
