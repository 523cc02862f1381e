/*
 * Plain mutable record for one peer: its identity and colour, its number grid, whether it holds
 * the turn, and the line bitmask and completion flag that PuzzleScreen recomputes.
 */
package app.game;

import app.game.graphics.Effect;

public class Cell {
    public String name;
    public String address;
    public int colour;
    public int row; // row on screen as last drawn by ItemList
    public Effect effect;
    public boolean selected; // whether this peer has the turn
    public boolean completed; // set once the board has five complete lines
    public int matchMask; // one bit per complete line
    public int[][] board; // numbers on the board, sent to the peers
    public int index; // id used when sending the board state
}
