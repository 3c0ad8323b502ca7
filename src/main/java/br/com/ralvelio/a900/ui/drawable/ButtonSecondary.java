/*
 * Reuses ButtonPrimary.buildShape, so corner radius and stroke width match the primary button;
 * pressing changes only the fill, from white to light gray, while the stroke keeps the colour
 * resource.
 */
package br.com.ralvelio.a900.ui.drawable;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import br.com.ralvelio.a900.R;

/**
 * Builds the background of the secondary buttons (white, outlined with the title bar separator colour).
 */
public class ButtonSecondary {

    public static Drawable buildDrawable(Context context) {
        final int color = context.getResources().getColor(R.color.ralvelio_a920_sdk_title_bar_separator_color);
        final StateListDrawable drawable = new StateListDrawable();
        // Pressed is added first because StateListDrawable uses the first matching state, and the
        // empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, ButtonPrimary.buildShape(context, Color.LTGRAY, color));
        drawable.addState(new int[]{}, ButtonPrimary.buildShape(context, Color.WHITE, color));
        return drawable;
    }
}
