/*
 * Drives the scene flow with real taps on the running Activity: splash to menu, the menu's play
 * and help buttons, Back on the menu, and the mapping from scene keys to scene classes.
 */
package app;

import org.junit.Test;

import app.game.ClientScene;
import app.game.ClientScene2;
import app.game.HostScene;
import app.game.MenuScreen;
import app.game.PuzzleScreen;
import app.game.ServerScene;
import app.game.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameFlowTest extends GameTest {
    /**
     * SplashScreen must be up after one frame. The 40 extra frames, as in show, let the menu's
     * fade-in end so the next tap reaches it.
     */
    private void reachMenu() {
        frames(1);
        assertTrue(bean.scene instanceof SplashScreen);
        until(() -> bean.shownKey == 2);
        assertTrue(bean.scene instanceof MenuScreen);
        frames(40);
    }

    @Test
    public void splashFadesToMenuAndPlayOpensLobbyList() {
        reachMenu();
        tap(300, 180);
        until(() -> bean.shownKey == 3);
        assertTrue(bean.scene instanceof ClientScene2);
    }

    @Test
    public void helpReplaysSplashThenMenu() {
        reachMenu();
        tap(500, 180);
        until(() -> bean.shownKey == 1);
        reachMenu();
    }

    @Test
    public void backOnMenuEndsActivity() {
        reachMenu();
        bean.onBackPressed();
        // Back does not finish the Activity at once; it finishes on the following frame.
        assertFalse(bean.isFinishing());
        frames(1);
        assertTrue(bean.isFinishing());
    }

    @Test
    public void sceneKeysMatchWhatScenesSet() {
        Class<?>[] scenes = {SplashScreen.class, MenuScreen.class, ClientScene2.class, ServerScene.class,
                HostScene.class, PuzzleScreen.class, ClientScene.class};
        // Keys run from 1 to 7, so key k must build scenes[k - 1]; for example, key 4 is
        // ServerScene.
        for (int key = 1; key <= 7; key++) {
            assertEquals(scenes[key - 1], bean.modes.getMode(key).getClass());
        }
    }
}
