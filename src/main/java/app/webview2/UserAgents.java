package app.webview2;

import android.content.Context;
import android.webkit.WebSettings;

/** The WebView's user agent: the system default followed by the app token and its version. */
public final class UserAgents {
    private UserAgents() {
    }

    public static String create(Context context) {
        String version;
        try {
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "";
        }
        return WebSettings.getDefaultUserAgent(context) + " DzimApp/" + version;
    }
}
