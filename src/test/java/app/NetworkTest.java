/*
 * Plays whole networked games between the Activity and a Far endpoint. The lobby list must find
 * and drop hosts over UDP, and the game must host a joiner, play turns to a win and handle either
 * side leaving. It must also join a host that Far plays. Each packet is a DiscoveryPacket from
 * GameUtil.createPacket, and its protocolVersion marks its kind. Far records what the game sends
 * over TCP, and the tests poll those records with until. Room 1 is the host, so when the game
 * hosts, rooms.get(1) is the game itself and rooms.get(2) is Far.
 */
package app;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ConcurrentSkipListMap;

import app.common.GameUtil;
import app.game.BoardState;
import app.game.Cell;
import app.game.ClientScene;
import app.game.ClientScene2;
import app.game.HostScene;
import app.game.PuzzleScreen;
import app.game.ServerScene;
import app.game.board.Tile;
import app.multicast.DiscoveryPacket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game on one side of the stand-in Wi-Fi, the test's own sockets (Far) on the other. */
public class NetworkTest extends GameTest {
    private Far far;

    @Before
    public void startFar() throws Exception {
        far = new Far();
    }

    @After
    public void stopFar() {
        far.close();
    }

    /** Numbers 1 to 25 in column order: slot n - 1 holds n. */
    private static int[][] inOrder() {
        int[][] grid = new int[5][5];
        for (int i = 0; i < 25; i++) {
            grid[i / 5][i % 5] = i + 1;
        }
        return grid;
    }

    private static DiscoveryPacket packet(int version) {
        return GameUtil.createPacket(version);
    }

    private static Cell player(int index, String title, boolean selected) {
        Cell cell = new Cell();
        cell.index = index;
        cell.name = title;
        cell.selected = selected;
        return cell;
    }

    /**
     * Joins the names in the key order of the skip-list map, so comparing with "Hana Kai" also
     * checks order.
     */
    private String titles(ConcurrentSkipListMap<Integer, Cell> items) {
        StringBuilder titles = new StringBuilder();
        items.values().forEach(cell -> titles.append(cell.name).append(' '));
        return titles.toString().trim();
    }

    /** Waits for the lobby list's search (8) and answers it as a host (9). */
    private void answerSearch(String name) throws Exception {
        // Drops every UDP packet that is not a version-8 search and keeps looping with no deadline
        // of its own. Each round runs one frame so the game's loop can send.
        DiscoveryPacket search;
        do {
            frames(1);
            search = far.receiveUdp();
        } while (search == null || search.protocolVersion != 8);
        DiscoveryPacket announce = packet(9);
        announce.name = name;
        announce.colour = 0xFF00FF00;
        // Sent to GAME on UDP port 19893, where the game listens.
        far.sendUdp(announce, Far.GAME);
    }

