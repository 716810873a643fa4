/*
 * Puts a drawable on the right side of a TextView, either letting the platform apply its intrinsic
 * size or setting the bounds here first.
 */
package com.talmeno.lelewl.activity.redpackage.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * TextView 右侧图标
 */
public class DrawableUtil {

    public static void setRightDrawable(Context context, TextView textView, int drawableRes, boolean withIntrinsicBounds) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (withIntrinsicBounds) {
            setDrawableRightWithIntrinsicBounds(drawable, textView);
        } else {
            if (drawable != null) {
                // setCompoundDrawables uses the bounds as they are, so they are set to the
                // intrinsic size first; a null drawable just clears the right slot.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /** drawable 为 null 时去掉右侧图标 */
    public static void setDrawableRightWithIntrinsicBounds(Drawable drawable, TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }
}
