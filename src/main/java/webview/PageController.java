package webview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.webview.UrlPolicy;
import app.webview.WebViewSetup;
import app.webview.WebInsetsController;
import config.SessionInfo;
import config.SessionStore;
import page.ProgressController;
import ui.Toasts;

/**
 * Keeps the main screen's WebViews: the root, which shows the site, and layers stacked over it
 * for pages of other sites. The top one is active. The back key on a WebView first asks the back
 * handler, then goes back in its history, then closes its layer.
 */
public final class PageController {
    private final Activity activity;
    private final ViewGroup container;
    private final FrameLayout mainRoot;
    private final ProgressController progress;
    private final View errorOverlay;
    private final Consumer<WebView> setup;
    private final List<Layer> layers = new ArrayList<>();
    private BooleanSupplier backHandler;
    private boolean backKeyConsumed;

    private final WebInsetsController.Host insetsHost = new WebInsetsController.Host() {
        @Override
        public boolean isTrustedUrl(String url) {
            return UrlPolicy.isSameSite(url);
        }

        @Override
        public int getBackgroundColor() {
            return activity.getColor(android.R.color.white);
        }

        @Override
        public void onInsetsReset() {
            // The controller leaves the window edge to edge; the start-up styling fits it again.
            SessionInfo info = SessionStore.getInstance().getInfo(activity);
            Toasts.applyStyle(activity, info != null ? info.style : null);
        }
    };

    public PageController(Activity activity, ViewGroup webviewContainer, FrameLayout mainRoot,
            ProgressController progress, View errorOverlay, Consumer<WebView> setup) {
        this.activity = activity;
        this.container = webviewContainer;
        this.mainRoot = mainRoot;
        this.progress = progress;
        this.errorOverlay = errorOverlay;
        this.setup = setup;
        layers.add(createLayer());
    }

    public void setBackHandler(BooleanSupplier handler) {
        backHandler = handler;
    }

    public WebView getCurrentWebView() {
        return layers.isEmpty() ? null : top().view;
    }

    public boolean isActive(WebView view) {
        return view != null && view == getCurrentWebView();
    }

    public WebInsetsController getInsetsController() {
        return layers.isEmpty() ? null : top().insets;
    }

    public void onPageStart(WebView view) {
        remember(view);
    }

    public void onPageFinish(WebView view) {
        remember(view);
    }

    /** Loads a URL in the active view. */
    public void loadUrl(String url) {
        Layer layer = top();
        layer.url = url;
        layer.view.loadUrl(url);
    }

    /** Closes every layer and loads the URL in the root view. */
    public void loadRequestedUrl(String url) {
        while (layers.size() > 1) {
            closeTopLayer();
        }
        loadUrl(url);
    }

    /**
     * A main-frame http(s) navigation of the root view to another site opens in a new layer
     * (true: the root does not load it). Same-site pages, and anything inside a layer, load in place.
     */
    public boolean handleRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (!request.isForMainFrame() || UrlPolicy.classifyScheme(url) != 1
                || UrlPolicy.isSameSite(url) || layers.get(0).view != view) {
            return false;
        }
        Layer current = top();
        current.insets.detach();
        Layer layer = createLayer();
        layers.add(layer);
        errorOverlay.setVisibility(View.GONE);
        loadUrl(url);
        return true;
    }

    /** The render process is gone: its WebViews must not be used again, so new ones reload the page. */
    public void onRenderGone() {
        String url = layers.isEmpty() ? null : layers.get(0).url;
        for (Layer layer : layers) {
            release(layer);
        }
        layers.clear();
        progress.reset();
        layers.add(createLayer());
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /** Hides the error overlay; true if it was showing. */
    public boolean dismissError() {
        if (errorOverlay.getVisibility() != View.VISIBLE) {
            return false;
        }
        errorOverlay.setVisibility(View.GONE);
        return true;
    }

    /**
     * After a download started: a view left blank, or showing the download's own URL, goes back,
     * or its layer closes.
     */
    public void verifyPage(WebView view, String downloadUrl) {
        Layer layer = find(view);
        if (layer == null) {
            return;
        }
        String shown = view.getUrl();
        if (!TextUtils.isEmpty(shown) && !"about:blank".equals(shown) && !shown.equals(downloadUrl)) {
            return;
        }
        if (view.canGoBack()) {
            view.goBack();
        } else if (layer != layers.get(0) && layer == top()) {
            closeTopLayer();
        }
    }

    public void onResume() {
        for (Layer layer : layers) {
            layer.view.onResume();
        }
    }

    public void onPause() {
        for (Layer layer : layers) {
            layer.view.onPause();
        }
    }

    public void destroy() {
        for (Layer layer : layers) {
            release(layer);
        }
        layers.clear();
    }

    private Layer createLayer() {
        WebView view = new WebView(activity);
        container.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebViewSetup.configure(view);
        setup.accept(view);
        view.setOnKeyListener(this::onKey);
        return new Layer(view, new WebInsetsController(activity, view, mainRoot, errorOverlay, insetsHost));
    }

    private boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            backKeyConsumed = goBack((WebView) v);
        }
        // Repeats and the release follow the press, so the activity sees all of them or none.
        return backKeyConsumed;
    }

    private boolean goBack(WebView view) {
        if (backHandler != null && backHandler.getAsBoolean()) {
            return true;
        }
        if (view.canGoBack()) {
            view.goBack();
            return true;
        }
        if (layers.size() > 1 && view == top().view) {
            closeTopLayer();
            return true;
        }
        return false;
    }

    private void closeTopLayer() {
        release(layers.remove(layers.size() - 1));
        progress.reset();
        errorOverlay.setVisibility(View.GONE);
        Layer current = top();
        current.view.requestFocus();
        current.insets.onUrlChanged(current.view.getUrl());
    }

    private void release(Layer layer) {
        layer.insets.detach();
        container.removeView(layer.view);
        layer.view.destroy();
    }

    private void remember(WebView view) {
        Layer layer = find(view);
        if (layer != null && !TextUtils.isEmpty(view.getUrl())) {
            layer.url = view.getUrl();
        }
    }

    private Layer find(WebView view) {
        for (Layer layer : layers) {
            if (layer.view == view) {
                return layer;
            }
        }
        return null;
    }

    private Layer top() {
        return layers.get(layers.size() - 1);
    }

    private static final class Layer {
        final WebView view;
        final WebInsetsController insets;
        String url;

        Layer(WebView view, WebInsetsController insets) {
            this.view = view;
            this.insets = insets;
        }
    }
}
