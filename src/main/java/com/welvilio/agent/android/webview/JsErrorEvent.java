/*
 * Wraps one JavaScript error, kept as its raw JSON text, so it can travel as a Parcelable.
 */
package com.welvilio.agent.android.webview;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A JavaScript error as the injected script sends it (JSON text).
 */
final class JsErrorEvent implements Parcelable {
    final String json;

    JsErrorEvent(String json) {
        this.json = json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The only field; createFromParcel reads it back in the same single step.
        out.writeString(json);
    }

    public static final Creator<JsErrorEvent> CREATOR = new Creator<JsErrorEvent>() {
        @Override
        public JsErrorEvent createFromParcel(Parcel in) {
            return new JsErrorEvent(in.readString());
        }

        @Override
        public JsErrorEvent[] newArray(int size) {
            return new JsErrorEvent[size];
        }
    };
}
