package tv.belsario.utils;

import android.util.Log;

/**
 * The SDK's log: android.util.Log gated by a level. NONE logs nothing, INFO logs i, w and e (and
 * wtf), VERBOSE logs everything.
 */
public final class Logger {

    public enum TYPE { NONE, INFO, VERBOSE }

    /**
     * Volatile so a level set on one thread is seen by all. Nothing is logged until a level is
     * set.
     */
    private static volatile TYPE logLevel = TYPE.NONE;

    private Logger() {
    }

    public static TYPE getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(TYPE level) {
        // Null turns logging off rather than failing.
        logLevel = level == null ? TYPE.NONE : level;
    }

    public static void v(String tag, String msg) {
        if (logLevel == TYPE.VERBOSE) {
            // String.valueOf turns a null message into "null" before it reaches Log.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (logLevel == TYPE.VERBOSE) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        // INFO and VERBOSE both pass this check; only v and d need VERBOSE.
        if (logLevel != TYPE.NONE) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel != TYPE.NONE) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel != TYPE.NONE) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        if (logLevel != TYPE.NONE) {
            Log.e(tag, String.valueOf(msg), t);
        }
    }

    /** Marks a branch that should never be reached: logs where it was reached from. */
    public static void wtf() {
        if (logLevel != TYPE.NONE) {
            // The new Throwable carries the stack trace that shows where this was reached from.
            Log.e("Belsario", "Unexpected state", new Throwable());
        }
    }
}
