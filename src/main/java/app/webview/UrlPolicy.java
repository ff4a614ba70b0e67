/*
 * Sorts URLs by scheme into load, open externally or block, and compares hosts against the host of
 * the configured home URL.
 */
package app.webview;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import config.AppConfig;

public final class UrlPolicy {
    private static final Set<String> blockedSchemes = new HashSet<>(Arrays.asList(
            "javascript", "data", "file", "blob", "content"));
    private static final Set<String> externalSchemes = new HashSet<>(Arrays.asList(
            "tel", "sms", "smsto", "mailto", "geo", "market",
            "alipay", "alipays", "weixin", "wechat", "intent"));

    // Returns 1 to load in the WebView, 2 to open in another app, 3 to block.
    public static int classifyScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return 3;
        }
        final String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return 3;
        }
        final String lower = scheme.toLowerCase(Locale.ROOT);
        if ("http".equals(lower) || "https".equals(lower)) {
            return 1;
        }

        if (blockedSchemes.contains(lower)) {
            return 3;
        }

        if (externalSchemes.contains(lower)) {
            // Known safe schemes (tel:, mailto:, weixin:, alipay: etc.) always open externally
            return 2;
        }
        // Schemes in neither set, such as "ftp", are blocked.
        return 3;
    }

    public static String appHost() {
        try {
            String host = Uri.parse(AppConfig.homeUrl()).getHost();
            // A home URL that fails to parse or has no host yields "", which isOwnHost treats as
            // no match.
            return host != null ? host.toLowerCase(Locale.ROOT) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isSameSite(String url) {
        return DomainMatcher.matches(url, appHost());
    }

    public static boolean isOwnHost(Uri uri) {
        if (uri == null) {
            return false;
        }
        final String appHost = appHost();
        final String host = uri.getHost();
        if (TextUtils.isEmpty(appHost) || TextUtils.isEmpty(host)) {
            return false;
        }
        final String lowerHost = host.toLowerCase(Locale.ROOT);
        // The dot limits matches to real subdomains: with home host "example.com", "m.example.com"
        // matches but "badexample.com" does not.
        return lowerHost.equals(appHost) || lowerHost.endsWith("." + appHost);
    }

}
