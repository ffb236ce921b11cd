package studio.galtalin.ycm.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /**
     * Loads a drawable resource and tints it with a colour resource.
     */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int colorRes) {
        return tintDrawableCompat(ContextCompat.getDrawable(context, drawableRes),
                ContextCompat.getColor(context, colorRes));
    }

    /**
     * Tints a mutated copy, so other users of the same drawable keep their colour.
     */
    public static Drawable tintDrawableCompat(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
