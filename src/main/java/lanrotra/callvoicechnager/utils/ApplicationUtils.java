/*
 * Two helpers with no shared state: one tells whether external storage is mounted, and the other
 * hides the soft keyboard for a view.
 */
package lanrotra.callvoicechnager.utils;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ApplicationUtils {

    public static boolean hasSDcard() {
        // Only the fully mounted state counts, so storage that is mounted read-only returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void hiddenVirtualKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token selects the window whose keyboard is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
