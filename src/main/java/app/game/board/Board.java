package app.game.board;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.game.config.Resources;
import app.game.graphics.Animator;
import app.game.graphics.Direction;
import app.common.GameUtil;

import java.util.Vector;

/**
 * A 5×5 grid of cells plus one path effect. Cell states as the code uses them: only state 1 can be
 * tapped or found by cellAt(), 2 is the single selected cell, 3 is set by highlightValues(), and 4
 * marks a cell that was just swapped until advance() returns it to 1.
 */
public class Board extends Animator {

    public Tile [][] cells;

    public boolean hasSelection;

    public PathMover effect;

    public Shuffler generator = new Shuffler();

    public int matchMask;

    public GameBean bean;

    public Board(GameBean bean, int [] xywh) {
        super(bean);
        this.bean = bean;

        int [][] initialValues = bean.board;

        // The grid is always 5×5, so bean.board must be at least 5×5 or the loop throws. i steps
        // along x and j along y, and xywh[2] is the pitch on both axes. For example, with xywh
        // {10, 20, 70} cells[2][1] sits at (150, 90).
        cells = new Tile[5][5];

        for(int i = 0; i < cells.length; i++) {
            for(int j = 0; j < cells[i].length; j++) {
                cells[i][j] = new Tile(bean);
                cells[i][j].setRect(Resources.CELL_RECT);
                cells[i][j].x = xywh[0] + (i * xywh[2]);
                cells[i][j].y = xywh[1] + (j * xywh[2]);
                cells[i][j].setValue(initialValues[i][j]);
                cells[i][j].setState(1);
            }
        }

        effect = new PathMover(bean);
        // Starting in state 2 lets the first advance() start a path, and drawBoard() already draws
        // paths in states 1 and 2.
        effect.setState(2);
    }

    public void drawBoard(Canvas canvas) {

        for(int i = 0; i < cells.length; i++) {
            for(int j = 0; j < cells[i].length; j++) {

                Tile cell = cells[i][j];

                switch (cell.state) {
                    case 1:
                        cell.drawBox(canvas, cell.x, cell.y, 68, 68, cell.getEffect(2));
                        cell.drawText(canvas, cell.label, cell.x, cell.y, cell.getEffect(5));
                        break;
                    case 2:
                        cell.drawBox(canvas, cell.x, cell.y, 68, 68, cell.getEffect(3));
                        cell.drawText(canvas, cell.label, cell.x, cell.y, cell.getEffect(5));
                        break;
                    case 3:
                        cell.drawBox(canvas, cell.x, cell.y, 68, 68, cell.getEffect(4));
                        cell.drawText(canvas, cell.label, cell.x, cell.y, cell.getEffect(5));
                        break;
                    case 4:
                        cell.drawBox(canvas, cell.x, cell.y, 68, 68, cell.getEffect(3));
                        cell.drawText(canvas, cell.label, cell.x, cell.y, cell.getEffect(5));
                }
            }
        }

        if(this.effect.state == 2 || this.effect.state == 1) {
            canvas.drawPath(effect.done, effect.getEffect(13));
            canvas.drawPath(effect.current, effect.getEffect(14));
        }
    }

    /*
     *
     * Return the value matrix
     *
     */

    public int [][] getCellValues() {

        // Returns a new array, so callers can change it without touching the cells.
        int [][] arrangement = new int [5][5];

        for(int i = 0; i < arrangement.length; i++) {
            for(int j = 0; j < arrangement[i].length; j++) {
                arrangement[i][j] = cells[i][j].value;
            }
        }

        return arrangement;
    }

    /*
     *
     * Puts cells whose values are in the vector into state 3, all others into state 1
     *
     */

    public void highlightValues(Vector<Integer> vector) {
        // Every cell ends in state 3 or 1, whatever state it held before. An empty vector puts all
        // cells in state 1, so no cell stays selected. The == compares the unboxed int value, not
        // Integer identity.
        hasSelection = false;
        for(int j = 0; j < cells.length; j++) {
            for(int k = 0; k < cells[j].length; k++) {

                int value = cells[j][k].value;

                boolean found = false;

                for(int i = 0; i < vector.size(); i++) {
                    if(value == vector.get(i)) {
                        found = true;
                        break;
                    }
                }

                if(found) {
                    cells[j][k].setState(3);
                } else {
                    cells[j][k].setState(1);
                }
            }
        }
    }

    /*
     *
     * Selects the tapped cell, or swaps its value with the selected one
     *
     */

