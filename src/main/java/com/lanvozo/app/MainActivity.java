/*
 * Hosts the app's in-app browser: a PageController owns the WebViews, while this activity routes
 * their page and chrome callbacks to a top progress bar, an insets controller, an error overlay
 * and a fullscreen video container. Callbacks from a WebView that isActiveWebView rejects are
 * ignored for UI purposes, so only the active page drives progress and overlays. onCreate builds
 * views first, then chromeClient and blobDownloader, then the PageController, because setupWebView
 * and the controller depend on them. Download events reach a floating status bar only between
 * onResume and onPause. Back presses are consumed in order by the menu, fullscreen video and error
 * overlay, then need a second press within two seconds to exit.
 */
package com.lanvozo.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lanvozo.shared.webkit.ActionButton;
import com.lanvozo.shared.webkit.ActionMenu;
import com.lanvozo.shared.webkit.download.DownloadEventBus;
import com.lanvozo.shared.webkit.download.DownloadService;

import app.download.ApkInstaller;
import app.download.BrowserLauncher;
import app.download.DownloadStarter;
import app.download.SizeFormatter;

import app.webview.BlobSaver;
import app.webview.ChromeClient;
import app.webview.PageClient;
import webview.PageController;

import page.ProgressController;
import app.webview.WebInsetsController;

import config.SessionInfo;
import config.SessionStore;

