/*
 * Fades a full-screen rectangle in or out by stepping a small state machine in updateFade. State 1
 * resets alpha to 0 and moves to 4, which adds elapsed/2 per call until alpha passes 255, then
 * clamps and holds in state 2. State 3 sets alpha to 255 and moves to 5, which lowers alpha until
 * it drops below 0, then clamps and ends in state 0. drawFade paints only in states 1 to 5.
 */
package app.game.board;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.game.config.Screen;
import app.game.graphics.Animator;
import app.game.graphics.Effect;

public class FadeEffect extends Animator {

    public int alpha;

    public void drawFade(Canvas canvas) {
        if(state == 1 || state == 2
        || state == 4 || state == 3
        || state == 5) {

            Effect fadePaint = getEffect(16);
            fadePaint.setAlpha(alpha);
            canvas.save();
            canvas.drawRect(0, 0, Screen.width, Screen.height, fadePaint);
            canvas.restore();
        }
    }

    public FadeEffect(GameBean bean) {
        super(bean);
    }

    public void updateFade(long elapsed) {
        if(state == 1) {
            alpha = 0;
            state = 4;
        } else if(state == 4) {
            alpha += (elapsed/2L);

            if(alpha > 255) {
                alpha = 255;
                state = 2;
            }
        } else if(state == 3) {
            alpha = 255;
            state = 5;
        } else if(state == 5) {
            // Large elapsed values are capped to a step of 25, so one long gap cannot end the fade
            // at once: elapsed 300 lowers alpha by 25, while elapsed 100 lowers it by 50.
            if(elapsed > 255) {
                alpha -= 25;
            } else {
                alpha -= (elapsed / 2L);
            }

            if(alpha < 0) {
                alpha = 0;
                state = 0;
            }
        } else if(state == 2) {
            alpha = 255;
        }
    }
}
