package diagnostics;

import android.webkit.WebView;

import config.AppConfig;

/** Local diagnostics only: in a debug run, the WebView's pages can be inspected from a desktop browser. */
public final class Diagnostics {
    private Diagnostics() {}

    public static void init() {
        if (AppConfig.isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
}
