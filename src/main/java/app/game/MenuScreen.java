/*
 * Runs the main menu as a state machine driven by the engine's init, onTouch, update, tick and
 * draw calls. A tap on play or help only starts the overlay fade and marks the button pressed.
 * Once the fade reports state 2, update reads that pressed flag and picks the next scene key. Taps
 * on the level strip and the arrows are posted as handler messages instead. Meanwhile tick scrolls
 * the level strip back and forth, and draw renders it through a clip window.
 */
package app.game;

import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.config.GameConstants;
import app.engine.GameScreen;
import app.game.board.ArrowButton;
import app.game.board.Button;
import app.game.board.FadeEffect;
import app.game.board.LevelSlider;
import app.game.board.Sprite;
import app.game.board.TextLabel;
import app.util.StringUtils;

public class MenuScreen extends GameScreen {

    public Button playButton;
    public LevelSlider levelSlider;
    public Button helpButton;
    public ArrowButton prevButton;
    public ArrowButton nextButton;
    public Sprite background;
    public Sprite logo;
    public TextLabel versionLabel;
    public FadeEffect overlay;

    public MenuScreen(GameBean bean) {
        super(bean);
    }

    @Override
    public void init() {
        playButton = new Button(bean);
        playButton.setFrame(GameConstants.PLAY_BUTTON_FRAME);
        playButton.setPressedFrame(GameConstants.PLAY_BUTTON_PRESSED_FRAME);
        playButton.setState(2);
        levelSlider = new LevelSlider(bean);
        levelSlider.setFrame(GameConstants.LEVEL_SLIDER_FRAME);
        levelSlider.setPressedFrame(GameConstants.LEVEL_SLIDER_PRESSED_FRAME);
        levelSlider.setState(1);
        // With spacing metrics[2], draw places image i at i*spacing - offset from the strip
        // origin, so at this offset the last image sits where the first one starts; e.g. 4 images
        // spaced 100 give 300.
        levelSlider.maxOffset = (GameConstants.LEVEL_IMAGES.length - 1) * GameConstants.LEVEL_SLIDER_METRICS[2];
        helpButton = new Button(bean);
        helpButton.setFrame(GameConstants.HELP_BUTTON_FRAME);
        helpButton.setPressedFrame(GameConstants.HELP_BUTTON_PRESSED_FRAME);
        helpButton.setState(1);
        prevButton = new ArrowButton(bean);
        prevButton.setFrame(GameConstants.PREV_BUTTON_FRAME);
        prevButton.setPressedFrame(GameConstants.PREV_BUTTON_PRESSED_FRAME);
        prevButton.setState(2);
        nextButton = new ArrowButton(bean);
        nextButton.setFrame(GameConstants.NEXT_BUTTON_FRAME);
        nextButton.setPressedFrame(GameConstants.NEXT_BUTTON_PRESSED_FRAME);
        nextButton.setState(1);
        background = new Sprite(bean);
        background.setState(0);
        versionLabel = new TextLabel(bean);

        String version;
        try {
            version = bean.getPackageManager().getPackageInfo(bean.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If no package info is found, the label reads "vnull" and init still completes.
            version = "null";
        }
        versionLabel.text = StringUtils.newBuilder("v").append(version).toString();
        versionLabel.setFrame(GameConstants.VERSION_LABEL_FRAME);
        versionLabel.setState(1);
        logo = new Sprite(bean);
        logo.setFrame(GameConstants.LOGO_FRAME);
        logo.setState(1);
        overlay = new FadeEffect(bean);
        // onTouch accepts input only while the overlay is in state 0, so the state set here and
        // the fade's own transitions decide when the menu can be tapped.
        overlay.setState(3);
    }

    @Override
    public void onBack() {
        bean.sceneKey = -2;
    }



    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        int tx = (int)x;
        int ty = (int)y;
        // Only a first press in state 1 with an idle overlay is handled, so a second tap during a
        // fade cannot press another button.
        if(state == 1 && event.getAction() == MotionEvent.ACTION_DOWN && overlay.state == 0) {
            Button hit = null;
            if(playButton.contains(tx, ty)) {
                overlay.setState(1);
                hit = playButton;
            }
            else if(helpButton.contains(tx, ty)) {
                overlay.setState(1);
                hit = helpButton;
            }
            else if(levelSlider.contains(tx, ty)) {
                // Strip and arrow taps only post UI handler messages 1, 9 and 10; they start no
                // fade and press no button, so the menu stays.
                bean.uiHandler.sendEmptyMessage(1);
            }
            else if(nextButton.contains(tx, ty)) {
                bean.uiHandler.sendEmptyMessage(9);
            }
            else if(prevButton.contains(tx, ty)) {
                bean.uiHandler.sendEmptyMessage(10);
            }

            // only the play and help buttons fade out the menu
            if(hit != null) {
                hit.setPressed(true);
            }
        }
    }

