/*
 * A Handler that holds its BaseActivity only through a WeakReference, so the handler itself does
 * not keep the activity reachable. handleMessage first checks whether the activity has already
 * been collected.
 */
package com.sellalia.utils;

import android.os.Handler;
import android.os.Message;

import com.sellalia.common.base.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * 持有Activity弱引用的Handler
 */
public class WeakActivityHandler extends Handler {

    private WeakReference<BaseActivity> activityRef;

    public WeakActivityHandler(BaseActivity activity) {
        activityRef = new WeakReference<BaseActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (activityRef.get() == null) {

        }
    }

}
