package app.game.config;

/** Board and list geometry, each table in the order of GameConstants.WINNING_LINES. */
public class Resources {
    /** A board cell's hit rect around its centre. */
    public static final int[] CELL_RECT = {-34, -34, 68, 68};

    /**
     * The stroke of each line over a board at GameConstants.BOARD_FRAME: {start x, y, end x, y}.
     * Columns run down, rows to the right, the diagonals down.
     */
    public static final int[][] BOARD_LINES = {
            {59, 40, 59, 440}, {137, 40, 137, 440}, {215, 40, 215, 440}, {293, 40, 293, 440}, {371, 40, 371, 440},
            {15, 84, 415, 84}, {15, 162, 415, 162}, {15, 240, 415, 240}, {15, 318, 415, 318}, {15, 396, 415, 396},
            {20, 45, 410, 435}, {410, 45, 20, 435}};

    /** The same lines on the 100x100 box at the left of a list row, relative to the row. */
    public static final int[][] LINE_SEGMENTS = {
            {18, 10, 18, 90}, {34, 10, 34, 90}, {50, 10, 50, 90}, {66, 10, 66, 90}, {82, 10, 82, 90},
            {10, 18, 90, 18}, {10, 34, 90, 34}, {10, 50, 90, 50}, {10, 66, 90, 66}, {10, 82, 90, 82},
            {10, 10, 90, 90}, {90, 10, 10, 90}};

    /** Positions of the completed icon in a list row, one per animation frame. */
    public static final int[][] ICON_OFFSETS = {{280, 20}, {280, 16}, {280, 12}, {280, 16}};
}
