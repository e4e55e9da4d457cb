package com.welvilio.agent.android.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Page data as the injected script sends it (JSON text with PD, RD and ED), with the name of the
 * WebView class showing the page.
 */
final class PageEvent implements Parcelable {
    final String json;
    final String webViewName;

    PageEvent(String json, String webViewName) {
        this.json = json;
        this.webViewName = webViewName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(json);
        out.writeString(webViewName);
    }

    public static final Creator<PageEvent> CREATOR = new Creator<PageEvent>() {
        @Override
        public PageEvent createFromParcel(Parcel in) {
            return new PageEvent(in.readString(), in.readString());
        }

        @Override
        public PageEvent[] newArray(int size) {
            return new PageEvent[size];
        }
    };
}
