/*
 * Appends each log line to a text file, opening it in append mode on every call and closing it in
 * finally, so no handle stays open between calls. Each line starts with a month-day timestamp, a
 * one-letter level and the thread name, and is followed by the stack trace when one is given.
 */
package com.welvilio.log;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each line, with time, level and thread, to the given file.
 */
public class FileLogger extends Logger {
    /**
     * Indexed by level, from 1 for E through 5 for V; index 0 prints no letter.
     */
    private static final String[] LEVELS = {"", "E", "W", "I", "D", "V"};
    private final String path;
    private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public FileLogger(String path) {
        this.path = path;
    }

    /**
     * synchronized because one SimpleDateFormat is shared and is not thread-safe, and so that
     * whole lines from different threads do not interleave in the file.
     */
    @Override
    protected synchronized void write(int level, String message, Throwable t) {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(path, true));
            // The level is clamped to 0..5 before indexing, so level 9 prints V and a negative
            // level prints no letter. The result looks like "MM-dd HH:mm:ss.SSS W/[main] message".
            out.println(format.format(new Date()) + " " + LEVELS[Math.max(0, Math.min(level, 5))] + "/["
                    + Thread.currentThread().getName() + "] " + message);
            if (t != null) {
                t.printStackTrace(out);
            }
        } catch (Exception e) {
            // the log file is best effort
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
