/*
 * Routes the update package's dp-to-pixel, toast and size-formatting needs to the shared Toasts
 * and SizeFormatter helpers, adding no logic of its own.
 */
package app.update;

import android.content.Context;

import app.download.SizeFormatter;
import ui.Toasts;

final class UiUtils {
    private UiUtils() {}

    static int dpToPx(Context context, float dp) {
        return Toasts.dpToPx(context, dp);
    }

    static void showToast(Context context, String message) {
        Toasts.show(context, message);
    }

    /** For example "1.5 MB". */
    static String formatSize(long bytes) {
        return SizeFormatter.format(bytes);
    }
}
