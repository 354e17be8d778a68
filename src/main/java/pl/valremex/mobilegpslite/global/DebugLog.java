package pl.valremex.mobilegpslite.global;

public abstract class DebugLog {

    private static final String TAG = "DebugLog";
    private static final String SEP = ", ";

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Object... args) {
    }

    public static void i(String tag, String msg) {
    }

    public static void i(String tag, String msg, Object... args) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Object... args) {
    }
}
