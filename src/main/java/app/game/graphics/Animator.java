/*
 * Keeps the position, state and hit rect shared by every widget, and turns virtual coordinates
 * into pixels at draw time by multiplying by Screen.scaleX and scaleY. Subclasses override draw
 * and update and call the helpers here. Paints come from the bean's PaintFactory and images from
 * its DrawableCache.
 */
package app.game.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.game.core.GameBean;

import app.game.config.Screen;

/**
 * Base of every widget: a state that names what it shows, a position, and a hit rect relative to
 * that position. Coordinates are virtual (800x480) and scaled by Screen when drawn.
 */
public class Animator {
    public GameBean bean;
    public int state;
    public int x;
    public int y;
    public int[] rect = new int[4];
    /**
     * One paint per widget, reused by every image draw; only its alpha changes.
     */
    public Paint imagePaint = new Paint();

    public Animator(GameBean bean) {
        this.bean = bean;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setRect(int[] rect) {
        // Stores the array itself, so the caller and this widget share later edits to it; setFrame
        // builds a fresh array instead.
        this.rect = rect;
    }

    /** Position and size: {x, y, width, height}. */
    public void setFrame(int[] frame) {
        x = frame[0];
        y = frame[1];
        // The rect's origin is 0, 0, so the hit area starts at x, y.
        rect = new int[]{0, 0, frame[2], frame[3]};
    }

    public boolean contains(int px, int py) {
        int left = x + rect[0];
        int top = y + rect[1];
        // The test is half-open. Frame {220, 140, 160, 80} hits x 220 to 379 and y 140 to 219, and
        // a zero width or height never hits.
        return px >= left && px < left + rect[2] && py >= top && py < top + rect[3];
    }

    public Effect getEffect(int id) {
        return bean.paints.getPaint(id);
    }

    /** Draws text centred vertically on y, placed along x by the paint's alignment. */
    public void drawText(Canvas canvas, String text, int x, int y, Effect paint) {
        // ascent is negative and descent positive, so subtracting their half-sum moves the
        // baseline down until the glyphs are centred on y. The paint's text size is already in
        // pixels.
        canvas.drawText(text, x * Screen.scaleX, y * Screen.scaleY - (paint.ascent() + paint.descent()) / 2, paint);
    }

    public void drawShape(Canvas canvas, float cx, float cy, float halfW, float halfH, Effect paint) {
        float left = (cx - halfW) * Screen.scaleX;
        float top = (cy - halfH) * Screen.scaleY;
        float right = (cx + halfW) * Screen.scaleX;
        float bottom = (cy + halfH) * Screen.scaleY;
        // The corner radius of 8 is virtual and is scaled on each axis.
        if (paint.mode == 1) {
            canvas.drawRoundRect(left, top, right, bottom, 8 * Screen.scaleX, 8 * Screen.scaleY, paint);
        } else {
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }

    /** A box of w x h centred on x, y. */
    public void drawBox(Canvas canvas, int x, int y, int w, int h, Effect paint) {
        drawShape(canvas, x, y, w / 2f, h / 2f, paint);
    }

    public void drawImage(Canvas canvas, int imageId, int x, int y) {
        drawFaded(canvas, imageId, x, y, 255);
    }

    public void drawFaded(Canvas canvas, int imageId, int x, int y, int alpha) {
        // The cached drawable must be a BitmapDrawable, or the cast throws.
        Bitmap bitmap = ((BitmapDrawable) bean.drawables.getDrawable(imageId)).getBitmap();
        // Alpha is set on every call because the same paint serves both faded and full draws.
        imagePaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, x * Screen.scaleX, y * Screen.scaleY, imagePaint);
    }

    /** Saves the canvas and clips it to the rect; the caller restores. */
    public void clipRect(Canvas canvas, int x, int y, int w, int h) {
        // Each call saves once, so each needs exactly one matching restore.
        canvas.save();
        canvas.clipRect(x * Screen.scaleX, y * Screen.scaleY, (x + w) * Screen.scaleX, (y + h) * Screen.scaleY);
    }
}
