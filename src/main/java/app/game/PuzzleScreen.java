/*
 * Runs one networked bingo round for the local player and the peers held in server.rooms. That map
 * is a ConcurrentSkipListMap, so it iterates in ascending peer-id order, and the room under key 1
 * is treated as the local player. Peer packets arrive through onMessage and local taps through
 * onTouch. Both lead to selectTile, which rescores every room's board, then either ends the game
 * or passes the turn, and finally pushes the full state to every room with notifyCells. update
 * drives the screen states: 0 sets up the round, 1 plays, 2 is the finished game, and 3 and 4 run
 * the leave sequence, which fades out and stops both servers.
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

import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

public class PuzzleScreen extends GameScreen implements MessageListener {
    public GameServer server; // peers and their boards

    public Board board; // bingo board of the local player
    public ItemList playerList; // list of the peers' boards
    public Button actionButton; // shows the current status/actions
    public ProgressBar progressBar;
    public Sprite background; // static background image
    public FadeEffect overlay; // used to draw fading over whole screen
    /**
     * The same Vector is placed in every outgoing sync packet; nothing in this file clears it, and
     * repeated numbers are appended again.
     */
    public Vector<Integer> calledNumbers; // numbers chosen so far
    public Random random;
    /**
     * Counts updates spent in state 3 before the fade-out starts; nothing here resets it.
     */
    public int frameCount;

    public PuzzleScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public void init() {
        calledNumbers = new Vector<>();
        random = new Random();
        this.server = bean.gameServer;
        this.server.listener = this;

        board = new Board(bean, GameConstants.BOARD_FRAME);
        playerList = new ItemList(bean);
        playerList.setBounds(GameConstants.PLAYER_LIST_BOUNDS, 100);

        playerList.setState(2);

        actionButton = new Button(bean);
        actionButton.setFrame(GameConstants.ACTION_BUTTON_FRAME);
        actionButton.setPressedFrame(GameConstants.ACTION_BUTTON_PRESSED_FRAME);
        progressBar = new ProgressBar(bean);
        progressBar.setFrame(GameConstants.PROGRESS_BAR_FRAME);
        background = new Sprite(bean);
        background.setState(0);
        overlay = new FadeEffect(bean);
        overlay.setState(3);
    }

    @Override
    public void onBack() {
        // Once onMessage(4) has moved the screen to state 3 or 4, further back presses send
        // nothing.
        if(state != 3 && state != 4)
            bean.uiHandler.sendEmptyMessage(4);
    }

    @Override
    public void onServerError(int error) {

    }

    @Override
    public void onMessage(DiscoveryPacket packet, int peerId) {

        // Whether the sender already has a room decides which message types are honoured; an
        // unknown peer can only be added.
        Cell cell = server.rooms.get(peerId);
        boolean known = cell != null;

        if(known) {

            // protocolVersion acts as the message type here: 1 asks for a resync, 4 replaces the
            // stored grid, 5 means the peer leaves, and 7 carries a called number.
            switch(packet.protocolVersion) {

                case 1:
                    if(state == 2) notifyCells(2);
                    else notifyCells(1);
                    break;

                case 4:
                    cell.board = packet.grid;
                    break;

                case 5:
                    // The turn is handed on before removePeer because the lookup and
                    // advanceSelection need the leaver still in the map; removing it first would
                    // leave no room holding the turn.
                    if(state != 2) {
                        ConcurrentSkipListMap<Integer, Cell> rooms = server.rooms;
                        if (rooms.get(peerId) != null) {
                            // if the leaving peer has the turn then pass it on
                            if (rooms.get(peerId).selected) {
                                advanceSelection(rooms);
                            }
                        }
                        updateActionButton();
                    }

                    server.removePeer(peerId);
                    if(state == 2) notifyCells(2);
                    else notifyCells(1);
                    break;

                case 7:

                    // Only the room holding the turn may call a number; any other sender just gets
                    // the state resent, and in states 0, 3 and 4 nothing is sent.
                    if(server.rooms.get(peerId).selected) {
                        selectTile(packet.number);
                    }
                    else if(state == 2) notifyCells(2);
                    else if(state == 1) notifyCells(1);
                    break;
            }

        } else {

            switch(packet.protocolVersion) {

                case 1:
                    server.addRoom(peerId, packet.name, packet.colour, packet.grid);
                    if(state == 2) notifyCells(2);
                    else notifyCells(1);

                    playerList.items = server.rooms;
                    playerList.updateMaxScroll();
                    break;

                case 7:
                    // A number from an unknown peer is not played; the peer is only added, with no
                    // resync.
                    server.addRoom(peerId, packet.name, packet.colour, packet.grid);
                    break;
            }
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        int tx = (int)x;
        int ty = (int)y;
        if (state == 1) {
            // Tile taps count only while the button is in state 11, which updateActionButton sets
            // when room 1 holds the turn.
            if(event.getAction() == MotionEvent.ACTION_DOWN && actionButton.state == 11) {
                Tile tile = board.cellAt(tx, ty);
                if(tile != null) {
                    selectTile(tile.value);
                    tile.setState(3);
                }
            }
            // The list receives every touch action in state 1, not just presses, even when a tile
            // was hit.
            playerList.onTouch(tx, ty, event.getAction());
        } else if (state == 2 && event.getAction() == MotionEvent.ACTION_DOWN && actionButton.contains(tx, ty)) {
            // Once the game has ended, the button starts the fade, and update case 2 sets scene 4
            // when the fade reports state 2.
            overlay.setState(1);
            actionButton.setPressed(true);
        }
    }

    @Override
    public void onMessage(int code) {
        if(code == 4) {
            progressBar.setState(2);
            server.broadcast(GameUtil.createPacket(5)); // tell all peers that this player leaves
            bean.multicastServer.handler.sendEmptyMessage(3);
            state = 3;
        }
    }

    @Override
    public void update() {

        ConcurrentSkipListMap<Integer, Cell> rooms;

        switch(state) {
            case 0:
                // reset the boards of all peers
                board.setCellValues(bean.board);
                // Every room's lines, turn and completion flag are cleared before the round
                // starts; calledNumbers itself is left as it is.
                rooms = server.rooms;
                for(Cell cell : rooms.values()) {
                    cell.matchMask = 0;
                    cell.selected = false;
                    cell.completed = false;
                }

                rooms.get(1).board = bean.board;

                // a random peer gets the first turn
                int targetIndex = random.nextInt(rooms.size());

                // The random index is a position in iteration order; e.g. with rooms keyed 1, 5
                // and 9, a targetIndex of 2 gives room 9 the turn, and all other rooms are
                // deselected.
                int index = 0;
                for(Cell room : rooms.values()) {

                    if(index == targetIndex) {
                        room.selected = true;
                    }
                    else room.selected = false;

                    index++;
                }

                updateActionButton();
                playerList.items = server.rooms;
                playerList.updateMaxScroll();

                notifyCells(1);
                state = 1;
                break;
            case 1:
                board.advance();
                break;
            case 2:
                board.advance();
                playerList.advanceIcon();
                if(actionButton.pressed && overlay.state == 2) {
                    bean.sceneKey = 4;
                }
                break;
            case 3:
                // Six updates pass in state 3 before the fade-out starts: five increments, then
                // the switch.
                if(frameCount < 5) ++frameCount;
                else {
                    overlay.setState(1);
                    state = 4;
                }
                break;
            case 4:
                if(overlay.state == 2) {
                    bean.multicastServer.stop();
                    server.stop();
                    bean.sceneKey = 2;
                }
                break;
        }
    }

    /**
     * <p>Sends the chosen numbers and the board of each listed room.</p>
     *
     * @param phase 1 while the game runs, 2 once a board is complete
     */
    public final void notifyCells(int phase) {
        // Sends one type-6 packet per room, each with that room's own board, the full called list,
        // the phase and the whole rooms map; sourceId is set to the room's index.
        ConcurrentSkipListMap<Integer, Cell> rooms = server.rooms;
        for(Cell cell : rooms.values()) {
            DiscoveryPacket response = GameUtil.createPacket(6);
            response.syncState = new BoardState();
            response.syncState.calledNumbers = calledNumbers;
            response.syncState.phase = phase;
            response.syncState.cells = cell.board;
            response.peers = server.rooms;
            response.sourceId = cell.index;
            server.sendTo(response);
        }
    }

    /**
     * Records a called number and rescores every room from scratch against the whole called list.
     * The game then either ends or the turn passes, and all rooms are resynced. Callers check that
     * the number comes from the room holding the turn; this method does not.
     */
    public final void selectTile(int number) {
        int mask;
        int[] winningSlots;
        boolean tileActivated;
        boolean complete = false;
        ConcurrentSkipListMap<Integer, Cell> rooms = server.rooms;
        calledNumbers.add(number);

        for(Cell room : rooms.values()) {
            int[][] cells = room.board;

            if(cells != null) {
                mask = 0;
                boolean[] status = new boolean[25];

                // mark the slots whose number has been chosen
                for(int y = 0; y < cells.length && y < 5; y++) {
                    if(cells[y] == null) continue;
                    for(int x = 0; x < cells[y].length && x < 5; x++) {

                        int slot = y * 5 + x;
                        int value = cells[y][x];

                        tileActivated = false;
                        for(int i = 0; i < calledNumbers.size(); i++) {
                            if (value == calledNumbers.get(i)) {
                                tileActivated = true;
                                break;
                            }
                        }

                        status[slot] = tileActivated;
                    }
                }

                // one bit for each line whose slots are all marked
                for(int z = 0; z < GameConstants.WINNING_LINES.length; z++) {
                    winningSlots = GameConstants.WINNING_LINES[z];
                    boolean fullGroup = true;
                    for(int s = 0; s < winningSlots.length; s++) {

                        int tile = winningSlots[s];
                        if(!status[tile]) {
                            fullGroup = false;
                            break;
                        }
                    }

                    if(fullGroup) mask |= (1 << z);
                }

                room.matchMask = mask;

                // count the complete lines
                int total = 0;
                // A room is complete at five or more full lines, and several rooms can complete on
                // the same number.
                for(int i = 0; i < GameConstants.WINNING_LINES.length; i++) {
                    if(GameUtil.hasBit(mask, i)) ++total;
                }
                if(total >= 5) {
                    room.completed = true;
                    complete = true;
                }
            }
        }

        // Ending the game clears every turn, sets the button to state 10 and enters state 2, so
        // onTouch ignores further tile taps.
        if(complete) {
            // nobody gets another turn
            for(Cell cell : rooms.values()) cell.selected = false;

            actionButton.setState(10);
            state = 2;
        } else {
            advanceSelection(rooms);

            updateActionButton();
        }

        board.highlightValues(calledNumbers);

        board.matchMask = rooms.get(1).matchMask;

        // pass new values to all known peers
        if(complete) notifyCells(2);
        else notifyCells(1);

        playerList.items = server.rooms;
        playerList.updateMaxScroll();
    }

    /** Passes the turn to the room after the selected one, or to the first one. */
    public final void advanceSelection(ConcurrentSkipListMap<Integer, Cell> rooms) {
        // After the loop, origin is the selected room's position, or rooms.size() if no room is
        // selected, which the wrap below turns into 0.
        int baseIndex = 0;
        int origin = 0;

        // locate current selected
        for(Cell cell : rooms.values()) {
            if(cell.selected) {
                cell.selected = false;
                break;
            }

            origin++;
        }

        // if not final peer, next is (+1), otherwise cycle back to first cell (0)
        if(origin < rooms.size() - 1) origin++;
        else origin = 0;

        // choose new selection
        baseIndex = 0;
        // E.g. with three rooms, position 2 wraps to position 0 and position 0 moves to 1; only
        // one room ends up selected because the old flag was cleared above.
        for(Cell cell : rooms.values()) {
            if(baseIndex == origin) {
                cell.selected = true;
                break;
            }

            baseIndex++;
        }
    }

    /**
     * State 11 enables tile taps in onTouch; state 12 is shown while another room holds the turn.
     */
    public final void updateActionButton() {
        // icon depends on whether the local player has the turn
        if(server.rooms.get(1).selected) {
            actionButton.setState(11);
        }
        else {
            actionButton.setState(12);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);
        board.drawBoard(canvas);
        playerList.drawList(canvas);
        actionButton.draw(canvas);
        progressBar.draw(canvas);
        overlay.drawFade(canvas);
    }

    @Override
    public void tick(long elapsed) {
        if(state == 1 || state == 3 || state == 2) {
            // The board animates at twice the elapsed time in states 1, 2 and 3, and stands still
            // in states 0 and 4.
            board.animate(2L * elapsed);

            progressBar.update();
        }

        overlay.updateFade(elapsed);
    }
}
