/*
 * Thin per-class logger over java.util.logging: each instance keeps only the class name and
 * fetches the JUL Logger on every call. debug, info, warn and error map to FINE, INFO, WARNING and
 * SEVERE; logBegin and logEnd log at FINER. logDuration turns a System.nanoTime start into
 * milliseconds and picks the level from LogLevel.
 */
package org.evtara.util;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger of a class on java.util.logging. The arguments of a message are appended to the method
 * name in their order, so a message is only built when its level is enabled.
 */
public class LogUtils implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Levels that a duration may be logged at.
     */
    public enum LogLevel {
        DEBUG, INFO, WARN, ERROR;
    }

    /**
     * Only the name is kept, so instances serialize without a Logger.
     */
    private final String name;

    private LogUtils(String name) {
        this.name = name;
    }

    public static LogUtils getLogger(Class<?> clazz) {
        return new LogUtils(clazz.getName());
    }

    private Logger getJulLogger() {
        return Logger.getLogger(name);
    }

    private void log(Level level, Object... args) {
        Logger logger = getJulLogger();
        // The level check comes first, so no message text is built when the level is off.
        if (logger.isLoggable(level)) {
            StringBuilder sb = new StringBuilder();
            Throwable thrown = null;
            for (Object arg : args) {
                // The first Throwable is passed to JUL for its stack trace and is still appended
                // as text.
                if (arg instanceof Throwable && thrown == null) {
                    thrown = (Throwable) arg;
                }
                // Arguments join with no separator; a null argument appears as "null".
                sb.append(arg);
            }
            logger.log(level, sb.toString(), thrown);
        }
    }

    public boolean isDebugEnabled() {
        return getJulLogger().isLoggable(Level.FINE);
    }

    public void debug(Object... args) {
        log(Level.FINE, args);
    }

    public void info(Object... args) {
        log(Level.INFO, args);
    }

    public void warn(Object... args) {
        log(Level.WARNING, args);
    }

    public void error(Object... args) {
        log(Level.SEVERE, args);
    }

    public void logBegin(String methodName) {
        log(Level.FINER, methodName, "begin");
    }

    public void logEnd(String methodName) {
        log(Level.FINER, methodName, "end");
    }

    public void logDuration(String methodName, long startNanos) {
        logDuration(methodName, startNanos, LogLevel.DEBUG);
    }

    public void logDuration(String methodName, long startNanos, LogLevel logLevel) {
        // Integer division truncates: 1,999,999 ns gives 1 ms.
        long millis = (System.nanoTime() - startNanos) / 1000000;
        switch (logLevel) {
            case INFO:
                info(methodName, "duration: ", millis, "ms");
                break;
            case WARN:
                warn(methodName, "duration: ", millis, "ms");
                break;
            case ERROR:
                error(methodName, "duration: ", millis, "ms");
                break;
            // The DEBUG case falls here; logLevel must not be null, or the switch throws.
            default:
                debug(methodName, "duration: ", millis, "ms");
        }
    }
}
