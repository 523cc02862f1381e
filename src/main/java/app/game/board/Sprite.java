/*
 * Draws one image at x, y, with no hit test or press handling. state must be 0 or 1 to index
 * SPRITE_IMAGES.
 */
package app.game.board;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.config.GameConstants;
import app.game.graphics.Animator;

/** A still image: state 0 is the full-screen background, 1 the logo. */
public class Sprite extends Animator {
    public Sprite(GameBean bean) {
        super(bean);
    }

    public void draw(Canvas canvas) {
        drawImage(canvas, GameConstants.SPRITE_IMAGES[state], x, y);
    }
}
