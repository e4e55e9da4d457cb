/*
 * Owns a named service thread and a WebViewHandler bound to its looper, and posts WebView events
 * to it as coded messages. start() must run first: until it has created the handler, or whenever
 * the thread is not alive, posts are dropped, and postXhrData alone logs the drop. Each message
 * code and bundle key used here matches what WebViewHandler reads, so the two must change
 * together. clear() removes the callback, so messages that are already queued are then handled
 * with no callback.
 */
package com.welvilio.agent.android.webview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welvilio.agent.android.util.NamedServiceThread;
import com.welvilio.agent.android.util.ServiceThread;
import com.welvilio.agent.android.util.StringUtils;
import com.welvilio.log.LogManager;
import com.welvilio.log.Logger;

class WebViewMessenger
{
    private ServiceThread thread;
    private Handler handler;
    WebViewCallback callback;
    private Logger logger;

    private WebViewMessenger()
    {
        logger = LogManager.getInstance();
        this.thread = new NamedServiceThread("webviewHandler");
    }

    // Package-visible way to reach the private constructor
    WebViewMessenger(byte unused)
    {
        // All setup, including the thread, happens in the private constructor.
        this();
    }

    public void clear()
    {
        this.callback = null;
    }
    public void postResponseBody(String body)
    {
        Message message = null;
        // Posting needs both a created handler and a live thread; otherwise the body is dropped
        // without a log entry.
        if (this.handler != null)
        {
            Thread handlerThread = this.thread;
            if ((handlerThread != null) && (handlerThread.isAlive())) {
                message = Message.obtain();
                message.what = 3;
                message.obj = body;
                this.handler.sendMessage(message);
            }
        }
    }
    public void postRequestBody(String body) {
        // Empty request bodies are rejected here, whereas postResponseBody forwards them and
        // leaves the handler to drop them.
        if (StringUtils.isEmpty(body)) {
            return;
        }
        Message message = null;
        if (this.handler != null) {
            Thread handlerThread = this.thread;
            if ((handlerThread != null) && (handlerThread.isAlive())) {
                message = Message.obtain();
                message.what = 5;
                message.obj = body;
                this.handler.sendMessage(message);
            }
        }
    }

    public void start(WebViewCallback callback) {
        // The callback is set before the try, so it stays set even when starting the thread fails.
        // A second start() call makes Thread.start throw, which is caught and logged, and the
        // handler from the first call remains in place.
        this.callback = callback;
        try {
            this.thread.start();
            this.handler = new WebViewHandler(this, this.thread.getLooper());
        }
        catch (Throwable localThrowable)
        {
            localThrowable.printStackTrace();
            this.logger.error("start webview handler exception:", localThrowable);
        }
    }

    public void postJsError(JsErrorEvent jsError)
    {
        Message message = null;
        if (this.handler != null) {
            Thread handlerThread = this.thread;
            if ((handlerThread != null) && (handlerThread.isAlive())) {
                message = Message.obtain(this.handler);
                message.what = 0;
                Bundle bundle = new Bundle();
                // The key must match the one WebViewHandler passes to getParcelable for code 0.
                bundle.putParcelable("MetaJSError", jsError);
                message.setData(bundle);
                this.handler.sendMessage(message);
            }
        }
    }

    public void postPage(PageEvent page)
    {
        Message message = null;
        if (this.handler != null) {
            Thread handlerThread = this.thread;
            if ((handlerThread != null) && (handlerThread.isAlive())) {
                message = Message.obtain(this.handler);
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putParcelable("MetaWebViewPage", page);
                message.setData(bundle);
                this.handler.sendMessage(message);
            }
        }
    }

    public void postXhrRequest(XhrRequest xhr) {
        Message message = null;
        if (this.handler != null) {
            Thread handlerThread = this.thread;
            if ((handlerThread != null) && (handlerThread.isAlive())) {
                message = Message.obtain();
                message.what = 2;
                // The request object travels by reference in obj rather than in a bundle.
                message.obj = xhr;
                this.handler.sendMessage(message);
            }
        }
    }

    public void postXhrData(String data) {
        Message message = null;
        if (this.handler != null) {
            Thread handlerThread = this.thread;
            if ((handlerThread != null) && (handlerThread.isAlive())) {
                message = Message.obtain();
                message.what = 4;
                message.obj = data;
                this.handler.sendMessage(message);
                return;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("handle xhr data: send message fail,mHandler:").append(this.handler).append(" , mHandlerThread:");
        // Prints whether the thread is not alive, or null if there is none. Before start(), the
        // log reads 'mHandler:null , mHandlerThread:true'.
        sb.append(this.thread == null ? null : !this.thread.isAlive());
        this.logger.error(sb.toString());
        // The second entry also logs the undelivered data itself.
        this.logger.error("handle xhr data: send message fail,xhr:\n" + data);
    }

    public void postError(HttpErrorEvent errorEvent) {
        Message message = null;
        if (this.handler != null) {
            Thread handlerThread = this.thread;
            if ((handlerThread != null) && (handlerThread.isAlive())) {
                message = Message.obtain(this.handler);
                message.what = 6;
                Bundle bundle = new Bundle();
                // The key must match the one WebViewHandler reads for code 6.
                bundle.putParcelable("MetaWebViewError", errorEvent);
                message.setData(bundle);
                this.handler.sendMessage(message);
            }
        }
    }
}
