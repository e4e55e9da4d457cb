/*
 * Runs a dedicated thread whose UrlMessageHandler formats URLs posted from the main thread. The
 * thread starts in the constructor, which the static holder calls. dispatch drops messages when
 * the thread or handler is missing, and stop quits and forgets the thread, so nothing is delivered
 * afterwards.
 */
package com.welvilio.monitor;

import android.os.Handler;
import android.os.Message;

import com.welvilio.agent.android.util.ServiceThread;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

public class NetAddressHandler {
	
    private ServiceThread handlerThread = null;
    private Handler handler = null;

    private Logger logger = null;

    // 供单例holder创建实例
    NetAddressHandler(byte marker) {
        this();
    }

    private NetAddressHandler() {
        handlerThread = new ServiceThread("INetAddressHandlerThread");
        logger = LogManager.getLogger();

        try {
            if (!handlerThread.isAlive()) {
                handlerThread.start();
                // If start fails, handler stays null and dispatch drops every message.
                handler = new UrlMessageHandler(this, handlerThread.getLooper());
            }
        } catch (Throwable e) {
            logger.error("INetAddressHandlerThread startHandlerThread", e);
        }
    }

    public final void dispatch(Message msg) {
        if (handler == null || handler.getLooper() == null || handlerThread == null || !handlerThread.isAlive())
            return;
        handler.sendMessage(msg);
    }

    public final void stop() {
        if (handlerThread == null)
            return;
        handlerThread.quit();
        handlerThread = null;
    }
}
