/*
 * Draws a widget whose state selects an image id from images. The screens set pressed and effect,
 * and only draw reads them.
 */
package app.game.board;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.config.GameConstants;
import app.game.graphics.Animator;
import app.game.graphics.Effect;

/**
 * A button: state picks its face from images (0 hides it). A pressed button is drawn faded at its
 * pressed frame. effect, when set, is a colour swatch along its bottom.
 */
public class Button extends Animator {
    public int[] images = GameConstants.BUTTON_IMAGES;
    public int[] pressedFrame;
    public boolean pressed;
    public Effect effect;

    public Button(GameBean bean) {
        super(bean);
    }

    public void setPressedFrame(int[] pressedFrame) {
        this.pressedFrame = pressedFrame;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public void draw(Canvas canvas) {
        if (state == 0) {
            return;
        }
        if (pressed) {
            // Alpha 140 of 255 fades the face. pressedFrame must be set before pressed turns true,
            // since it is read here.
            drawFaded(canvas, images[state], pressedFrame[0], pressedFrame[1], 140);
        } else {
            drawImage(canvas, images[state], x, y);
        }
        if (effect != null) {
            // The swatch uses x and y, not the pressed frame. For a 160x80 frame it is 130 wide
            // and 10 high, centred 80 across and 70 down.
            drawBox(canvas, x + rect[2] / 2, y + rect[3] - 10, rect[2] - 30, 10, effect);
        }
    }
}
