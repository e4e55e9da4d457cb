/*
 * Formats the URL (code 1) or URI (code 2) carried in msg.obj with the bundled time, then records
 * it as a data event under the bundled class id and method name.
 */
package com.welvilio.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welvilio.url.UrlFormatter;

import java.net.URI;
import java.net.URL;

final class UrlMessageHandler extends Handler {
    UrlMessageHandler(NetAddressHandler netAddressHandler, Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                URL url = (URL) msg.obj;
                Bundle data = msg.getData();
                long timestamp = data.getLong("time");
                String urlStr = UrlFormatter.getInstance().format(url, timestamp);
                // Recording happens on this thread, so the event gets this thread's name and id
                // and thread type 1.
                InteractCollector.recordEventData(data.getString("interact"), data.getString("method"), urlStr);
                break;
            case 2:
                URI uri = (URI) msg.obj;
                Bundle data1 = msg.getData();
                long timestamp1 = data1.getLong("time");
                String uriStr = UrlFormatter.getInstance().format(uri, timestamp1);
                InteractCollector.recordEventData(data1.getString("interact"), data1.getString("method"), uriStr);
        }
    }
}
