/*
 * Base scene whose hooks all do nothing; subclasses override only the ones they need. onBack
 * receives the back key in place of the Activity's own handling, and tick receives the
 * milliseconds since the previous frame.
 */
package app.engine;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * One scene of the game. GameBean sets state to 0 and calls init() each time the scene is shown,
 * then update(), tick() and draw() every frame. Touches come in virtual 800x480 coordinates.
 */
public class GameScreen {
    public GameBean bean;
    public int state;

    public GameScreen(GameBean bean) {
        this.bean = bean;
    }

    public void init() {
    }

    public void update() {
    }

    public void tick(long elapsed) {
    }

    public void draw(Canvas canvas) {
    }

    public void onTouch(float x, float y, MotionEvent event) {
    }

    public void onBack() {
    }

    /** An answer from GameBean's uiHandler, such as 4 for a confirmed leave. */
    public void onMessage(int code) {
    }
}
