/*
 * A parcelable record of one timed event: owning class id, method name, thread name, id and type,
 * an optional URL, a kind, and start and end uptimes. InteractHandler sets the start and end, and
 * InteractCollector reads them to build beans. A static timestamp shared by all instances tracks
 * the latest activity from events of nonzero kind, for Sampler.
 */
package com.welvilio.monitor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录操作的详细信息,包括自定义事件。
 */
public final class MetaMethod implements Parcelable {
    public static String CREATE_EVENT = "onCreate";
    public static String START_EVENT = "onStart";
    public static String RESUME_EVENT = "onResume";
    public static String CREATE_VIEW_EVENT = "onCreateView";

    /**
     * Written when an event of nonzero kind begins or ends, from the worker or a caller thread.
     */
    private static long lastTimestamp = 0L;
    private String interactName = "";
    private String methodName = "";
    private String threadName = "";
    private String url = "";
    private int threadId = 0;
    /**
     * threadType is 0 for the main thread and 1 otherwise; kind is 0 for lifecycle begins and 1
     * for URL data events, as InteractCollector sets them.
     */
    private int threadType = 0;
    private int kind = 0;
    private long startTime = 0L;
    private long endTime = 0L;

    @Override
    public final int describeContents() {
        return 0;
    }

    public static long getLastTimestamp() {
        return lastTimestamp;
    }

    public MetaMethod(String interactName, String methodName, String threadName, String url, int threadId, int threadType, int kind) {
        this.interactName = interactName;
        this.methodName = methodName;
        this.threadName = threadName;
        this.url = url;
        this.threadId = threadId;
        this.threadType = threadType;
        this.kind = kind;
    }

    public final String getInteractName() {
        return interactName;
    }

    public final int getKind() {
        return kind;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final String getMethodName() {
        return methodName;
    }

    public final String getThreadName() {
        return threadName;
    }

    public final int getThreadId() {
        return threadId;
    }

    public final int getThreadType() {
        return threadType;
    }

    public final String getUrl() {
        return url;
    }

    public final String getDisplayName() {
        String interact = "";
        // Keeps the last dot-separated segment of the class id: "com.app.MainActivity" with
        // "onCreate" gives "MainActivity/onCreate", "Main" gives "Main/onCreate", and an id with
        // "-" but no dot gives just "onCreate".
        if (!interactName.contains(".")) {
            if (!interactName.contains("-")) {
                interact = interactName + "/";
            }
        } else {
            String[] array = interactName.split("\\.");
            interact = array[(array.length - 1)] + "/";
        }
        return interact + methodName;
    }

    @Override
    public final String toString() {
        return MetaMethod.class.getSimpleName() + "{" + interactName + "_" + methodName + "_" + threadName + "_" + threadId + "_" + threadType + "_" + startTime + "_" + endTime + "}";
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The fields are written in a fixed order, and any reader must read them back in the same
        // order.
        out.writeString(this.interactName);
        out.writeString(this.methodName);
        out.writeString(this.threadName);
        out.writeString(this.url);
        out.writeLong(this.startTime);
        out.writeLong(this.endTime);
        out.writeInt(this.threadId);
        out.writeInt(this.threadType);
        out.writeInt(this.kind);
    }

    public static void setLastTimestamp(long timestamp) {
        lastTimestamp = timestamp;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
