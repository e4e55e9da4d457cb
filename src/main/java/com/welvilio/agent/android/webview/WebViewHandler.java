/*
 * Runs on the messenger's looper thread and passes each WebView message to the owner's callback,
 * chosen by message code: 0 JS error, 1 page, 2 XHR request, 3 response body, 4 XHR data, 5
 * request body and 6 HTTP error. Codes 0, 1 and 6 carry a parcelable in the data bundle, and the
 * rest carry their value in message.obj. Empty strings, XHR requests or HTTP errors without a URL,
 * and unknown codes are dropped. The callback is read from the owner on each message, so after
 * clear() later messages reach no callback.
 */
package com.welvilio.agent.android.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvilio.agent.android.util.StringUtils;

final class WebViewHandler
        extends Handler
{
    /**
     * Its callback field is read on every message rather than kept here.
     */
    private WebViewMessenger owner;

    WebViewHandler(WebViewMessenger messenger, Looper looper)
    {
        super(looper);
        this.owner = messenger;

    }
    
    @Override
    public final void handleMessage(Message message)
    {
        JsErrorEvent jsError;
        XhrRequest request;
        String text;
        WebViewCallback callback;
        // The page is passed on even if the bundle held none.
        if (message.what == 1)
        {
            PageEvent page = (PageEvent)message.getData().getParcelable("MetaWebViewPage");
            callback = this.owner.callback;
            // Reading the field into a local first lets the null check and the call see the same
            // value even if clear() runs on another thread.
            if ((callback != null))
            {
                callback.onPage(page);
            }
            return;
        }
        if (message.what == 0)
        {
            jsError = (JsErrorEvent)message.getData().getParcelable("MetaJSError");
            // Only this path catches a Throwable from the callback; on the others it reaches the
            // looper.
            try
            {
                if ((this.owner.callback != null))
                {
                    this.owner.callback.onJsError(jsError);
                }
            }
            catch (Throwable localThrowable)
            {
                return;
            }
            return;
        }
        if (message.what == 2)
        {
            request = (XhrRequest)message.obj;
            // A null request is dropped, as is one whose URL is empty by StringUtils.isEmpty.
            if (request != null) {
                if (StringUtils.isEmpty(request.url))
                {
                    return;
                }
                callback = this.owner.callback;
                if (callback == null) {
                    return;
                }
                callback.onXhrRequest(request);
            }
            return;
        }
        // Codes 5, 4 and 3 each carry a String in obj, and empty text is dropped.
        if (message.what == 5)
        {
            text = (String)message.obj;
            if (!StringUtils.isEmpty(text))
            {
                callback = this.owner.callback;
                if (callback != null)
                {
                    callback.onRequestBody(text);
                    return;
                }
            }
        }
        else
        {
            if (message.what == 4)
            {
                text = (String)message.obj;
                if (!StringUtils.isEmpty(text))
                {
                    callback = this.owner.callback;
                    if (callback != null)
                    {
                        callback.onXhrData(text);
                        return;
                    }
                }
            }
            else if (message.what == 3)
            {
                text = (String)message.obj;
                if (!StringUtils.isEmpty(text))
                {
                    callback = this.owner.callback;
                    if (callback != null)
                    {
                        callback.onResponseBody(text);
                        return;
                    }
                }
            }
            else if (message.what == 6)
            {
                HttpErrorEvent errorEvent = (HttpErrorEvent)message.getData().getParcelable("MetaWebViewError");
                // An error event also needs a non-empty URL to be delivered.
                if ((errorEvent != null) && (!StringUtils.isEmpty(errorEvent.url)))
                {
                    callback = this.owner.callback;
                    if (callback != null)
                    {
                        callback.onHttpError(errorEvent);
                    }
                }
            }
        }
    }
}
