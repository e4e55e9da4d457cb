/*
 * Sends each log line to Android logcat under one fixed tag, choosing the logcat priority from the
 * Logger level constant. Level filtering is done in Logger before write is reached, so every call
 * here is printed.
 */
package com.welvilio.log;

import android.util.Log;

/**
 * Writes to logcat under the tag "WiseAPM".
 */
public class ConsoleLogger extends Logger {
    private static final String TAG = "WiseAPM";

    @Override
    protected void write(int level, String message, Throwable t) {
        switch (level) {
            case ERROR:
                Log.e(TAG, String.valueOf(message), t);
                break;
            case WARN:
                Log.w(TAG, String.valueOf(message), t);
                break;
            case INFO:
                Log.i(TAG, String.valueOf(message), t);
                break;
            case DEBUG:
                Log.d(TAG, String.valueOf(message), t);
                break;
            // Any level other than the four named ones goes to Log.v. This includes VERBOSE (5)
            // and any out-of-range value.
            default:
                Log.v(TAG, String.valueOf(message), t);
                break;
        }
    }
}
