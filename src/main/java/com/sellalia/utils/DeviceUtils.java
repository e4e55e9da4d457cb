package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;

/**
 * 设备相关：API 26 透明/浮动窗口的方向问题，设备标识
 */
public class DeviceUtils {

    /**
     * Android 8.0 refuses a fixed orientation for an activity whose window is translucent or
     * floating (it throws "Only fullscreen opaque activities can request orientation"). Returns
     * true for such a window, read from the activity's theme.
     */
    public static boolean isFullScreen(Activity activity) {
        TypedArray ta = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } finally {
            ta.recycle();
        }
    }

    /**
     * 把Activity记录的方向改成不指定，避免上面的异常
     */
    public static void fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info != null) {
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId(Context context) {
        return DeviceUtils2.getDeviceId(context);
    }

    public static String getDeviceInfo() {
        return DeviceUtils2.getHardwareInfo();
    }
}