    @Override
    public void update() {
        if(state == 0) {
            // The first update after init posts message 8 exactly once, then moves to state 1,
            // where taps are accepted.
            bean.uiHandler.sendEmptyMessage(8);
            state = 1;
        } else if(state == 1) {

            if(overlay.state == 2) {
                // the fade-out has finished, act on the pressed button

                if(playButton.pressed) {
                    bean.sceneKey = 3;
                    playButton.setPressed(false);
                }
                else if(helpButton.pressed) {
                    bean.sceneKey = 1;
                    helpButton.setPressed(false);
                }

                // Putting the overlay back in state 3 makes this branch run once per fade rather
                // than on every update while the overlay stays in state 2.
                overlay.setState(3);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        background.draw(canvas);

        playButton.draw(canvas);

        levelSlider.drawImage(canvas, 20, levelSlider.x, levelSlider.y);

        // the level images are clipped to this area until the restore below
        levelSlider.clipRect(canvas, levelSlider.x + GameConstants.LEVEL_SLIDER_BORDER[0], levelSlider.y + GameConstants.LEVEL_SLIDER_BORDER[1], GameConstants.LEVEL_SLIDER_BORDER[2], GameConstants.LEVEL_SLIDER_BORDER[3]);

        // draw all levels
        for(int i = 0; i < GameConstants.LEVEL_IMAGES.length; i++) {
            // Image i is shifted by i spacings minus the scroll; e.g. spacing 100 and offset 150
            // put image 2 at base+50, and anything outside the clip is hidden.
            levelSlider.drawImage(canvas, GameConstants.LEVEL_IMAGES[i], levelSlider.x + GameConstants.LEVEL_SLIDER_METRICS[0] + i * GameConstants.LEVEL_SLIDER_METRICS[2] - levelSlider.offset, levelSlider.y + GameConstants.LEVEL_SLIDER_METRICS[1]);
        }

        canvas.restore();

        helpButton.draw(canvas);
        prevButton.draw(canvas);
        nextButton.draw(canvas);
        logo.draw(canvas);
        versionLabel.drawLabel(canvas);
        overlay.drawFade(canvas);
    }

    @Override
    public void tick(long elapsed) {
        // The fade advances on every tick regardless of menu state, so the fade-out that update
        // waits on keeps progressing.
        overlay.updateFade(elapsed);

        int[] metrics = GameConstants.LEVEL_SLIDER_METRICS;
        // the level strip pauses, scrolls forward, pauses and scrolls back
        if(levelSlider.state == 1) {
            if(levelSlider.pauseTicks < metrics[3]) ++levelSlider.pauseTicks;
            else {
                levelSlider.state = 2;
            }
        }
        else if(levelSlider.state == 2) {

            // shift 1px per tick
            ++levelSlider.offset;

            // The offset overshoots by one before it is clamped, so with maxOffset 300 the forward
            // scroll from 0 takes 301 ticks; pauseTicks is reset because state 3 reuses the
            // counter.
            if(levelSlider.offset > levelSlider.maxOffset) {
                levelSlider.offset = levelSlider.maxOffset;
                levelSlider.pauseTicks = 0;
                levelSlider.state = 3;
            }
        }
        else if(levelSlider.state == 3) {
            if(levelSlider.pauseTicks < metrics[3]) ++levelSlider.pauseTicks;
            else {
                levelSlider.state = 4;
            }
        }
        else if(levelSlider.state == 4) {

            --levelSlider.offset;

            // pauseTicks is reset here so the next state 1 pause counts from zero again.
            if(levelSlider.offset < 0) {
                levelSlider.offset = 0;
                levelSlider.pauseTicks = 0;
                levelSlider.state = 1;
            }
        }
    }
}
