/*
 * Draws scenes and widgets into an 800x480 bitmap and checks pixels, board values and match masks
 * against the layout in GameConstants. Every tap position is read off a frame: board cells come
 * from BOARD_FRAME, buttons from their own frames, and list rows from PLAYER_LIST_BOUNDS with
 * 100-high rows. The last test plays a host-only game to completion and checks the winning mask
 * bit by bit.
 */
package app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

import app.engine.GameScreen;
import app.game.Cell;
import app.game.MenuScreen;
import app.game.PuzzleScreen;
import app.game.ServerScene;
import app.config.GameConstants;
import app.game.board.Board;
import app.game.board.ItemList;
import app.game.board.LevelSlider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DrawingTest extends GameTest {
    /**
     * Its size equals the virtual screen, so when the scale is 1 the pixel checks read virtual
     * coordinates directly.
     */
    private final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);

    /**
     * Flattens a board into its 25 numbers in order, so two boards compare by their values
     * regardless of placement.
     */
    private int[] sorted(int[][] board) {
        int[] numbers = Arrays.stream(board).flatMapToInt(Arrays::stream).sorted().toArray();
        assertEquals(25, numbers.length);
        return numbers;
    }

    @Test
    public void everyScreenDrawsAllItsParts() {
        bean.hostAddress = "127.0.0.1";
        // Keys 1 to 7 each get a scene, an init and one draw; hostAddress is set before any of
        // them is built.
        for (int key = 1; key <= 7; key++) {
            GameScreen scene = bean.modes.getMode(key);
            scene.init();
            scene.draw(new Canvas(screen));
            // the background (or the splash's black) is drawn everywhere but at the splash's start
            assertEquals(key == 1 ? 0 : 0xFFCFE3D8, screen.getPixel(5, 5));
        }
        show(2);
        bean.view.draw(new Canvas(screen));
        // Pixel 300, 145 lies inside PLAY_BUTTON_FRAME, which spans 220 to 379 across and 140 to
        // 219 down. This check draws through the view rather than calling the scene directly.
        assertEquals(0xFFFFE44D, screen.getPixel(300, 145));
    }

    @Test
    public void iconStripPausesScrollsAndReturns() {
        show(2);
        MenuScreen menu = scene();
        LevelSlider strip = menu.levelSlider;
        int[] seen = new int[5];
        int turns = 0;
        // Ticks 16 ms at a time until the strip has changed state four times, capped at 5000 ticks
        // so the loop ends even if the strip never turns.
        for (int tick = 0; tick < 5000 && turns < 4; tick++) {
            int before = strip.state;
            menu.tick(16);
            seen[strip.state]++;
            turns += before != strip.state ? 1 : 0;
            if (strip.state == 3) {
                assertEquals(strip.maxOffset, strip.offset);
            }
        }
        assertEquals(4, turns);
        assertEquals(1, strip.state);
        assertEquals(0, strip.offset);
        // The strip stays in state 2 for maxOffset + 1 ticks, so a maxOffset of 100 keeps it there
        // for 101 ticks.
        assertEquals(strip.maxOffset + 1, seen[2]);
    }

    @Test
    public void lobbyBoardSwapsAndShuffles() {
        show(4);
        ServerScene lobby = scene();
        Board board = lobby.gameBoard;
        int first = board.cells[0][0].value;
        int second = board.cells[1][0].value;
        // These are the centres of cells [0][0] and [1][0], and tapping both swaps their values.
        tap(59, 84);
        tap(137, 84);
        assertEquals(second, board.cells[0][0].value);
        assertEquals(first, board.cells[1][0].value);
        int[][] before = board.getCellValues();
        // Inside SHUFFLE_BUTTON_FRAME, which spans 620 to 779 across and 340 to 419 down.
        tap(700, 380);
        assertFalse(Arrays.deepEquals(before, board.getCellValues()));
        // Shuffling changes the placement but keeps the same 25 numbers.
        assertEquals(Arrays.toString(sorted(before)), Arrays.toString(sorted(board.getCellValues())));

        // a highlight ends a selection, so the next tap selects afresh
        frames(2);
        tap(59, 84);
        board.highlightValues(new Vector<>());
        tap(137, 84);
        assertEquals(2, board.cells[1][0].state);
    }

    private Cell press(ItemList list, int x, int y) {
        // Down then up at the same point; the up call returns the pressed row, or null.
        list.onTouch(x, y, MotionEvent.ACTION_DOWN);
        return list.onTouch(x, y, MotionEvent.ACTION_UP);
    }

    /** The game's list of players: a scrolled row keeps its box, lines and icon; a press ends at release. */
    @Test
    public void playerListRowsScrollWholeAndPressesEnd() {
        ItemList list = new ItemList(bean);
        // 100-high rows in a 300-high list show three rows at a time.
        list.setBounds(GameConstants.PLAYER_LIST_BOUNDS, 100);
        list.setState(2);
        for (int i = 0; i < 4; i++) {
            Cell row = new Cell();
            row.name = "P" + i;
            list.items.put(i, row);
        }
        Cell second = list.items.get(1);
        second.selected = true;
        second.matchMask = 1;
        second.completed = true;
        list.updateMaxScroll();
        // Scrolling by one row height puts row 1 at the top.
        list.scrollOffset = 100;
        list.drawList(new Canvas(screen));
        // the second row is now the top one (y 20 to 120)
        assertEquals(0xFFFE9A06, screen.getPixel(430 + 40, 20 + 50));
        assertEquals(Color.WHITE, screen.getPixel(430 + 18, 20 + 50));
        Bitmap icon = ((BitmapDrawable) bean.drawables.getDrawable(16)).getBitmap();
        int w = icon.getWidth() / 2, h = icon.getHeight() / 2;
        // The icon sits at the first ICON_OFFSETS entry, 280, 20 within the row, so the screen
        // pixel at the icon's centre must match the icon's own centre pixel.
        assertEquals(icon.getPixel(w, h), screen.getPixel(430 + 280 + w, 20 + 20 + h));

        // 470, 70 falls in the top visible row, which is row 1 after scrolling. 100, 400 is left
        // of the list, which starts at x 430, so nothing is pressed there.
        assertSame(second, press(list, 470, 70));
        assertNull(press(list, 100, 400));
    }

    /** The host alone: every call is its own, and five lines win. */
    @Test
    public void completedLinesAreStruckAndFiveWin() {
        show(4);
        // Inside ACTION_BUTTON_FRAME; the game that starts is scene key 6.
        tap(510, 380);
        until(() -> bean.shownKey == 6);
        frames(40);
        PuzzleScreen game = scene();
        // Taps run down each column, so the 21 taps cover slots 0 to 20, with column 4 getting
        // only row 0.
        for (int column = 0; column < 5; column++) {
            for (int row = 0; row < 5; row++) {
                if (column == 4 && row == 1) {
                    break;
                }
                assertEquals(11, game.actionButton.state);
                tap(59 + 78 * column, 84 + 78 * row);
            }
        }
        Cell me = game.server.rooms.get(1);
        // Columns 0 to 3 give bits 0 to 3, row 0 (slots 0, 5, 10, 15, 20) gives bit 5, and the
        // diagonal 20, 16, 12, 8, 4 gives bit 11. The other diagonal lacks slot 24. The last tap
        // completes row 0 and that diagonal together.
        assertEquals(0b1000_0010_1111, me.matchMask);
        assertTrue(me.completed);
        assertEquals(10, game.actionButton.state);
        until(() -> game.board.effect.bits == me.matchMask && game.board.effect.state == 2);
        RectF struck = new RectF();
        game.board.effect.done.computeBounds(struck, true);
        // Column 0 is stroked from 59, 40 to 59, 440 and row 0 from 15, 84 to 415, 84, so together
        // they reach past each of these bounds.
        assertTrue(struck.left < 70 && struck.top < 90 && struck.bottom > 400 && struck.right > 400);
        game.draw(new Canvas(screen));
        // column 0 struck through in the box of the host's row in the list
        assertEquals(Color.WHITE, screen.getPixel(430 + 18, 20 + 50));
    }
}
