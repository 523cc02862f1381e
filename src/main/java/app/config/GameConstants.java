/*
 * Fixed layout tables the screens read. Image-id lists are indexed by a widget's state, and frames
 * give each menu, lobby list and game widget its place. setFrame copies a frame's values, but
 * setPressedFrame keeps the array itself, so editing a pressed frame at run time moves every
 * button holding it. Each pressed frame sits 3 right and 3 down of its frame, which gives a
 * pressed button its shifted look. On the board, the cell at column c, row r is centred at 59 +
 * 78c, 84 + 78r, so the last cell's centre is 371, 396.
 */
package app.config;

/**
 * Layout of every screen in virtual 800x480 coordinates. A frame is {x, y, width, height}; a
 * pressed frame is where the pressed face is drawn. A board is {first cell's centre x, y, pitch}.
 */
public class GameConstants {
    /** Image id (DrawableCache) for each state of a widget; state 0 of a button is hidden. */
    public static final int[] BUTTON_IMAGES = {0, 11, 6, 5, 3, 9, 10, 12, 13, 15, 19, 17, 18};
    /** 3 is the list frame: id 0 has no image of its own, so DrawableCache gives it the mark. */
    public static final int[] ARROW_IMAGES = {0, 8, 7, 0, 14};
    /**
     * Sprite states 0 and 1 index this, so a sprite takes no other state.
     */
    public static final int[] SPRITE_IMAGES = {1, 4};

    // menu
    public static final int[] LOGO_FRAME = {250, 15, 300, 100};
    public static final int[] PLAY_BUTTON_FRAME = {220, 140, 160, 80};
    public static final int[] PLAY_BUTTON_PRESSED_FRAME = {223, 143, 160, 80};
    public static final int[] HELP_BUTTON_FRAME = {420, 140, 160, 80};
    public static final int[] HELP_BUTTON_PRESSED_FRAME = {423, 143, 160, 80};
    public static final int[] LEVEL_SLIDER_FRAME = {150, 250, 500, 110};
    /**
     * The slider's pressed frame is the same array as its frame, so pressing it does not shift it.
     */
    public static final int[] LEVEL_SLIDER_PRESSED_FRAME = LEVEL_SLIDER_FRAME;
    /** Clip of the strip, relative to the slider. */
    public static final int[] LEVEL_SLIDER_BORDER = {10, 15, 480, 80};
    /** First icon's x and y relative to the slider, the pitch, and the ticks of each pause. */
    public static final int[] LEVEL_SLIDER_METRICS = {15, 15, 90, 120};
    /**
     * Eighteen icons at the 90 pitch of LEVEL_SLIDER_METRICS make a strip 1620 wide, far wider
     * than the 480 of its clip, so the menu has to scroll it.
     */
    public static final int[] LEVEL_IMAGES = {21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38};
    public static final int[] PREV_BUTTON_FRAME = {70, 270, 70, 70};
    public static final int[] PREV_BUTTON_PRESSED_FRAME = {73, 273, 70, 70};
    public static final int[] NEXT_BUTTON_FRAME = {660, 270, 70, 70};
    public static final int[] NEXT_BUTTON_PRESSED_FRAME = {663, 273, 70, 70};
    /**
     * Zero width and height give an empty hit rect, so Animator.contains never matches this label.
     */
    public static final int[] VERSION_LABEL_FRAME = {790, 455, 0, 0};

    // lobby list
    public static final int[] PLAYER_NAME_FRAME = {20, 50, 0, 0};
    public static final int[] LIST_BOX_FRAME = {5, 100, 460, 370};
    /**
     * Sits 10 inside LIST_BOX_FRAME on every side: 5 + 10 = 15 across, 100 + 10 = 110 down, 460 -
     * 20 = 440 wide and 370 - 20 = 350 high.
     */
    public static final int[] NET_LIST_BOUNDS = {15, 110, 440, 350};
    public static final int[] NAME_BUTTON_FRAME = {475, 110, 160, 80};
    public static final int[] NAME_BUTTON_PRESSED_FRAME = {478, 113, 160, 80};
    public static final int[] COLOUR_BUTTON_FRAME = {638, 110, 160, 80};
    public static final int[] COLOUR_BUTTON_PRESSED_FRAME = {641, 113, 160, 80};
    public static final int[] HOST_BUTTON_FRAME = {475, 200, 160, 80};
    public static final int[] HOST_BUTTON_PRESSED_FRAME = {478, 203, 160, 80};
    public static final int[] MORE_BUTTON_FRAME = {638, 200, 160, 80};
    public static final int[] MORE_BUTTON_PRESSED_FRAME = {641, 203, 160, 80};
    public static final int[] SEARCH_BUTTON_FRAME = {475, 290, 160, 80};
    public static final int[] SEARCH_BUTTON_PRESSED_FRAME = {478, 293, 160, 80};
    public static final int[] HISTORY_BUTTON_FRAME = {638, 290, 160, 80};
    public static final int[] HISTORY_BUTTON_PRESSED_FRAME = {641, 293, 160, 80};
    public static final int[] HISTORY_ICON_FRAME = {500, 395, 280, 50};

    // lobbies and games: the board on the left, the players' list, buttons and bar on the right
    public static final int[] BOARD_FRAME = {59, 84, 78};
    public static final int[] PLAYER_LIST_BOUNDS = {430, 20, 350, 300};
    public static final int[] ACTION_BUTTON_FRAME = {430, 340, 160, 80};
    public static final int[] ACTION_BUTTON_PRESSED_FRAME = {433, 343, 160, 80};
    public static final int[] SHUFFLE_BUTTON_FRAME = {620, 340, 160, 80};
    public static final int[] SHUFFLE_BUTTON_PRESSED_FRAME = {623, 343, 160, 80};
    /**
     * At 350 by 50, ProgressBar wraps its moving block at 350 - 50 = 300.
     */
    public static final int[] PROGRESS_BAR_FRAME = {430, 425, 350, 50};

    /**
     * The 12 lines of a board, as slots y * 5 + x over board[y][x], where board[y] is board column
     * y: 5 columns, 5 rows, then the two diagonals. Bit z of a match mask is line z.
     */
    public static final int[][] WINNING_LINES = {
            {0, 1, 2, 3, 4}, {5, 6, 7, 8, 9}, {10, 11, 12, 13, 14}, {15, 16, 17, 18, 19}, {20, 21, 22, 23, 24},
            {0, 5, 10, 15, 20}, {1, 6, 11, 16, 21}, {2, 7, 12, 17, 22}, {3, 8, 13, 18, 23}, {4, 9, 14, 19, 24},
            {0, 6, 12, 18, 24}, {20, 16, 12, 8, 4}};
}
