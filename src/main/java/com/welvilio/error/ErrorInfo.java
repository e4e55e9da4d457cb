package com.welvilio.error;

import com.welvilio.crash.CrashRecord;

/**
 * A crash in native code, as the native library reports it.
 */
public class ErrorInfo extends CrashRecord {
    public String errorName;
    public String causedBy;
    public String errorDump;
}
