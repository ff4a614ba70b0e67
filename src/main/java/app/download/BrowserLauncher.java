package app.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/** Hands a URL to the device's browser. */
public final class BrowserLauncher {
    private BrowserLauncher() {}

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /** Never null: it goes straight into a PendingIntent. */
    public static Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url == null ? "" : url.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean openUrl(Context context, String url) {
        try {
            context.startActivity(createViewIntent(url));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