    @Test
    public void lobbyListFindsHosts() throws Exception {
        // Scene 3 is ClientScene2, the lobby list.
        show(3);
        ClientScene2 lobby = scene();
        answerSearch("Hana");
        until(() -> titles(lobby.netList.items).equals("Hana"));
        assertEquals(0xFF00FF00, lobby.netList.items.firstEntry().getValue().colour);

        // a second host, on this device's loopback, announcing twice
        DiscoveryPacket announce = packet(9);
        announce.name = "Kai";
        byte[] data = announce.toBytes();
        // Bound to a second loopback address so the game sees a source other than Far. Sending
        // twice and checking after each send shows that a repeated announcement adds no second
        // entry.
        try (DatagramSocket other = new DatagramSocket(new InetSocketAddress("127.0.0.2", 0))) {
            for (int i = 0; i < 2; i++) {
                other.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), 19893));
                until(() -> titles(lobby.netList.items).equals("Hana Kai"));
            }
        }

        // A version-11 packet broadcast from Far's side must remove Far's entry Hana and leave
        // Kai.
        far.sendUdp(packet(11), "10.77.0.255");
        until(() -> titles(lobby.netList.items).equals("Kai"));
        // After the tap at (718, 330), Hana is listed again, now after Kai.
        tap(718, 330);
        until(() -> titles(lobby.netList.items).equals("Kai Hana"));
        // Going to the menu and reopening the list must keep both entries, and a second tap at the
        // same spot must add no duplicate.
        bean.onBackPressed();
        until(() -> bean.shownKey == 2);
        show(3);
        tap(718, 330);
        assertEquals("Kai Hana", titles(lobby.netList.items));
        // The tap at (555, 330) must empty the list, and the game then searches again, which
        // answerSearch answers.
        tap(555, 330);
        until(() -> lobby.netList.items.isEmpty());
        answerSearch("Hana");
        until(() -> titles(lobby.netList.items).equals("Hana"));
    }

    /** Hosts a game that the far side joins with the board in order, then starts it. */
    private PuzzleScreen hostWithJoiner() throws Exception {
        // Scene 4 is ServerScene. The version-1 join carries Far's name, colour and board. The
        // game must answer with a version-2 packet listing both rooms, in the order of the host's
        // nickname then Jo.
        show(4);
        ServerScene lobby = scene();
        DiscoveryPacket join = packet(1);
        join.name = "Jo";
        join.colour = 0xFF0000FF;
        join.grid = inOrder();
        far.send(join);
        until(() -> far.got(2) && far.last(2).peers.size() == 2);
        assertEquals(bean.nickname + " Jo", titles(lobby.netList.items));
        // swapped differs from inOrder only in 2 and 1 at grid[0][0] and grid[0][1]. A version-4
        // packet must replace room 2's board with it.
        int[][] swapped = inOrder();
        swapped[0][0] = 2;
        swapped[0][1] = 1;
        DiscoveryPacket board = packet(4);
        board.grid = swapped;
        far.send(board);
        until(() -> Arrays.deepEquals(swapped, lobby.server.rooms.get(2).board));

        // The tap at (510, 380) starts the game. Far must get a version 3 and a version 6 whose
        // syncState holds the swapped board, while the game shows scene 6.
        tap(510, 380);
        until(() -> far.got(3) && bean.shownKey == 6 && far.got(6));
        assertArrayEquals(swapped, far.last(6).syncState.cells);
        // the far side answers the start with its board, as a joiner does
        PuzzleScreen game = scene();
        board.grid = inOrder();
        far.send(board);
        until(() -> Arrays.deepEquals(inOrder(), game.server.rooms.get(2).board));
        // The host's own room keeps bean.board.
        assertArrayEquals(bean.board, game.server.rooms.get(1).board);
        return game;
    }

    /** The far side calls number n. */
    private static DiscoveryPacket pick(int n) {
        // Version 7 calls a number, and the name and grid come along with it.
        DiscoveryPacket pick = packet(7);
        pick.name = "Jo";
        pick.grid = inOrder();
        pick.number = n;
        return pick;
    }

    /** Calls number n by whoever has the turn: a tap on the host's board, or a 7 from the far side. */
    private void call(PuzzleScreen game, int n) throws Exception {
        // The call count and button state are read first, so the wait below needs both to change.
        // A call that changes neither makes until time out.
        int called = game.calledNumbers.size();
        int button = game.actionButton.state;
        // The host's room being selected means the host has the turn, so it taps every tile
        // showing n on its own board. Otherwise Far sends the call.
        if (game.server.rooms.get(1).selected) {
            for (Tile[] column : game.board.cells) {
                for (Tile tile : column) {
                    if (tile.value == n) {
                        tap(tile.x, tile.y);
                    }
                }
            }
        } else {
            far.send(pick(n));
        }
        until(() -> game.calledNumbers.size() == called + 1 && game.actionButton.state != button);
    }

    @Test
    public void hostPlaysTurnsToAWinAndAgain() throws Exception {
        // 22 to 25 on the host's diagonal: the far side's board gets five lines first
        int[][] mine = new int[5][5];
        // Diagonal cells with i < 20 (i = 0, 6, 12, 18) get 22 + i / 6, which gives 22, 23, 24 and
        // 25. The other 21 cells take 1 to 21 in order, so grid[4][4] (i = 24) gets 21.
        for (int i = 0, next = 1; i < 25; i++) {
            mine[i / 5][i % 5] = i / 5 == i % 5 && i < 20 ? 22 + i / 6 : next++;
        }
        bean.board = mine;
        PuzzleScreen game = hostWithJoiner();
        Cell me = game.server.rooms.get(1);
        Cell jo = game.server.rooms.get(2);
        // Exactly one side has the turn at the start.
        assertTrue(me.selected ^ jo.selected);

        // a call out of turn is ignored
        boolean mine0 = me.selected;
        // If the host has the turn, Far's call of 1 must change nothing, and waiting for the next
        // version 6 gives the game time to act first. Otherwise the host taps grid[0][1], which
        // holds 1 on its board.
        if (mine0) {
            far.received.clear();
            far.send(pick(1));
            until(() -> far.got(6));
        } else {
            tap(game.board.cells[0][1].x, game.board.cells[0][1].y);
        }
        assertTrue(game.calledNumbers.isEmpty());

        // After each call but the last, jo's turn flag must equal what me's flag was before the
        // call, so turns alternate. With 1 to 20 called, Far's inOrder board has grid[0] to
        // grid[3] full. Calling 21 also fills grid[c][0] for every c and the anti-diagonal 5, 9,
        // 13, 17, 21. The host, still missing 22 to 25, fills only grid[4] and grid[c][4].
        for (int n = 1; n <= 21; n++) {
            boolean wasMine = me.selected;
            call(game, n);
            if (n < 21) {
                assertEquals(wasMine, jo.selected);
            }
        }
        assertTrue(jo.completed);
        assertFalse(me.completed);
        assertEquals(0b1000_0010_1111, jo.matchMask);
        // A win leaves the host's button at state 10. Far's latest version 6 must show phase 2,
        // Far's room completed, and all 21 called numbers.
        assertEquals(10, game.actionButton.state);
        until(() -> far.last(6).syncState.phase == 2 && far.last(6).peers.get(2).completed);
        assertEquals(21, far.last(6).syncState.calledNumbers.size());

        // The same tap at (510, 380) now returns the host to its lobby, scene 4, with both rooms
        // still there.
        tap(510, 380);
        until(() -> bean.shownKey == 4);
        assertEquals(2, bean.gameServer.rooms.size());
    }

    @Test
    public void leavingJoinerDropsOutAndLeavingHostTellsJoiners() throws Exception {
        // If the host has the first turn, it calls 1 so that Far holds the turn when it sends the
        // version-5 leave. After that, only room 1 remains, and it must hold the turn.
        PuzzleScreen game = hostWithJoiner();
        if (game.server.rooms.get(1).selected) {
            call(game, 1);
        }
        far.send(packet(5));
        until(() -> game.server.rooms.size() == 1);
        assertTrue(game.server.rooms.get(1).selected);
        assertEquals(11, game.actionButton.state);

        // Far rejoins with a version 1. Back and Yes on the dialog must then send Far a version 5
        // and bring the game to the menu, scene 2.
        far.received.clear();
        DiscoveryPacket join = packet(1);
        join.name = "Jo";
        join.grid = inOrder();
        far.send(join);
        until(() -> game.server.rooms.size() == 2);
        bean.onBackPressed();
        answer(true);
        until(() -> far.got(5) && bean.shownKey == 2);
    }

    /** Joins the far side's game and gets to the game screen with the far side's state. */
    private ClientScene joinFarHost() throws Exception {
        // Setting hostAddress before showing scene 5 (HostScene) makes the game's version-1 join
        // reach Far's server. That join must carry the nickname and bean.board.
        bean.hostAddress = Far.ADDRESS;
        show(5);
        HostScene lobby = scene();
        until(() -> far.got(1));
        assertEquals(bean.nickname, far.last(1).name);
        assertArrayEquals(bean.board, far.last(1).grid);

        // Far answers as host with a version-2 room list: Hana in room 1, and the game in room 2,
        // marked selected.
        DiscoveryPacket rooms = packet(2);
        rooms.peers = new ConcurrentSkipListMap<>();
        rooms.peers.put(1, player(1, "Hana", false));
        rooms.peers.put(2, player(2, bean.nickname, true));
        far.send(rooms);
        until(() -> lobby.state == 2 && titles(lobby.playerList.items).equals("Hana " + bean.nickname));

        // After the taps at (59, 84) and (137, 84), the game must send a version 4 whose grid
        // matches its board. After the tap at (700, 380), Far's latest version 4 must match again.
        tap(59, 84);
        tap(137, 84);
        until(() -> far.got(4) && Arrays.deepEquals(lobby.board.getCellValues(), far.last(4).grid));
        tap(700, 380);
        until(() -> Arrays.deepEquals(lobby.board.getCellValues(), far.last(4).grid));

        // Far starts the game with a version 3, and the game answers with a version 4. Far returns
        // that board in a version-6 state from source 2, with no numbers called and phase 1. The
        // game must then reach scene 7, ClientScene, in state 2 with exactly that board.
        far.received.clear();
        far.send(packet(3));
        until(() -> far.got(4));
        DiscoveryPacket state = packet(6);
        state.peers = rooms.peers;
        state.sourceId = 2;
        state.syncState = new BoardState();
        state.syncState.cells = far.last(4).grid;
        state.syncState.calledNumbers = new Vector<>();
        state.syncState.phase = 1;
        far.send(state);
        until(() -> bean.shownKey == 7 && ((ClientScene) scene()).state == 2);
        ClientScene game = scene();
        assertArrayEquals(state.syncState.cells, game.board.getCellValues());
        return game;
    }

    @Test
    public void joinerJoinsAndCallsOnlyOnItsTurn() throws Exception {
        ClientScene game = joinFarHost();
        // At button state 11 the joiner may call. Tapping cells[2][3] must send a version 7
        // carrying its value and move the button to 12.
        assertEquals(11, game.actionButton.state);
        Tile tile = game.board.cells[2][3];
        tap(tile.x, tile.y);
        until(() -> far.got(7));
        assertEquals(tile.value, far.last(7).number);
        assertEquals(12, game.actionButton.state);
        // A second tap before the host answers must send nothing within 600 ms, and until serves
        // here as a plain wait.
        far.received.clear();
        tap(game.board.cells[0][0].x, game.board.cells[0][0].y);
        long later = System.currentTimeMillis() + 600;
        until(() -> System.currentTimeMillis() > later);
        assertFalse(far.got(7));

        // the host's answer marks the number; its win (phase 2) offers "again", back to the lobby
        DiscoveryPacket state = packet(6);
        // Reuses the game's own rooms and board, with the tapped value as the only called number.
        state.peers = game.server.rooms;
        state.sourceId = 2;
        state.syncState = new BoardState();
        state.syncState.cells = game.board.getCellValues();
        state.syncState.calledNumbers = new Vector<>(Arrays.asList(tile.value));
        state.syncState.phase = 2;
        far.send(state);
        until(() -> game.actionButton.state == 10);
        // The tapped tile's state must be 3 once the host's state lists its number. The tap at
        // (510, 380) then goes back to scene 5.
        assertEquals(3, tile.state);
        tap(510, 380);
        until(() -> bean.shownKey == 5);

        // Back and Yes from the join lobby must send Far a version 5 and reach the menu.
        bean.onBackPressed();
        answer(true);
        until(() -> far.got(5) && bean.shownKey == 2);
    }

    @Test
    public void joinerSeesHostLeaveAndReturnsToMenu() throws Exception {
        joinFarHost();
        // A version 5 from the host must bring the progress bar to state 3, and a tap at (400,
        // 240) then returns to the menu.
        far.send(packet(5));
        until(() -> ((ClientScene) scene()).progressBar.state == 3);
        tap(400, 240);
        until(() -> bean.shownKey == 2);
    }
}
