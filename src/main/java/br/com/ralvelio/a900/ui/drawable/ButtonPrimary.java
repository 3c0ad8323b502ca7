/*
 * Builds the primary button background from a colour resource. The result is a StateListDrawable
 * whose pressed state is that colour darkened and whose default state is the colour itself, both
 * drawn by the shared rounded-rectangle builder that ButtonSecondary also uses.
 */
package br.com.ralvelio.a900.ui.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import br.com.ralvelio.a900.R;

/**
 * Builds the background of the primary buttons (filled with the title bar separator colour, which the
 * white-label resources may override).
 */
public class ButtonPrimary {

    public static Drawable buildDrawable(Context context) {
        final int color = context.getResources().getColor(R.color.ralvelio_a920_sdk_title_bar_separator_color);
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value by 0.8 for the pressed shade, so a value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, buildShape(context, Color.HSVToColor(hsv), Color.HSVToColor(hsv)));
        drawable.addState(new int[]{}, buildShape(context, color, color));
        return drawable;
    }

    static GradientDrawable buildShape(Context context, int fillColor, int strokeColor) {
        final float density = context.getResources().getDisplayMetrics().density;
        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(6 * density);
        shape.setColor(fillColor);
        // Sizes are in dp: at density 2.0 the radius is 12 px and the stroke 4 px, and the int
        // cast truncates, so density 0.75 gives a 1 px stroke.
        shape.setStroke((int) (2 * density), strokeColor);
        return shape;
    }
}
