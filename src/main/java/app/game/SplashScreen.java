/*
 * Plays a splash fade as a state machine. update starts a fade-in and waits until the fader
 * reaches full opacity, then holds for five updates. It then starts a fade-out and sets scene key
 * 2 once the fader reports state 4.
 */
package app.game;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.engine.GameScreen;
import app.game.board.FadeEffect;

public class SplashScreen extends GameScreen {

    public FadeEffect fader;
    public int frames;

    public SplashScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public void init() {
        fader = new FadeEffect(bean);
        frames = 0;
    }

    @Override
    public void draw(Canvas canvas) {
        if(fader.state == 1 || fader.state == 2 || fader.state == 3) {
            fader.drawFaded(canvas, 2, fader.x, fader.y, fader.alpha);
        }
    }

    @Override
    public void update() {
        if(state == 0) {
            fader.setState(2);
            state = 1;
        }
        else if(state == 1 && fader.state == 1) {
            fader.setState(1);
            state = 2;
        }
        else if(state == 2) {
            if(++frames == 5) {
                fader.setState(3);
                state = 3;
            }
        }
        else if(state == 3 && fader.state == 4) {
            bean.sceneKey = 2;
        }
    }

    @Override
    public void tick(long elapsed) {
        if(fader.state == 2) {
            // Alpha moves by elapsed/8 per tick, so a 16 ms tick adds 2 and a full 0 to 255 ramp
            // takes about 128 ticks; any overshoot is clamped before the state flips.
            fader.alpha += elapsed / 8L;
            if(fader.alpha > 255) {
                fader.alpha = 255;
                fader.state = 1;
            }
        }
        else if(fader.state == 3) {
            fader.alpha -= elapsed / 8L;
            if(fader.alpha < 0) {
                fader.alpha = 0;
                fader.state = 4;
            }
        }
    }
}
