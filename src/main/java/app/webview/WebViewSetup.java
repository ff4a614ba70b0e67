/*
 * Applies the app's WebView settings and view setup in one pass, with WebViewTweaks steps before
 * and after the direct settings.
 */
package app.webview;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

public final class WebViewSetup {
    public static void configure(WebView webView) {
        final Context context = webView.getContext();
        final WebSettings settings = webView.getSettings();
        WebViewTweaks.applyDefaults(settings);

        // With multiple windows off, a page that opens a new window loads it in this same WebView.
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebViewTweaks.applyExtras(settings);
        settings.setUserAgentString(UserAgents.create(context));
        WebViewTweaks.prepareView(webView);
        webView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        webView.setFitsSystemWindows(false);
        WebViewTweaks.finishView(webView);
    }

    public static boolean supportsFeature() {
        return WebViewTweaks.isFeatureSupported();
    }

}
