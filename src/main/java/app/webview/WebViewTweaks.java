package app.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings the site's pages rely on: scripts (the blob bridge and the insets scripts), DOM
 * storage, geolocation, camera/microphone capture and autoplay, and a focusable view so that the
 * back key reaches it.
 */
public final class WebViewTweaks {
    private WebViewTweaks() {
    }

    public static void applyDefaults(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
    }

    /** Camera/microphone streams and videos play without a tap. */
    public static void applyExtras(WebSettings settings) {
        settings.setMediaPlaybackRequiresUserGesture(false);
    }

    public static void prepareView(WebView view) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    public static void finishView(WebView view) {
        view.requestFocus();
    }

    /** True when the device has a WebView implementation installed. */
    public static boolean isFeatureSupported() {
        return WebView.getCurrentWebViewPackage() != null;
    }
}
