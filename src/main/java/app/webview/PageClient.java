/*
 * Forwards WebView page events to PageCallbacks and applies the navigation rules, with UrlPolicy
 * deciding whether a link loads in the WebView, goes to another app or is blocked. Load errors are
 * reported only for main-frame http and https requests, plus HTTP statuses of 400 and above. HTTP
 * authentication requests are always cancelled. TLS errors go ahead only for URLs that AppConfig
 * exempts.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import config.AppConfig;

public class PageClient extends WebViewClient {
    private final Activity activity;
    private final PageCallbacks callbacks;

    public PageClient(Activity activity, PageCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    /**
     * Builds an intent for another app and drops it silently if parsing fails or nothing can
     * handle it.
     */
    private void openExternal(String url) {
        try {
            Intent intent;
            // For intent: URIs, the parsed intent goes only to browsable activities and is
            // resolved by action and data rather than a named component or selector. It carries no
            // URI grant flags.
            if (url.toLowerCase(Locale.ROOT).startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        callbacks.onHistoryUpdate(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        callbacks.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        callbacks.onPageFinish(view, url);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        // onNewPage runs before onPageStart for each started load.
        callbacks.onNewPage(view);
        callbacks.onPageStart(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String scheme = null;
        if (request == null || !request.isForMainFrame()) {
            return;
        }
        Uri uri = request.getUrl();
        if (uri != null) {
            scheme = uri.getScheme();
        }
        // startsWith("http") covers both http and https.
        if (scheme == null || !scheme.startsWith("http")) {
            return;
        }
        // A null description becomes an empty message.
        String message = error.getDescription() != null ? error.getDescription().toString() : "";
        callbacks.onLoadError(view, message);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Authentication challenges are never answered, so such pages fail to load.
        handler.cancel();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        // Subframe and sub-resource errors, and statuses below 400, are not reported.
        if (request == null || !request.isForMainFrame() || response == null || response.getStatusCode() < 400) {
            return;
        }
        callbacks.onLoadError(view, "HTTP " + response.getStatusCode());
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        String url = error.getUrl();
        // An empty URL has its own AppConfig check. Any other error is cancelled and reported.
        if (AppConfig.isSslExempt(url) || (TextUtils.isEmpty(url) && AppConfig.isSslExemptWithoutUrl())) {
            handler.proceed();
        } else {
            handler.cancel();
            callbacks.onSslError(view);
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        callbacks.onRenderGone(view);
        // Returning true tells the WebView the app handled the lost renderer, so the app process
        // is not ended along with it.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (request == null || request.getUrl() == null) {
            // Returning true stops the WebView from loading, so a request without a URL is
            // dropped.
            return true;
        }
        String url = request.getUrl().toString();

        // 1: load in the WebView, 2: hand to another app, anything else is blocked
        switch (UrlPolicy.classifyScheme(url)) {
            case 1:
                // Subframe http(s) loads go ahead in the WebView. For the main frame the host
                // decides, and true means the host took the URL.
                return request.isForMainFrame() && callbacks.shouldOpenInApp(view, request);
            case 2:
                openExternal(url);
                return true;
            default:
                return true;
        }
    }

    public interface PageCallbacks {
        void onHistoryUpdate(WebView view, String url);

        void onLoadError(WebView view, String message);

        void onNewPage(WebView view);

        void onPageCommitVisible(WebView view, String url);

        void onPageFinish(WebView view, String url);

        void onPageStart(WebView view, String url);

        void onRenderGone(WebView view);

        void onSslError(WebView view);

        boolean shouldOpenInApp(WebView view, WebResourceRequest request);
    }
}
