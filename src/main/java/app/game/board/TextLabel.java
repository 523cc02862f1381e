/*
 * Draws its text at its own position: state 1 uses a single paint, state 2 draws it twice with two
 * paints, the second over the first, and other states draw nothing.
 */
package app.game.board;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.game.graphics.Animator;

public class TextLabel extends Animator {

    public String text;

    public TextLabel(GameBean bean) {
        super(bean);
    }

    public void drawLabel(Canvas canvas) {

        if(state == 1) {

            // draw the text
            drawText(canvas, text, this.x, this.y, getEffect(15));

        } else if(state == 2) {

            // draw the text
            drawText(canvas, text, x, y, getEffect(7));
            drawText(canvas, text, x, y, getEffect(6));
        }
    }

}
