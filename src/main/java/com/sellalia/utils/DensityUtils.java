/*
 * Converts dp to px from the display density, with three aliases that all call dp2px, and reads
 * the system navigation bar height from the platform dimension resource.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp与px换算
 */
public class DensityUtils {

    /**
     * dp转px，按屏幕密度换算并四舍五入到整像素，如密度3时 40dp 为 120px
     */
    public static float dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative input: density 2.75
        // and 10dp give 27.5 + 0.5, cast to 28. The whole number is returned as a float.
        return (int) (dp * density + 0.5f);
    }

    public static float dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * 底部导航栏高度（px），系统没有该尺寸时为0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, hence the 0 fallback.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
