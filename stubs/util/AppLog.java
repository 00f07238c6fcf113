// Stand-in for the PhotoMovie renderer library (not served): debug logging.
package util;

import android.util.Log;

public class AppLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
