/*
 * TextView whose compound drawables are all tinted with one color, read from the first attribute
 * of its styleable and defaulting to black. The shorter constructors chain to the three-argument
 * one, which reads the color and then sets again the drawables the superclass took from XML, so
 * they pass through the overriding setter. Every later call to that setter tints each non-null
 * drawable as well.
 */
package studio.galtalin.ycm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import studio.galtalin.ycm.R;
import studio.galtalin.ycm.util.DrawableUtils;

public class TintDrawableTextView extends TextView {
    private int tintColor;

    public TintDrawableTextView(Context context) {
        this(context, null);
    }

    public TintDrawableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintDrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TintDrawableTextView,
                defStyle, 0);
        // Index 0 is the first attribute of the TintDrawableTextView styleable; without it the
        // color falls back to black.
        tintColor = ta.getColor(0, Color.BLACK);
        ta.recycle();

        // Re-apply the drawables from XML so they receive the tint
        Drawable[] drawables = getCompoundDrawables();
        // The array order is left, top, right, bottom, matching the setter's parameters; this has
        // to follow the color read so the tint is known.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // A null side stays null; each present side is replaced by the
        // DrawableUtils.tintDrawableCompat result for the current tint color.
        super.setCompoundDrawablesWithIntrinsicBounds(left != null ? DrawableUtils.tintDrawableCompat(left, tintColor) : null
                , top != null ? DrawableUtils.tintDrawableCompat(top, tintColor) : null
                , right != null ? DrawableUtils.tintDrawableCompat(right, tintColor) : null
                , bottom != null ? DrawableUtils.tintDrawableCompat(bottom, tintColor) : null);
    }
}
