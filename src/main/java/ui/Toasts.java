package ui;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanvozo.app.R;

import app.webview.StatusBarUtils;

/**
 * Short messages on the main thread, and the system-bar colour that the config's style value
 * gives every screen before its content is set.
 */
public final class Toasts {
    private Toasts() {}

    public static void showMessage(Context context, String message) {
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, String message) {
        showMessage(context, message);
    }

    /** Colours the status bar with the config's style value, or the brand colour without one. */
    public static void applyStyle(Activity activity, String style) {
        StatusBarUtils.setStatusBarColor(activity, styleColor(activity, style));
    }

    /** Shows the system bars again (after fullscreen video) with the same colour. */
    public static void reapplyStyle(Activity activity, String style) {
        StatusBarUtils.resetStatusBar(activity, styleColor(activity, style));
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int toPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    private static int styleColor(Context context, String style) {
        return StatusBarUtils.parseColorOr(style, ContextCompat.getColor(context, R.color.brand_primary_dark));
    }
}
