package app.webview;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/** Tells whether a URL belongs to a host or one of its subdomains. */
public final class DomainMatcher {
    private DomainMatcher() {
    }

    /** True when the URL's host, lower-cased, equals {@code host} or ends with "." + {@code host}. */
    public static boolean matches(String url, String host) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(host)) {
            return false;
        }
        String urlHost = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(urlHost)) {
            return false;
        }
        String lower = urlHost.toLowerCase(Locale.ROOT);
        return lower.equals(host) || lower.endsWith("." + host);
    }
}
