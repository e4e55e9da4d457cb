package com.welvilio.log;

/**
 * Hands out one shared logger. Classes keep the instance they got at load time, so it forwards to
 * whatever target setLogger installs later; until then nothing is written.
 */
public final class LogManager {
    private static final ForwardingLogger shared = new ForwardingLogger();

    private LogManager() {
    }

    public static Logger getLogger() {
        return shared;
    }

    public static Logger getInstance() {
        return shared;
    }

    public static void setLogger(Logger logger) {
        shared.target = logger;
    }

    private static final class ForwardingLogger extends Logger {
        volatile Logger target;

        @Override
        protected void write(int level, String message, Throwable t) {
            Logger out = target;
            if (out != null && level <= out.getLevel()) {
                out.write(level, message, t);
            }
        }
    }
}
