package app.webview;

import android.content.Context;
import android.webkit.WebSettings;

import core.Bootstrap;

/** The WebView's user agent: the system default followed by the app token and its version. */
public final class UserAgents {
    private UserAgents() {
    }

    public static String create(Context context) {
        return WebSettings.getDefaultUserAgent(context) + " DzimApp/" + Bootstrap.getVersion();
    }
}