    public boolean onTap(int x, int y) {
        // Only a state-1 cell can be the swap target, so tapping the selected (state 2) cell again
        // does nothing and returns false.
        if(hasSelection) {
            // find the tapped cell
            for (int i = 0; i < cells.length; i++) {
                for (int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j].state == 1 && cells[i][j].contains(x, y)) {


                        Tile selectedCell = null;

                        // get the selected cell
                        for(int m = 0; m < cells.length; m++) {
                            for(int n = 0; n < cells[m].length; n++) {
                                if(cells[m][n].state == 2) {
                                    selectedCell = cells[m][n];
                                    // Setting m past the bound ends the outer loop as well as the
                                    // inner one.
                                    m = cells.length;
                                    break;
                                }
                            }
                        }

                        // This needs a state-2 cell to exist whenever hasSelection is true, or
                        // selectedCell is null here.
                        int selectedValue = selectedCell.value;
                        int cellValue = cells[i][j].value;

                        // swap values
                        cells[i][j].setValue(selectedValue);
                        cells[i][j].setState(4);

                        selectedCell.setValue(cellValue);
                        selectedCell.setState(1);
                        hasSelection = false;

                        // SUCCESS
                        return true;
                    }
                }
            }
        } else {
            for(int i = 0; i < cells.length; i++) {
                for(int j = 0; j < cells[i].length; j++) {
                    if (cells[i][j].state == 1 && cells[i][j].contains(x, y)) {
                        cells[i][j].setState(2);
                        hasSelection = true;
                        // This leaves only the inner loop. Selecting a cell returns false because
                        // no swap was made.
                        break;
                    }
                }
            }
        }

        // NO SWAP MADE
        return false;
    }

    /**
     * Only returns state-1 cells. A point over a selected, highlighted or swapped cell gives null.
     */
    public Tile cellAt(int x, int y) {

        for(int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if(cells[i][j].contains(x, y) && cells[i][j].state == 1) {
                    return cells[i][j];
                }
            }
        }

        return null;
    }

    public void advance() {

        // start a path for the next bit of the match mask not drawn yet
        if(effect.state == 2) {
            // effect.bits records which lines already have a path, and a new path starts
            // only after the previous one finished (state 2). The lowest index set in matchMask
            // but not in bits is chosen. For example, matchMask 0b101 and bits 0b001 start line 2,
            // after which bits equals matchMask and nothing more starts.
            int current = effect.bits;
            if(current != matchMask) {
                for(int i = 0; i < Resources.BOARD_LINES.length; i++) {
                    if(GameUtil.hasBit(matchMask & ~current, i)) {
                        int [] line = Resources.BOARD_LINES[i];

                        // random start and end points near the line's ends
                        effect.curX = effect.random.nextInt() % 10 + line[0];
                        effect.curY = effect.random.nextInt() % 10 + line[1];
                        effect.endX = effect.random.nextInt() % 5 + line[2];
                        effect.endY = effect.random.nextInt() % 5 + line[3];

                        // unit direction from start to end
                        Direction direction = effect.direction;
                        double distance = Math.sqrt(Math.pow(effect.curY - effect.endY, 2.0)
                                + Math.pow(effect.curX - effect.endX, 2.0));
                        direction.dx = (effect.endX - effect.curX) / distance;
                        direction.dy = (effect.endY - effect.curY) / distance;

                        effect.current.moveTo(effect.curX, effect.curY);
                        effect.state = 1;
                        // << binds tighter than |, so this is bits | (1 << i).
                        effect.bits = effect.bits | 1 << i;
                        break;
                    }
                }
            }
        }

        for(int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                if(cells[i][j].state == 4) {
                    int progress = cells[i][j].timer;
                    // A swapped cell stays in state 4 for two advance() calls: timer 0→1, then
                    // back to state 1 with timer 0 ready for the next swap.
                    if(progress < 1) {
                        progress++;
                    } else {
                        cells[i][j].state = 1;
                        progress = 0;
                    }

                    cells[i][j].timer = progress;
                }
            }
        }
    }

    public void animate(long elapsed) {

        if(effect.state == 1) {

                // The cast truncates toward zero.
                effect.nextX = (int) (effect.direction.dx * elapsed);
                effect.nextY = (int) (effect.direction.dy * elapsed);

                if (effect.nextX > 0 && effect.nextY > 0) {
                    effect.updateStep();

                    if (effect.nextX > effect.endX) {

                        // set the end point
                        effect.nextX = effect.endX;
                        effect.nextY = effect.endY;
                    }
                } else if (effect.nextX <= 0) {

                    if (effect.nextY > 0) {
                        effect.updateStep();

                        if (effect.nextY > effect.endY) {

                            // set the end point
                            effect.nextX = effect.endX;
                            effect.nextY = effect.endY;
                        }
                    }
                } else {

                    effect.updateStep();

                    if (effect.nextX > effect.endX) {

                        // set the end point
                        effect.nextX = effect.endX;
                        effect.nextY = effect.endY;
                    }
                }

                // update the path
                effect.current.quadTo(effect.curX, effect.curY, effect.nextX, effect.nextY);

                // store the old X
                effect.curX = effect.nextX;
                effect.curY = effect.nextY;

                // Start and end are equal only after one of the clamps above has fired. Then the
                // segment joins done, current is cleared, and state 2 lets advance() start the
                // next line.
                if (effect.curX == effect.endX && effect.curY == effect.endY) {
                    effect.done.addPath(effect.current);
                    effect.current.reset();
                    effect.state = 2;
                }
        }
    }

    /*
     *
     * Set the value matrix
     *
     */

    public void setCellValues(int [][] values) {
        // Bounds come from values, so a matrix larger than 5×5 throws and a smaller one updates
        // only its leading part. Cell states are left as they are.
        for(int i = 0; i < values.length; i++) {
            for(int j = 0; j < values[i].length; j++) {
                cells[i][j].setValue(values[i][j]);
            }
        }
    }
}
