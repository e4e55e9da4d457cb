package com.welvilio.agent.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvilio.log.LogManager;

/**
 * Handler whose failures are logged instead of ending the agent's looper thread.
 */
public class LooperHandler extends Handler {
    public LooperHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Throwable t) {
            LogManager.getLogger().error("handle message " + msg.what + " failed", t);
        }
    }
}
