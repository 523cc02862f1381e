/*
 * Labels come from a string-array resource indexed by state, so the array needs at least five
 * entries.
 */
package app.game.board;

import android.graphics.Canvas;

import com.game.core.GameBean;
import com.game.wifibingo.R;

import app.game.graphics.Animator;

/** A busy bar with a word: state 0 hides it, 1 to 4 name what the player waits for. */
public class ProgressBar extends Animator {
    public String[] labels;
    public int position;

    public ProgressBar(GameBean bean) {
        super(bean);
        labels = bean.getResources().getStringArray(R.array.progress_states);
    }

    public void update() {
        if (state != 0) {
            // Moves the block 4 per frame and wraps at width minus height. A 350x50 bar gives
            // positions 0 to 296, which keeps the 50-wide block inside the bar. The width must
            // exceed the height.
            position = (position + 4) % (rect[2] - rect[3]);
        }
    }

    public void draw(Canvas canvas) {
        if (state == 0) {
            return;
        }
        int half = rect[3] / 2;
        drawShape(canvas, x + rect[2] / 2f, y + half, rect[2] / 2f, half, getEffect(4));
        // The block is a square of the bar's height, with its left edge at x + position.
        drawShape(canvas, x + position + half, y + half, half, half, getEffect(3));
        drawText(canvas, labels[state], x + rect[2] / 2, y + half, getEffect(5));
    }
}
