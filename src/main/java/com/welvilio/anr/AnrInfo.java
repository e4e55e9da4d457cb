package com.welvilio.anr;

import com.welvilio.crash.CrashRecord;

/**
 * A main thread that did not answer in time: its stack and the frame it was stuck in.
 */
public class AnrInfo extends CrashRecord {
    public String anrMessage;
    public String anrThread;
    public String anrType;
    public String causedBy;
    public String anrPart;
    public String anrTrace;
}
