package logging.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class DebugLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
