/*
 * Base for tests that run the game's Activity under Robolectric, with a fresh GameBean built for
 * each test. After each test the game's three network services are stopped so their ports are free
 * for the next test. Game time moves only when the main looper is idled 16 ms per frame. until
 * also sleeps in real time so the game's network threads can make progress. tap, answer and show
 * feed the player's inputs through the same loop.
 */
package app;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.game.config.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the game's Activity and its loop as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected GameBean bean;

    @Before
    public void startGame() {
        bean = Robolectric.buildActivity(GameBean.class).setup().get();
    }

    @After
    public void stopNetwork() {
        bean.gameServer.stop();
        bean.multicastServer.stop();
        bean.multicastClient.stop();
    }

    /** Runs the loop for n frames of 16 ms. */
    protected void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the loop until the condition holds, giving the network threads real time. */
    protected void until(BooleanSupplier condition) {
        // Allows 15 seconds of wall time, after which the test fails with "timed out". The
        // condition is checked before any frame, so a condition that already holds returns at once
        // with no frame run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            frames(1);
        }
    }

    /** Answers the latest dialog with its yes (or OK) button, or its no button. */
    protected void answer(boolean yes) {
        // The first frame lets a dialog opened by the last input appear before it is fetched; the
        // second lets the game act on the click.
        frames(1);
        ShadowAlertDialog.getLatestAlertDialog()
                .getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        frames(1);
    }

    /** Shows the scene of this key and waits for its fade-in to end. */
    protected void show(int key) {
        bean.sceneKey = key;
        until(() -> bean.shownKey == key);
        frames(40);
    }

    protected void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and Up share one time and one spot. x and y are in the game's 800x480
            // coordinates and are scaled to view pixels by Screen.scaleX and scaleY.
            MotionEvent event = MotionEvent.obtain(now, now, action, x * Screen.scaleX, y * Screen.scaleY, 0);
            bean.view.dispatchTouchEvent(event);
            event.recycle();
        }
        // One frame after the Up lets the game act on the tap.
        frames(1);
    }

    @SuppressWarnings("unchecked")
    protected <T> T scene() {
        return (T) bean.scene;
    }
}
