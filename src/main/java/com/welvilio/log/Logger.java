package com.welvilio.log;

/**
 * Agent log sink. Levels go from 1 (error) to 5 (verbose); a message is written when its level is
 * not above the logger's level. The short names d/e/i/w are the same calls as debug/error/info/warn.
 */
public abstract class Logger {
    public static final int ERROR = 1;
    public static final int WARN = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
    public static final int VERBOSE = 5;

    private volatile int level = VERBOSE;

    /**
     * Writes one line; t may be null.
     */
    protected abstract void write(int level, String message, Throwable t);

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    private void log(int msgLevel, String message, Throwable t) {
        if (msgLevel <= level) {
            write(msgLevel, message, t);
        }
    }

    public final void verbose(String message) {
        log(VERBOSE, message, null);
    }

    public final void debug(String message) {
        log(DEBUG, message, null);
    }

    public final void info(String message) {
        log(INFO, message, null);
    }

    public final void warn(String message) {
        log(WARN, message, null);
    }

    public final void error(String message) {
        log(ERROR, message, null);
    }

    public final void error(String message, Throwable t) {
        log(ERROR, message, t);
    }

    public final void exception(String message, Throwable t) {
        log(ERROR, message, t);
    }

    /**
     * Written whatever the level, for entries that must reach the log.
     */
    public final void record(String message) {
        write(ERROR, message, null);
    }

    public final void d(String message) {
        debug(message);
    }

    public final void i(String message) {
        info(message);
    }

    public final void w(String message) {
        warn(message);
    }

    public final void e(String message, Throwable t) {
        error(message, t);
    }
}
