package studio.galtalin.ycm.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log used across the app.
 */
public class Logger {

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }
}
