/*
 * label holds the text of value. Set value only through setValue so the two stay in step.
 */
package app.game.board;

import com.game.core.GameBean;

import app.game.graphics.Animator;

/** One square of a board, holding a number and the label drawn for it. */
public class Tile extends Animator {
    public int value;
    public String label;
    public int timer;

    public Tile(GameBean bean) {
        super(bean);
    }

    public void setValue(int value) {
        this.value = value;
        label = String.valueOf(value);
    }
}
