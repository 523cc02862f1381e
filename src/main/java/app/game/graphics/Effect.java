/*
 * An anti-aliased Paint whose mode field tells Animator.drawShape to round the corners.
 */
package app.game.graphics;

import android.graphics.Paint;

import app.game.config.Screen;

/**
 * A paint. mode 1 draws shapes with round corners. Text sizes are virtual and scaled to pixels.
 */
public class Effect extends Paint {
    public int mode;

    public Effect(int colour) {
        super(Paint.ANTI_ALIAS_FLAG);
        setColor(colour);
    }

    public Effect(int a, int r, int g, int b) {
        super(Paint.ANTI_ALIAS_FLAG);
        setARGB(a, r, g, b);
    }

    public Effect(int a, int r, int g, int b, int textSize) {
        this(a, r, g, b);
        // Scales by Screen.scaleY at construction, so build it only after Screen is set; GameBean
        // sets Screen before creating PaintFactory.
        setTextSize(textSize * Screen.scaleY);
    }
}
