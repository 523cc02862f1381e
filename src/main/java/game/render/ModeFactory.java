/*
 * Creates game screens on demand by integer key and keeps each one, so repeated getMode calls with
 * the same key return the same screen instance. Every screen is built with the shared GameBean
 * given to the constructor.
 */
package game.render;

import com.game.core.GameBean;

import app.game.ClientScene;
import app.game.ClientScene2;
import app.game.HostScene;
import app.game.MenuScreen;
import app.game.PuzzleScreen;
import app.game.ServerScene;
import app.game.SplashScreen;

import app.engine.GameScreen;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 默认的游戏模式。
 */
public class ModeFactory {
    /**
     * Screens are held for the life of the factory; nothing here removes them.
     */
    public ConcurrentSkipListMap<Integer, GameScreen> modes;
    public GameBean gameBean;

    public ModeFactory(GameBean gameBean) {
        this.gameBean = gameBean;
        modes = new ConcurrentSkipListMap<>();
    }

    /**
     * 得到GameScreen。
     */
    public GameScreen getMode(int key) {
        GameScreen scene = modes.get(key);

        if (scene == null) {
            // Keys 1 to 7 pick a specific screen; any other key builds a new MenuScreen, so
            // getMode(9) caches a separate MenuScreen under 9 rather than reusing the one under 2.
            switch (key) {
                case 1: {
                    scene = new SplashScreen(gameBean);
                    break;
                }

                case 2: {
                    scene = new MenuScreen(gameBean);
                    break;
                }

                case 3: {
                    scene = new ClientScene2(gameBean);
                    break;
                }

                case 4: {
                    scene = new ServerScene(gameBean);
                    break;
                }

                case 5: {
                    scene = new HostScene(gameBean);
                    break;
                }

                case 6: {
                    scene = new PuzzleScreen(gameBean);
                    break;
                }

                case 7: {
                    scene = new ClientScene(gameBean);
                    break;
                }

                default: {
                    scene = new MenuScreen(gameBean);
                    break;
                }
            }
            modes.put(key, scene);
        }

        return scene;
    }
}
