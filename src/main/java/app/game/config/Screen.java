/*
 * The defaults hold until GameBean.onCreate replaces them from the display metrics.
 */
package app.game.config;

/**
 * Size of the screen in pixels, and the factors from the virtual 800x480 coordinates to pixels.
 */
public class Screen {
    public static int width = 800;
    public static int height = 480;
    public static float scaleX = 1;
    public static float scaleY = 1;
}
