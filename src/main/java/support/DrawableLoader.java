package support;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Loads a drawable resource as it is. */
public class DrawableLoader {
    public static Drawable load(Context context, int id) {
        return context.getResources().getDrawable(id, context.getTheme());
    }
}
