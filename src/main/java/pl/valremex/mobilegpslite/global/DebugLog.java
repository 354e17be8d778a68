/*
 * Wraps android.util.Log at the debug, info and error levels. The varargs overloads build the
 * message through format, so callers can pass printf-style templates or plain text followed by
 * values.
 */
package pl.valremex.mobilegpslite.global;

import android.util.Log;

import java.util.IllegalFormatException;

public abstract class DebugLog {

    private static final String TAG = "DebugLog";
    private static final String SEP = ", ";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, format(msg, args));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    /**
     * Puts the args into msg as String.format does; a msg with no placeholder for them, or one
     * that does not fit them, gets them appended instead.
     */
    private static String format(String msg, Object... args) {
        // A '%' with args that all go unused is not an error for String.format, so such extra args
        // are dropped without notice.
        if (msg.contains("%")) {
            try {
                return String.format(msg, args);
            } catch (IllegalFormatException e) {
                Log.w(TAG, "format: " + e);
            }
        }
        // Reached when msg has no '%' or String.format rejected it. For example, format("count",
        // 3) gives "count, 3".
        StringBuilder sb = new StringBuilder(msg);
        for (Object arg : args) {
            sb.append(SEP).append(arg);
        }
        return sb.toString();
    }
}
