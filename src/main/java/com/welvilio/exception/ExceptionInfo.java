/*
 * Captures an uncaught Throwable as three strings, computed once in the constructor.
 */
package com.welvilio.exception;

import com.welvilio.crash.CrashRecord;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An uncaught Java exception: where it was thrown, its root cause and the full stack.
 */
public class ExceptionInfo extends CrashRecord {
    public String errorName;
    public String causedBy;
    public String errorDump;

    public ExceptionInfo(Throwable throwable) {
        super();
        Throwable root = throwable;
        // Follows the cause chain to its deepest throwable.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        StackTraceElement[] frames = throwable.getStackTrace();
        // For example "java.lang.IllegalStateException at com.x.Foo.bar(Foo.java:10)". Without
        // frames, only the class name is used.
        errorName = frames.length > 0 ? throwable.getClass().getName() + " at " + frames[0] : throwable.getClass().getName();
        // toString gives the root's class name followed by ": " and its message when there is one.
        causedBy = root.toString();
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        errorDump = writer.toString();
    }
}
