/*
 * Sets start, top, end and bottom compound drawables on a TextView or RadioButton from drawable
 * resource ids, where 0 means no drawable on that side. On API 17 and newer the framework's
 * relative setter loads and sizes the drawables. On older releases each drawable is loaded by
 * hand, given bounds by setDrawableBounds, and placed with start as left and end as right.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RadioButton;
import android.widget.TextView;

public class CompoundDrawables {

    /**
     * TextView设置图片
     */
    public static void setTextViewDrawables(Context context, TextView textView, int start, int top, int end, int bottom){
        // A null view is ignored; context is used only on the pre-17 path.
        if(textView == null) return;

        // setCompoundDrawablesRelativeWithIntrinsicBounds exists from JELLY_BEAN_MR1 (API 17); it
        // swaps start and end in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            // Below API 17 there are no relative positions, so start maps to left and end to
            // right; a 0 id gives null, so that side stays empty instead of going through a
            // resource lookup.
            Drawable leftDrawable = start == 0 ? null : context.getResources().getDrawable(start);
            Drawable topDrawable = top == 0 ? null : context.getResources().getDrawable(top);
            Drawable rightDrawable = end == 0 ? null : context.getResources().getDrawable(end);
            Drawable bottomDrawable = bottom == 0 ? null : context.getResources().getDrawable(bottom);
            if (leftDrawable != null) {
                setDrawableBounds(leftDrawable);
            }
            if (topDrawable != null) {
                setDrawableBounds(topDrawable);
            }
            if (rightDrawable != null) {
                setDrawableBounds(rightDrawable);
            }
            if (bottomDrawable != null) {
                setDrawableBounds(bottomDrawable);
            }
            // Unlike the intrinsic-bounds variant, setCompoundDrawables uses each drawable's
            // existing bounds, which is why every non-null one was sized above.
            textView.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        }
    }

    /**
     * RadioButton设置图片
     */
    public static void setRadioButtonDrawables(Context context, RadioButton radioButton, int start, int top, int end, int bottom){
        if(radioButton == null) return;
        // Same split as setTextViewDrawables; RadioButton inherits both setters from TextView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            Drawable leftDrawable = start == 0 ? null : context.getResources().getDrawable(start);
            Drawable topDrawable = top == 0 ? null : context.getResources().getDrawable(top);
            Drawable rightDrawable = end == 0 ? null : context.getResources().getDrawable(end);
            Drawable bottomDrawable = bottom == 0 ? null : context.getResources().getDrawable(bottom);
            if (leftDrawable != null) {
                setDrawableBounds(leftDrawable);
            }
            if (topDrawable != null) {
                setDrawableBounds(topDrawable);
            }
            if (rightDrawable != null) {
                setDrawableBounds(rightDrawable);
            }
            if (bottomDrawable != null) {
                setDrawableBounds(bottomDrawable);
            }
            radioButton.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
        }
    }


    /**
     * Bounds start at 0,0 and take getMinimumWidth and getMinimumHeight, which for a plain bitmap
     * drawable are its intrinsic size; a drawable reporting 0 gets empty bounds and draws nothing.
     */
    private static void setDrawableBounds(Drawable drawable) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    }

}
