/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package lanrotra.callvoicechnager.utils;

import android.util.Log;

public class DBLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
