/*
 * Carries the details of a failed WebView load so they can pass through a Parcel. The short
 * constructor covers errors without response data. writeToParcel and CREATOR must keep the same
 * field order.
 */
package com.welvilio.agent.android.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A failed page load in a WebView: network error code or HTTP status, with the headers seen.
 */
public final class HttpErrorEvent implements Parcelable {
    public final String url;
    public final int statusCode;
    public final String requestHeader;
    public final int requestHeaderSize;
    public final String responseHeader;
    public final int responseHeaderSize;
    public final String mimeType;

    public HttpErrorEvent(String url, int statusCode, String requestHeader, int requestHeaderSize) {
        // No response side is known, so the response header and MIME type are empty and their size
        // is 0.
        this(url, statusCode, requestHeader, requestHeaderSize, "", 0, "");
    }

    public HttpErrorEvent(String url, int statusCode, String requestHeader, int requestHeaderSize,
                          String responseHeader, int responseHeaderSize, String mimeType) {
        this.url = url;
        this.statusCode = statusCode;
        this.requestHeader = requestHeader;
        this.requestHeaderSize = requestHeaderSize;
        this.responseHeader = responseHeader;
        this.responseHeaderSize = responseHeaderSize;
        this.mimeType = mimeType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Written in the order createFromParcel reads them back: string, int, string, int, string,
        // int, string. Adding a field means changing both places in the same position.
        out.writeString(url);
        out.writeInt(statusCode);
        out.writeString(requestHeader);
        out.writeInt(requestHeaderSize);
        out.writeString(responseHeader);
        out.writeInt(responseHeaderSize);
        out.writeString(mimeType);
    }

    public static final Creator<HttpErrorEvent> CREATOR = new Creator<HttpErrorEvent>() {
        @Override
        public HttpErrorEvent createFromParcel(Parcel in) {
            return new HttpErrorEvent(in.readString(), in.readInt(), in.readString(), in.readInt(),
                    in.readString(), in.readInt(), in.readString());
        }

        @Override
        public HttpErrorEvent[] newArray(int size) {
            return new HttpErrorEvent[size];
        }
    };
}
