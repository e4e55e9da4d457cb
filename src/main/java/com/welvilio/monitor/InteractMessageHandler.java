/*
 * Dispatches InteractHandler's message codes on the worker looper: 0 begins an event read from the
 * bundle, 1 ends one by its key, 2 runs one sample step and 3 cancels queued steps; other codes
 * are ignored.
 */
package com.welvilio.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class InteractMessageHandler extends Handler {
    private InteractHandler interactHandler;

    InteractMessageHandler(InteractHandler interactHandler, Looper looper) {
        super(looper);
        this.interactHandler = interactHandler;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Bundle data1 = msg.getData();
                if (data1 != null) {
                    long mmTime = data1.getLong(InteractHandler.PARAM_BEGIN_MM_TIME);
                    MetaMethod mmKey = data1.getParcelable(InteractHandler.PARAM_BEGIN_META_METHOD);
                    // beginMetaMethod ignores a null event, and a missing time reads as 0, which
                    // it treats as now.
                    interactHandler.beginMetaMethod(mmTime, mmKey);
                }
                return;
            case 1:
                Bundle data2 = msg.getData();
                if (data2 != null) {
                    long mmTime = data2.getLong(InteractHandler.PARAM_END_MM_TIME);
                    String   mmKey   = data2.getString(InteractHandler.PARAM_END_META_METHOD);
                    interactHandler.endMetaMethod(mmTime, mmKey);
                }
                return;
            case 2:
                interactHandler.handleSample();
                return;
            case 3:
                // Only queued steps are removed; stopSampling sends this code after pausing the
                // sampler.
                removeMessages(2);
                return;
            default:
                return;
        }
    }
}