import ui.Toasts;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面，承载 WebView 与悬浮操作按钮。
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set to null in onDestroy, which is why every use below is null-checked so late callbacks
     * become no-ops.
     */
    private PageController browser;
    private ProgressController loadProgress;

    private FrameLayout fullscreenContainer;
    private ActionButton actionButton;
    private ActionMenu actionMenu;
    private View errorOverlay;
    private TextView errorText;
    private View downloadStatus;
    private TextView downloadStatusTitle;
    private TextView downloadStatusDetail;
    private TextView downloadStatusAction;
    private ProgressBar downloadStatusProgress;

    private ChromeClient chromeClient;
    private BlobSaver blobDownloader;

    /**
     * Time of the back press that showed the exit hint; starting at 0 means the first press can
     * never exit.
     */
    private long lastBackPressTime;
    /**
     * Becomes true after the first load from an intent URL or the start page, so the start page is
     * loaded at most once; later intents without a URL load nothing.
     */
    private boolean intentUrlHandled;

    /**
     * Used only to run hideStatusTask; onDestroy clears everything queued on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as one instance so removeCallbacks can cancel a pending auto-hide before another is
     * scheduled or the bar is shown again.
     */
    private final Runnable hideStatusTask = () -> hideDownloadStatus();

    // 下载事件总线监听：按状态显示/隐藏悬浮提示。
    private final DownloadEventBus.DownloadListener downloadListener =
            this::onDownloadStatusChanged;

    /**
     * Installed on every WebView passed to setupWebView; onPageStart and onPageFinish always reach
     * the browser, but progress, insets and overlays react only to the active WebView.
     */
    private final PageClient.PageCallbacks pageListener = new PageClient.PageCallbacks() {
        @Override
        public void onPageStart(WebView view, String url) {
            if (browser != null) {
                browser.onPageStart(view);
            }
            // Events from a WebView that is not the active one must not move the visible progress
            // bar or insets.
            if (!isActiveWebView(view)) {
                return;
            }
            // Progress runs start, commit, setProgress from onProgress, then finish; errors call
            // reset instead.
            loadProgress.start();
            WebInsetsController insets = getInsetsController();
            if (insets != null) {
                insets.onNavigate(url);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (!isActiveWebView(view)) {
                return;
            }
            loadProgress.commit();
            WebInsetsController insets = getInsetsController();
            if (insets != null) {
                insets.onPageStarted(url);
            }
        }

        @Override
        public void onHistoryUpdate(WebView view, String url) {
            if (!isActiveWebView(view)) {
                return;
            }
            WebInsetsController insets = getInsetsController();
            if (insets != null) {
                insets.onUrlChanged(url);
            }
        }

        @Override
        public void onPageFinish(WebView view, String url) {
            if (browser != null) {
                browser.onPageFinish(view);
            }
            if (!isActiveWebView(view)) {
                return;
            }
            // 立即落盘 cookie。
            CookieManager.getInstance().flush();
            // Insets are told the page finished before the progress bar completes.
            WebInsetsController insets = getInsetsController();
            if (insets != null) {
                insets.onPageFinished(url);
            }
            loadProgress.finish();
        }

        @Override
        public void onLoadError(WebView view, String description) {
            if (!isActiveWebView(view)) {
                return;
            }
            // The failed load clears progress and stops insets tracking before the error overlay
            // is shown.
            loadProgress.reset();
            WebInsetsController insets = getInsetsController();
            if (insets != null) {
                insets.stop();
            }
            showLoadError(description);
        }

        @Override
        public void onSslError(WebView view) {
            if (!isActiveWebView(view)) {
                return;
            }
            // An SSL error only clears progress; no error overlay is shown from here.
            loadProgress.reset();
        }

        @Override
        public boolean shouldOpenInApp(WebView view, WebResourceRequest request) {
            // With the browser destroyed this answers false.
            return browser != null && browser.handleRequest(view, request);
        }

        @Override
        public void onRenderGone(WebView view) {
            if (browser != null) {
                browser.onRenderGone();
            }
        }

        @Override
        public void onNewPage(WebView view) {
            // Any new page on the active WebView hides a previously shown error overlay.
            if (isActiveWebView(view)) {
                errorOverlay.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Enters and leaves fullscreen for a custom view such as web video; showCustomView and
     * hideCustomView undo each other's insets, container, button, orientation and UI changes.
     */
    private final ChromeClient.ChromeCallbacks customViewCallback = new ChromeClient.ChromeCallbacks() {
        @Override
        public void onProgress(WebView view, int percent) {
            if (!isActiveWebView(view)) {
                return;
            }
            loadProgress.setProgress(percent);
        }

        @Override
        public void showCustomView(View view) {
            WebInsetsController insets = getInsetsController();
            if (insets != null) {
                insets.setFullscreen(true);
            }
            // The custom view fills the container, which sits above the page.
            fullscreenContainer.addView(view,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fullscreenContainer.setVisibility(View.VISIBLE);
            if (actionMenu != null) {
                // The menu is collapsed and the floating button hidden so neither covers the
                // video.
                actionMenu.collapse(false);
            }
            actionButton.setVisibility(View.GONE);
            // Sensor orientation lets the video rotate to landscape; hideCustomView locks portrait
            // again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // Sticky immersive flags hide both status and navigation bars and keep layout stable
            // when they reappear on swipe.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        @Override
        public void hideCustomView() {
            WebInsetsController insets = getInsetsController();
            if (insets != null) {
                insets.setFullscreen(false);
            }
            // Removing all children drops the custom view so the next showCustomView starts with
            // an empty container.
            fullscreenContainer.removeAllViews();
            fullscreenContainer.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The style is applied again after leaving fullscreen. A missing SessionInfo
            // passes a null style.
            SessionInfo info = SessionStore.getInstance().getInfo(MainActivity.this);
            Toasts.reapplyStyle(MainActivity.this, info != null ? info.style : null);
            // Insets resume only after the style is applied again.
            if (insets != null) {
                insets.onResume();
            }
        }
    };

    private final ActionMenu.ActionMenuListener menuActions = new ActionMenu.ActionMenuListener() {
        @Override
        public void onRefresh() {
            WebView current = currentWebView();
            if (current != null) {
                current.reload();
            }
        }

        @Override
        public void onHome() {
            if (browser != null) {
                // Home goes through loadRequestedUrl with the stored start URL, not loadUrl.
                browser.loadRequestedUrl(SessionStore.getInstance().getStartUrl(MainActivity.this));
            }
        }

        @Override
        public void onDownloads() {
            startActivity(new Intent(MainActivity.this, DownloadListActivity.class));
        }

        @Override
        public void onSettings() {
            // Request code 1001 is matched in onActivityResult to read an optional URL back from
            // settings.
            startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class),
                    1001);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied before setContentView, with a null style when no SessionInfo is
        // stored.
        SessionInfo info = SessionStore.getInstance().getInfo(this);
        Toasts.applyStyle(this, info != null ? info.style : null);
        setContentView(R.layout.activity_main);
        // initViews must run first because loadProgress and errorOverlay are passed into the
        // PageController.
        initViews();
        // chromeClient and blobDownloader are created before the browser so they exist whenever
        // setupWebView runs.
        chromeClient = new ChromeClient(this, customViewCallback);
        blobDownloader = new BlobSaver(this);
        browser = new PageController(
                this,
                findViewById(R.id.webview_container),
                findViewById(R.id.main_root),
                loadProgress,
                errorOverlay,
                this::setupWebView);
        // 返回键先收起菜单，再关闭全屏视频。
        browser.setBackHandler(() -> collapseMenu() || exitFullscreenVideo());
        // The back handler lambda reads actionMenu only when invoked, so creating the menu after
        // it is fine.
        actionMenu = new ActionMenu(actionButton, findViewById(R.id.main_root), menuActions);
        actionMenu.attach();
        findViewById(R.id.error_retry).setOnClickListener(this::retryLoad);
        findViewById(R.id.error_exit).setOnClickListener(this::exitApp);
        // Needs chromeClient, which is already built, because a pending request is flagged on it.
        requestPermissions();
        // Runs last, once the browser exists to load the URL.
        handleIntentUrl(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 复用任务时处理新传入的 Intent。
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        handleIntentUrl(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (browser != null) {
            browser.onResume();
        }
        if (actionButton != null) {
            actionButton.reapplySize();
        }
        // 恢复挂起的安装。
        ApkInstaller.resumePendingInstall(this);
        // 页面可见时才接收下载事件。
        DownloadEventBus.subscribe(downloadListener);
        // While a custom view is showing, insets are left alone; hideCustomView resumes them on
        // exit.
        if (chromeClient == null || !chromeClient.hasCustomView()) {
            WebInsetsController insets = getInsetsController();
            if (insets != null) {
                insets.onResume();
            } else {
                // With no insets controller, the style is applied again on every resume.
                SessionInfo info = SessionStore.getInstance().getInfo(this);
                Toasts.applyStyle(this, info != null ? info.style : null);
            }
        }
    }

    @Override
    protected void onPause() {
        // Unsubscribing first stops status updates for an activity that is no longer visible.
        DownloadEventBus.unsubscribe(downloadListener);
        if (browser != null) {
            browser.onPause();
        }
        // Cookies are written out before the activity leaves the foreground.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (actionMenu != null) {
            actionMenu.detach();
        }
        // Drops any pending auto-hide so it cannot touch views after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        DownloadEventBus.unsubscribe(downloadListener);
        if (actionButton != null) {
            actionButton.animate().cancel();
        }
        if (chromeClient != null) {
            chromeClient.onDestroy();
        }
        if (loadProgress != null) {
            loadProgress.release();
        }
        if (browser != null) {
            // Clearing the field turns callbacks that arrive after destruction into no-ops.
            browser.destroy();
            browser = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Same order as the browser's back handler, extended with the error overlay and the exit
        // step.
        if (actionMenu != null && actionMenu.isExpanded()) {
            actionMenu.collapse(true);
            return;
        }
        if (chromeClient != null && chromeClient.hasCustomView()) {
            chromeClient.onHideCustomView();
            return;
        }
        // When the browser dismisses its error state the overlay is hidden too and the press is
        // consumed.
        if (browser != null && browser.dismissError()) {
            errorOverlay.setVisibility(View.GONE);
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a hint at 10000 ms and another press at 11500 ms gives 1500 < 2000, so the app
        // exits; a press at 12500 ms instead becomes the new reference time.
        if (now - lastBackPressTime < 2000L) {
            finishAffinity();
        } else {
            lastBackPressTime = now;
            Toasts.showMessage(this, getString(R.string.press_again_to_exit));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // chromeClient gets the result first; when it consumes it, super is not called.
        if (chromeClient != null && chromeClient.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful settings result with a non-empty extra_load_url loads a page.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String target = data.getStringExtra("extra_load_url");
            if (!TextUtils.isEmpty(target) && browser != null) {
                browser.loadRequestedUrl(target);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result, including the startup request 1002, is forwarded to
        // chromeClient.
        if (chromeClient != null) {
            chromeClient.onPermissionsResult(requestCode, grantResults);
        }
    }

    private void initViews() {
        ProgressBar progressBar = findViewById(R.id.top_progress);
        loadProgress = new ProgressController(progressBar);
        errorOverlay = findViewById(R.id.error_overlay);
        errorText = findViewById(R.id.error_text);
        actionButton = findViewById(R.id.action_button);
        fullscreenContainer = findViewById(R.id.fullscreen_container);

        downloadStatus = findViewById(R.id.download_status);
        downloadStatusTitle = findViewById(R.id.download_status_title);
        downloadStatusDetail = findViewById(R.id.download_status_detail);
        downloadStatusAction = findViewById(R.id.download_status_action);
        downloadStatusProgress = findViewById(R.id.download_status_progress);

        // The download bar's bottom margin follows system bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(downloadStatus, this::applyBottomInset);
    }

    /**
     * Passed to PageController as its setup hook; each WebView given here shares the same chrome
     * client, page callbacks and blob downloader.
     */
    private void setupWebView(WebView view) {
        blobDownloader.attach(view);
        view.setWebViewClient(new PageClient(this, pageListener));
        view.setWebChromeClient(chromeClient);
        // The user agent and content length from the download callback are dropped.
        view.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                handleDownload(view, url, contentDisposition, mimetype));
    }

    /**
     * blob/data 链接交给页面内处理，其余走统一的下载流程。
     *
     * @param contentDisposition 响应头中的 Content-Disposition。
     */
    private void handleDownload(WebView sourceView, String url, String contentDisposition, String mimetype) {
        // A null URL is ignored before any check is scheduled.
        if (url == null) {
            return;
        }
        // 稍后再核对发起下载的页面。
        if (sourceView != null && browser != null) {
            // The page that started the download is checked 150 ms later, for blob and data URLs
            // as well as others.
            sourceView.postDelayed(() -> checkLoadedPage(sourceView, url), 150L);
        }
        // blob / data 链接交给 BlobSaver 在页面内处理。
        if (url.startsWith("blob:") || url.startsWith("data:")) {
            // A message is shown when there is no BlobSaver or it returns false for the URL.
            if (blobDownloader == null || !blobDownloader.handleUrl(sourceView, url, contentDisposition, mimetype)) {
                Toasts.showMessage(this, getString(R.string.blob_download_unsupported));
            }
            return;
        }
        // 其他下载走统一的下载流程。
        DownloadStarter.start(this, sourceView, url, contentDisposition, mimetype);
    }

    /**
     * 下载开始后交给 PageController 核对该页面。
     */
    private void checkLoadedPage(WebView sourceView, String url) {
        // The browser may have been destroyed during the 150 ms delay.
        if (browser == null) {
            return;
        }
        browser.verifyPage(sourceView, url);
    }

    private WebView currentWebView() {
        return browser != null ? browser.getCurrentWebView() : null;
    }

    /** 返回按键先收起展开的菜单。 */
    private boolean collapseMenu() {
        // Returns true when the press was consumed, which stops the back handler chain.
        if (actionMenu != null && actionMenu.isExpanded()) {
            actionMenu.collapse(true);
            return true;
        }
        return false;
    }

    /**
     * 返回按键优先处理全屏视频。
     *
     * @return true 表示已关闭全屏视频，无需继续后退。
     */
    private boolean exitFullscreenVideo() {
        if (chromeClient != null && chromeClient.hasCustomView()) {
            chromeClient.onHideCustomView();
            return true;
        }
        return false;
    }

    private void retryLoad(View view) {
        WebView current = currentWebView();
        if (current != null) {
            current.reload();
        }
    }

    private void exitApp(View view) {
        finishAffinity();
    }

    /**
     * Shared by the completed bar's button and body: hides the bar, then opens the download list.
     */
    private Runnable openDownloadListAction() {
        return () -> {
            hideDownloadStatus();
            startActivity(new Intent(MainActivity.this, DownloadListActivity.class));
        };
    }

    private void cancelDownload(DownloadEventBus.DownloadEvent event, View view) {
        // Uses the event captured when the progress bar was bound, so the task shown is the one
        // cancelled.
        DownloadService.cancel(this, event.taskId);
    }

    // ---------------- 下载状态提示 ----------------

    /**
     * 按状态把下载小提示放页面上。
     */
    private void onDownloadStatusChanged(DownloadEventBus.DownloadEvent event) {
        // Ignores null events and calls arriving before initViews; type 0 is progress, 1
        // completed, 2 failed, and any other value hides the bar.
        if (event == null || downloadStatus == null) {
            return;
        }
        switch (event.type) {
            case 0: // 下载中
                showDownloadProgress(event);
                break;
            case 1: // 已完成
                showDownloadCompleted(event);
                break;
            case 2: // 失败
                showDownloadFailed(event);
                break;
            default:
                hideDownloadStatus();
                break;
        }
    }

    /**
     * Shows determinate progress when the total is known, indeterminate otherwise, and a generic
     * preparing text when the event has no name.
     */
    private void showDownloadProgress(DownloadEventBus.DownloadEvent event) {
        String title;
        String detail;
        if (!TextUtils.isEmpty(event.name)) {
            title = event.name;
            if (event.total > 0L) {
                // Example: 5 MB of 20 MB gives 500/20 = 25 percent; 150 of 100 bytes gives 150,
                // clamped to 100.
                int percent = (int) Math.min(100L, event.downloaded * 100L / event.total);
                detail = getString(R.string.download_status_progress,
                        percent,
                        SizeFormatter.format(event.downloaded),
                        SizeFormatter.format(event.total));
                downloadStatusProgress.setIndeterminate(false);
                downloadStatusProgress.setProgress(percent);
            } else if (event.downloaded > 0L) {
                detail = getString(R.string.download_status_progress_unknown,
                        SizeFormatter.format(event.downloaded));
                downloadStatusProgress.setIndeterminate(true);
            } else {
                detail = getString(R.string.download_status_downloading);
                downloadStatusProgress.setIndeterminate(true);
            }
        } else {
            title = getString(R.string.download_status_downloading);
            detail = getString(R.string.download_notification_preparing);
            downloadStatusProgress.setIndeterminate(true);
        }
        downloadStatusTitle.setText(title);
        downloadStatusDetail.setText(detail);
        downloadStatusDetail.setVisibility(View.VISIBLE);
        downloadStatusProgress.setVisibility(View.VISIBLE);
        downloadStatusAction.setVisibility(View.VISIBLE);
        downloadStatusAction.setText(R.string.download_notification_cancel);
        // The cancel listener is rebound on every event so it always holds the latest event.
        downloadStatusAction.setOnClickListener(view -> cancelDownload(event, view));
        // Tapping the bar body does nothing while downloading.
        downloadStatus.setOnClickListener(null);
        // No auto-hide is scheduled, so the bar stays until a completed, failed or other event
        // arrives.
        showDownloadStatusView();
    }

    private void showDownloadCompleted(DownloadEventBus.DownloadEvent event) {
        // event.detail, when present, replaces the default completed title.
        String title = TextUtils.isEmpty(event.detail) ? getString(R.string.download_completed) : event.detail;
        downloadStatusTitle.setText(title);
        downloadStatusDetail.setText(event.name);
        downloadStatusDetail.setVisibility(TextUtils.isEmpty(event.name) ? View.GONE : View.VISIBLE);
        downloadStatusProgress.setVisibility(View.GONE);
        downloadStatusAction.setVisibility(View.VISIBLE);
        downloadStatusAction.setText(R.string.download_view_list);
        Runnable openList = openDownloadListAction();
        downloadStatusAction.setOnClickListener(view -> openList.run());
        downloadStatus.setOnClickListener(view -> openList.run());
        showDownloadStatusView();
        // The completed bar hides itself after 8 seconds unless a new event arrives first.
        scheduleHideStatus(8000L);
    }

    private void showDownloadFailed(DownloadEventBus.DownloadEvent event) {
        downloadStatusTitle.setText(TextUtils.isEmpty(event.detail)
                ? getString(R.string.download_failed)
                : event.detail);
        downloadStatusDetail.setText(event.name);
        downloadStatusDetail.setVisibility(TextUtils.isEmpty(event.name) ? View.GONE : View.VISIBLE);
        downloadStatusProgress.setVisibility(View.GONE);
        // 可交给系统浏览器下载时提供入口。
        if (BrowserLauncher.isHttpUrl(event.url)) {
            downloadStatusAction.setVisibility(View.VISIBLE);
            downloadStatusAction.setText(R.string.download_browser_action);
            downloadStatusAction.setOnClickListener(view -> {
                hideDownloadStatus();
                if (BrowserLauncher.openUrl(MainActivity.this, event.url)) {
                    Toasts.showMessage(MainActivity.this, getString(R.string.download_browser_opened));
                } else {
                    Toasts.showMessage(MainActivity.this, getString(R.string.download_failed));
                }
            });
        } else {
            // The listener is cleared too so a stale handler from an earlier event cannot fire.
            downloadStatusAction.setVisibility(View.GONE);
            downloadStatusAction.setOnClickListener(null);
        }
        downloadStatus.setOnClickListener(null);
        showDownloadStatusView();
        // Failures stay visible for 10 seconds.
        scheduleHideStatus(10000L);
    }

    private void showDownloadStatusView() {
        // Any pending hide is cancelled so a new event is not hidden by an older timer.
        mainHandler.removeCallbacks(hideStatusTask);
        // The fade-in runs only when the bar is not yet visible, so repeated progress events do
        // not restart it.
        if (downloadStatus.getVisibility() != View.VISIBLE) {
            downloadStatus.setAlpha(0f);
            downloadStatus.setVisibility(View.VISIBLE);
            downloadStatus.animate().alpha(1f).setDuration(150L).start();
        }
    }

    private void scheduleHideStatus(long delayMillis) {
        mainHandler.removeCallbacks(hideStatusTask);
        mainHandler.postDelayed(hideStatusTask, delayMillis);
    }

    private void hideDownloadStatus() {
        // Callable from the handler, from buttons or for unknown event types; the null check
        // covers calls before initViews.
        mainHandler.removeCallbacks(hideStatusTask);
        if (downloadStatus != null) {
            downloadStatus.setVisibility(View.GONE);
        }
    }

    private boolean isActiveWebView(WebView view) {
        return browser != null && browser.isActive(view);
    }

    private WebInsetsController getInsetsController() {
        return browser != null ? browser.getInsetsController() : null;
    }

    // 下载提示避开系统栏，并额外留出 16dp。
    private WindowInsetsCompat applyBottomInset(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: a 48 px bottom bar gives a margin of 48 px plus the pixel value of 16 dp.
        params.bottomMargin = bars.bottom + Toasts.dpToPx(this, 16.0F);
        view.setLayoutParams(params);
        // Insets are returned unconsumed so other views still receive them.
        return insets;
    }

    // ---------------- Intent 处理 ----------------

    private void handleIntentUrl(Intent intent) {
        if (intent == null) {
            return;
        }
        // Intent 中带有目标地址时直接打开。首次启动和复用任务都走这里。
        String url = intent.getStringExtra("extra_url");
        if (!TextUtils.isEmpty(url)) {
            if (browser != null) {
                browser.loadUrl(url);
            }
            // Marked handled even if the browser is null, so the start page is not loaded later.
            intentUrlHandled = true;
        }
        // 首次没有目标地址时打开起始页。
        if (!intentUrlHandled) {
            intentUrlHandled = true;
            if (browser != null) {
                browser.loadUrl(SessionStore.getInstance().getStartUrl(this));
            }
        }
    }

    // ---------------- 权限、错误页 ----------------

    /** 启动时请求录音、相机和通知权限。 */
    private void requestPermissions() {
        // Collects only permissions not yet granted and requests them in one batch.
        List<String> missing = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        // The notification permission is requested only on Android 13 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (!missing.isEmpty()) {
            // chromeClient is flagged before the request so it knows a permission request is
            // pending.
            chromeClient.markPermissionRequestInFlight();
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]),
                    1002);
        }
    }

    private void showLoadError(String detail) {
        String base = getString(R.string.page_load_failed);
        // The error detail goes on its own line beneath the standard message; an empty detail
        // leaves only the message.
        String text = TextUtils.isEmpty(detail) ? base : base + "\n" + detail;
        errorText.setText(text);
        errorOverlay.setVisibility(View.VISIBLE);
    }
}
