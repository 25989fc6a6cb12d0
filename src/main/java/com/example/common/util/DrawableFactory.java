/*
 * Builds a solid-color rectangle with the same corner radius, in pixels, on all four corners; each
 * call returns a new GradientDrawable.
 */
package com.example.common.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableFactory {

    /**
     * 纯色圆角矩形
     */
    public static Drawable createRoundShapeDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
