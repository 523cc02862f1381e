/*
 * Loads images by integer id, scales them by the screen factors and caches the resulting
 * drawables. getDrawable is the entry point: on a cache miss it maps the id to a resource, builds
 * a scaled drawable through createScaledDrawable (or an unscaled one for id -1) and stores it, so
 * each id is decoded once and later calls return the same Drawable.
 */
package game.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.game.wifibingo.R;

import app.game.config.Screen;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 默认的图片。
 */
public class DrawableCache {
    /**
     * Keyed by the id passed to getDrawable, not by resource id; unknown ids each get their own
     * entry even though they share one image.
     */
    public ConcurrentSkipListMap<Integer, Drawable> drawables;
    public Context          context;

    public DrawableCache(Context context) {
        this.context = context;
        drawables    = new ConcurrentSkipListMap<>();
    }

    public final Drawable createScaledDrawable(int drawableId) {
        Matrix matrix = new Matrix();
        // Screen.scaleX and scaleY are read on each creation, so drawables already cached keep the
        // factors in force when they were built.
        matrix.postScale(Screen.scaleX, Screen.scaleY);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
        // Passing the full bounds with filtering on makes a smoothly scaled copy; with scaleX 2
        // and scaleY 1.5 a 100x40 image becomes 200x60.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaledBitmap);

        // Bitmap.createBitmap can hand back the source itself when the matrix changes nothing, and
        // the drawable then wraps it, so the source is recycled only when a separate copy was
        // made.
        if (bitmap != scaledBitmap) {
            bitmap.recycle();
        }

        return drawable;
    }

    public Drawable getDrawable(int id) {
        Drawable drawable = drawables.get(id);

        if (drawable == null) {
            // Starts at ground so the variable is definitely assigned; only the -1 branch leaves
            // it unread.
            int drawableId = R.drawable.ground;
            switch (id) {
                case 1:  drawableId = R.drawable.ground;    break;
                case 2:  drawableId = R.raw.logo;           break;
                case 3:  drawableId = R.raw.icon_logo;      break;
                case 4:  drawableId = R.raw.title;          break;
                case 5:  drawableId = R.raw.name;           break;
                case 6:  drawableId = R.raw.start;          break;
                case 7:  drawableId = R.raw.fb;             break;
                case 8:  drawableId = R.raw.youtube;        break;
                case 9:  drawableId = R.raw.create;         break;
                case 10: drawableId = R.raw.join;           break;
                case 11: drawableId = R.raw.question;       break;
                case 12: drawableId = R.raw.search;         break;
                case 13: drawableId = R.raw.book;           break;
                case 14: drawableId = R.raw.icon_book;      break;
                case 15: drawableId = R.raw.refresh;        break;
                case 16: drawableId = R.raw.thumb;          break;
                case 17: drawableId = R.raw.turn01;         break;
                case 18: drawableId = R.raw.turn02;         break;
                case 19: drawableId = R.raw.again;          break;
                case 20: drawableId = R.raw.cm_bg;          break;
                case 21: drawableId = R.raw.cm_talkie;      break;
                case 22: drawableId = R.raw.cm_photo;       break;
                case 23: drawableId = R.raw.cm_keyboard;    break;
                case 24: drawableId = R.raw.cm_ipwebcam;    break;
                case 25: drawableId = R.raw.cm_mouse;       break;
                case 26: drawableId = R.raw.cm_bingo;       break;
                case 27: drawableId = R.raw.cm_chat;        break;
                case 28: drawableId = R.raw.cm_wifiwebcam;  break;
                case 29: drawableId = R.raw.cm_seven;       break;
                case 30: drawableId = R.raw.cm_red;         break;
                case 31: drawableId = R.raw.cm_ninety;      break;
                case 32: drawableId = R.raw.cm_bigtwo;      break;
                case 33: drawableId = R.raw.cm_deuces;      break;
                case 34: drawableId = R.raw.cm_avalon;      break;
                case 35: drawableId = R.raw.cm_mahjong;     break;
                case 36: drawableId = R.raw.cm_talkie2;     break;
                case 37: drawableId = R.raw.cm_black;       break;
                case 38: drawableId = R.raw.cm_screen;      break;
                case -1: {
                    // loaded as is, without scaling
                    drawable = ContextCompat.getDrawable(context, R.drawable.ground);
                    break;
                }
                // Any id outside 1..38 that is not -1 falls back to the mark image, e.g. id 99 is
                // drawn with it and cached under 99.
                default: drawableId = R.mipmap.mark;        break;
            }

            // Only -1 skips scaling; every other id gets a freshly decoded, scaled drawable before
            // it is cached.
            drawable = (id != -1) ? createScaledDrawable(drawableId) : drawable;
            drawables.put(id, drawable);
        }

        return drawable;
    }
}
