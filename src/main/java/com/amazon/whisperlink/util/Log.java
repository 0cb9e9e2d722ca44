package com.amazon.whisperlink.util;

/**
 * WhisperLink's log: android.util.Log (debug lines only while debug logs are on), with metrics and
 * performance markers handed to the platform's {@link LogHandler} once one is set.
 */
public final class Log {

    public static final String CLIENT_TWPOCTRANSPORT_ERROR = "CLIENT_TWPOCTRANSPORT_ERROR_";

    /** The platform's sink for metrics and performance markers. */
    public interface LogHandler {

        enum Metrics { COUNTER, RECORD, START_TIMER, STOP_TIMER, REMOVE_TIMER }

        enum PerfIndicator { START, END }

        /** Groups the metrics of one operation until they are recorded (Metrics.RECORD). */
        class MetricEventHolder {
        }

        void metric(MetricEventHolder holder, String name, Metrics type, double value);

        void perf(String tag, String name, String message, PerfIndicator indicator);
    }

    /**
     * Volatile, so a handler set on one thread is seen by logging threads without locking.
     */
    private static volatile LogHandler handler;
    private static volatile boolean debugLogs;

    private Log() {
    }

    public static void setLogHandler(LogHandler logHandler) {
        handler = logHandler;
    }

    public static void turnOnDebugLogs() {
        debugLogs = true;
    }

    public static void turnOffDebugLogs() {
        debugLogs = false;
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        // Debug lines are dropped unless debug logs are on. Callers still build the message string
        // either way.
        if (debugLogs) {
            // String.valueOf turns a null message into the text "null".
            android.util.Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        android.util.Log.i(tag, String.valueOf(msg), t);
    }

    public static void warning(String tag, String msg) {
        warning(tag, msg, null);
    }

    public static void warning(String tag, String msg, Throwable t) {
        android.util.Log.w(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, String.valueOf(msg), t);
    }

    public static LogHandler.MetricEventHolder createMetricEventHolder() {
        return new LogHandler.MetricEventHolder();
    }

    /** Passes a metric to the handler; a null holder stands for a metric recorded at once. */
    public static void metric(LogHandler.MetricEventHolder holder, String name, LogHandler.Metrics type, double value) {
        // The handler is read once into a local, so a concurrent setLogHandler(null) between the
        // check and the call cannot cause a NullPointerException.
        LogHandler h = handler;
        // With no handler set, metrics are dropped silently.
        if (h != null) {
            h.metric(holder, name, type, value);
        }
    }

    public static void perf(String tag, String name, String message, LogHandler.PerfIndicator indicator) {
        LogHandler h = handler;
        // Perf markers are likewise dropped while no handler is set.
        if (h != null) {
            h.perf(tag, name, message, indicator);
        }
    }
}
