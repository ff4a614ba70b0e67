/*
 * Runs MainActivity with its WebView and sends page, chrome, download and key events straight to
 * the clients the activity installed, as the web engine would, then checks how the screen
 * responds. Each test starts from a freshly set-up activity over a fake media store. The helpers
 * always act on the topmost WebView in the container, so after a link opens another site's layer
 * they act on that new layer. The menu helpers open the floating button's menu and find its
 * entries by their content description.
 */
package com.lanvozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvozo.shared.webkit.ActionButton;
import com.lanvozo.shared.webkit.download.DownloadEventBus;
import com.lanvozo.shared.webkit.download.DownloadEventBus.DownloadEvent;
import com.lanvozo.stubs.StubSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.download.FakeMediaStore;
import config.AppConfig;

/** The main screen's jobs, with the WebView's page events sent to the app's clients as the engine would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The site's base URL: relative start pages and on-site paths in these tests are appended to
     * it.
     */
    private final String home = AppConfig.homeUrl();

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void open() {
        FakeMediaStore.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Activities started during setup are dropped, so later checks see only what each test
        // starts.
        shadowOf(activity).clearNextStartedActivities();
    }

    private ViewGroup container() {
        return activity.findViewById(R.id.webview_container);
    }

    private WebView web() {
        // The last child is the top layer; a link to another site adds a second WebView over the
        // first, and this returns that one.
        return (WebView) container().getChildAt(container().getChildCount() - 1);
    }

    private WebViewClient page() {
        return shadowOf(web()).getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowOf(web()).getWebChromeClient();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * A request that carries only a URL and a main-frame flag; it always reports a GET with a
     * gesture, no redirect and no headers.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void loadsTheStartUrlThenAnExtraUrlFromANewIntent() {
        // Before any config answer the home page; after one, the start page that the answer names.
        assertEquals(home, shadowOf(web()).getLastLoadedUrl());
        // The first activity is torn down, then a cached config answer is written to app_config,
        // so the next activity reads it at start and resolves its relative startUrl index.html
        // against home.
        controller.pause().stop().destroy();
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("answer", "{\"code\":0,\"startUrl\":\"index.html\"}").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertEquals(home + "index.html", shadowOf(web()).getLastLoadedUrl());
        // A new intent with extra_url loads that URL in the running activity.
        controller.newIntent(new Intent().putExtra("extra_url", home + "news"));
        assertEquals(home + "news", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void progressBarFollowsTheLoadAndNeverMovesBack() {
        ProgressBar bar = (ProgressBar) view(R.id.top_progress);
        page().onPageStarted(web(), home, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // A lower progress after a higher one is ignored: 50 and then 30 leaves 50.
        chrome().onProgressChanged(web(), 50);
        chrome().onProgressChanged(web(), 30);
        assertEquals(50, bar.getProgress());
        // Finishing sets 100, and the bar hides only after a delay, within one second of looper
        // time.
        page().onPageFinished(web(), home);
        assertEquals(100, bar.getProgress());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void loadErrorShowsTheOverlayWhoseRetryReloadsAndExitCloses() {
        // An error for a subresource such as an image leaves the overlay hidden; only a main-frame
        // error shows it.
        page().onReceivedError(web(), request(home + "x.png", false), error("net::ERR_FAILED"));
        assertEquals(View.GONE, view(R.id.error_overlay).getVisibility());
        page().onReceivedError(web(), request(home, true), error("net::ERR_CONNECTION_REFUSED"));
        assertEquals(View.VISIBLE, view(R.id.error_overlay).getVisibility());
        // The overlay text is the load-failed string, a newline, and then the engine's error
        // description.
        assertEquals(activity.getString(R.string.page_load_failed) + "\nnet::ERR_CONNECTION_REFUSED",
                text(R.id.error_text));
        view(R.id.error_retry).performClick();
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        // The next page start hides the overlay again.
        page().onPageStarted(web(), home, null);
        assertEquals(View.GONE, view(R.id.error_overlay).getVisibility());
        view(R.id.error_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    private static WebResourceError error(String description) {
        return new WebResourceError() {
            // Every error here reports ERROR_CONNECT; only the description differs.
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void linksStayOnTheSiteGoToOtherAppsOrStop() {
        // An on-site link returns false, so the WebView loads it itself; tel: is taken and opened
        // as a view intent, while javascript: and an unknown app scheme are taken with true and,
        // here, start no activity.
        assertFalse(page().shouldOverrideUrlLoading(web(), request(home + "forum", true)));
        assertTrue(page().shouldOverrideUrlLoading(web(), request("tel:12345", true)));
        assertEquals(Uri.parse("tel:12345"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(page().shouldOverrideUrlLoading(web(), request("javascript:alert(1)", true)));
        assertTrue(page().shouldOverrideUrlLoading(web(), request("someapp://open?x=1", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Another site opens over the site in its own view, which back closes.
        WebView root = web();
        // The link is taken and loaded in a second WebView, and a back key-down removes that
        // layer, leaving the original view on top.
        assertTrue(page().shouldOverrideUrlLoading(root, request("https://example.org/", true)));
        assertEquals(2, container().getChildCount());
        assertEquals("https://example.org/", shadowOf(web()).getLastLoadedUrl());
        assertTrue(backKey(KeyEvent.ACTION_DOWN));
        assertEquals(1, container().getChildCount());
        assertTrue(web() == root);
    }

    @Test
    public void aDownloadLinkToAnotherSiteLeavesNoBlankLayerBehind() {
        String file = "https://cdn.example.org/a.zip";
        // The other site's link first opens its own layer; once that layer reports a download, the
        // layer is removed after a delay and the site's view with the home page is on top again.
        assertTrue(page().shouldOverrideUrlLoading(web(), request(file, true)));
        assertEquals(2, container().getChildCount());
        shadowOf(web()).getDownloadListener().onDownloadStart(file, "", "", "application/zip", 10);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, container().getChildCount());
        assertEquals(home, shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void certificateErrorsAreRefused() {
        boolean[] cancelled = new boolean[1];
        // A call to proceed fails the test, so the only way to pass is cancel.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void cancel() { cancelled[0] = true; }
            @Override public void proceed() { throw new AssertionError("proceeded"); }
        };
        page().onPageStarted(web(), "https://localhost/", null);
        page().onReceivedSslError(web(), handler, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://localhost/"));
        assertTrue(cancelled[0]);
        // After the refusal the progress bar that the page start showed is hidden again.
        assertEquals(View.GONE, view(R.id.top_progress).getVisibility());
    }

    @Test
    public void aTrustedPagesFixedHeaderMovesBelowTheStatusBar() {
        page().onPageStarted(web(), home, null);
        page().onPageFinished(web(), home);
        // The detection script finds a fixed header: the window goes edge to edge and the header moves down.
        shadowOf(web()).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertTrue(shadowOf(web()).getLastEvaluatedJavascript().contains("'top',h+'px'"));

        // A page of another site gets the normal status bar back.
        page().onPageStarted(web(), "https://example.org/", null);
        assertEquals(activity.getColor(R.color.brand_primary_dark), activity.getWindow().getStatusBarColor());
    }

    @Test
    public void fullscreenVideoShowsOverEverythingAndBackLeavesIt() {
        boolean[] hidden = new boolean[1];
        View video = new View(activity);
        // The lambda is the custom view's hide callback, which leaving fullscreen must call.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup fullscreen = (ViewGroup) view(R.id.fullscreen_container);
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertTrue(fullscreen.getChildAt(0) == video);
        // While the video is fullscreen the floating button is hidden and the screen turns with
        // the sensor; leaving restores the button and portrait.
        assertEquals(View.GONE, view(R.id.action_button).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, fullscreen.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.action_button).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void webCameraWaitsForTheStartupPermissionsAndLocationAsksForOtherSites() {
        // The start-up request (1002) is open, so the site's camera request waits for its answer.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The on-site camera request is held with no answer yet, while a request from another site
        // is denied at once.
        FakeRequest camera = new FakeRequest(home, PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome().onPermissionRequest(camera);
        FakeRequest foreign = new FakeRequest("https://example.org/", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome().onPermissionRequest(foreign);
        assertTrue(foreign.denied);
        assertNull(camera.granted);
        // The shadow grants the permissions before the 1002 result arrives, and that result
        // releases the held request with only the video capture resource.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, camera.granted[0]);
        // The microphone asks Android; an interrupted dialog (no results) still answers the page.
        FakeRequest mic = new FakeRequest(home, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome().onPermissionRequest(mic);
        assertEquals(7301, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Empty permission and result arrays hold no grant, so the request ends in deny instead of
        // staying open.
        activity.onRequestPermissionsResult(7301, new String[0], new int[0]);
        assertTrue(mic.denied);

        List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        // Location is answered true for the home site without a button press; another site gets a
        // dialog naming its host, and pressing its positive button answers true.
        chrome().onGeolocationPermissionsShowPrompt(home, callback);
        chrome().onGeolocationPermissionsShowPrompt("https://maps.example.org", callback);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.allow_location, "maps.example.org"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets a posted answer arrive before the answers are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true, true), answers);
    }

    /**
     * Records how the page's request was answered: granted stays null until grant passes its
     * resources, and deny sets denied.
     */
    static final class FakeRequest extends PermissionRequest {
        final String origin;
        final String[] resources;
        String[] granted;
        boolean denied;

        FakeRequest(String origin, String... resources) {
            this.origin = origin;
            this.resources = resources;
        }

        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return resources; }
        public void grant(String[] resources) { granted = resources; }
        public void deny() { denied = true; }
    }

    @Test
    public void dataAndBlobImagesAreSaved() throws Exception {
        String png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        // A data: image URL is saved directly, which the image-saved toast shows.
        shadowOf(web()).getDownloadListener().onDownloadStart(png, "", "", "image/png", 70);
        awaitToast(R.string.image_saved);

        ShadowToast.reset();
        // A blob: URL holds data only the page can read, so the activity injects a script; the
        // test cuts the token out of that script's onUnsupported call and hands the image back
        // through the registered blob-saver interface, as the page would.
        shadowOf(web()).getDownloadListener().onDownloadStart("blob:" + home + "1b2c", "", "", "", 0);
        ShadowLooper.idleMainLooper();
        String script = shadowOf(web()).getLastEvaluatedJavascript();
        String token = script.split("DzimBlobSaver.onUnsupported\\(\"")[1].split("\"")[0];
        app.webview.BlobSaver saver = (app.webview.BlobSaver) shadowOf(web()).getJavascriptInterface("DzimBlobSaver");
        saver.onData(token, png, "image/png");
        awaitToast(R.string.image_saved);
        // Two images are in the store, one from each save.
        assertEquals(2, FakeMediaStore.names(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    private void awaitToast(int text) throws InterruptedException {
        StubSite.waitUntil(() -> ShadowToast.showedToast(activity.getString(text)));
    }

    @Test
    public void backClosesTheMenuThenFullscreenThenTheErrorThenExitsOnASecondPress() {
        view(R.id.action_button).performClick();
        // One match means the menu is open.
        assertEquals(1, menuItems(com.lanvozo.shared.webkit.R.string.wk_menu_home).size());
        activity.onBackPressed();
        // The menu closes with an animation, so the looper runs a second before the check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(menuItems(com.lanvozo.shared.webkit.R.string.wk_menu_home).isEmpty());
        chrome().onShowCustomView(new View(activity), () -> { });
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.fullscreen_container).getVisibility());
        page().onReceivedError(web(), request(home, true), error("x"));
        // Back hides the error overlay and shows no exit toast.
        activity.onBackPressed();
        assertEquals(View.GONE, view(R.id.error_overlay).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        // With nothing left to close, the first back only warns and the second finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyOnThePageGoesBackInItsHistory() {
        shadowOf(web()).pushEntryToHistory(home + "a");
        shadowOf(web()).setCanGoBack(true);
        // An open menu closes first, as the activity's back order has it.
        view(R.id.action_button).performClick();
        // Both key-down and key-up are taken, but the first pair only closes the menu, so goBack
        // is not called yet.
        assertTrue(backKey(KeyEvent.ACTION_DOWN));
        assertTrue(backKey(KeyEvent.ACTION_UP));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(menuItems(com.lanvozo.shared.webkit.R.string.wk_menu_home).isEmpty());
        assertEquals(0, shadowOf(web()).getGoBackInvocations());
        assertTrue(backKey(KeyEvent.ACTION_DOWN));
        assertTrue(backKey(KeyEvent.ACTION_UP));
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        // With no history left, the key goes on to the activity.
        shadowOf(web()).setCanGoBack(false);
        assertFalse(backKey(KeyEvent.ACTION_DOWN));
        assertFalse(backKey(KeyEvent.ACTION_UP));
    }

    /** The WebView's engine hands keys to the view's own listener. */
    private boolean backKey(int action) {
        // Reaches the OnKeyListener the activity set, kept in View's private listener info, and
        // calls it directly with a new back event.
        Object listeners = ReflectionHelpers.getField(web(), "mListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        return keys.onKey(web(), KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void downloadBannerFollowsTheDownloadEvents() {
        // 512 of 2048 bytes is 25%, which the detail text includes.
        DownloadEventBus.publish(DownloadEvent.progress(7, "a.zip", 512, 2048));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, view(R.id.download_status).getVisibility());
        assertEquals("a.zip", text(R.id.download_status_title));
        assertTrue(text(R.id.download_status_detail).contains("25"));
        assertEquals(activity.getString(R.string.download_notification_cancel), text(R.id.download_status_action));
        // While the download runs, the action button sends the download service's cancel action.
        view(R.id.download_status_action).performClick();
        assertEquals(com.lanvozo.shared.webkit.download.DownloadService.ACTION_CANCEL,
                shadowOf(activity).getNextStartedService().getAction());

        DownloadEventBus.publish(DownloadEvent.completed(7, "a.zip", "Saved"));
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", text(R.id.download_status_title));
        // After completion the title shows the event's message, and the action opens the downloads
        // list.
        view(R.id.download_status_action).performClick();
        assertEquals(DownloadListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A failed download with a URL offers the browser; pressing the action views that URL and
        // hides the banner.
        DownloadEventBus.publish(DownloadEvent.failed(8, "b.zip", null, home + "files/b.zip"));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.download_failed), text(R.id.download_status_title));
        assertEquals(activity.getString(R.string.download_browser_action), text(R.id.download_status_action));
        view(R.id.download_status_action).performClick();
        assertEquals(Uri.parse(home + "files/b.zip"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(View.GONE, view(R.id.download_status).getVisibility());
    }

    @Test
    public void floatingButtonDragsSnapsToASideAndKeepsItsPlaceSizeAndOpacity() {
        // An animator scale of 0 makes the snap animation finish at once, so positions can be read
        // right after the touch.
        Settings.Global.putFloat(activity.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        ActionButton button = (ActionButton) view(R.id.action_button);
        View root = view(R.id.main_root);
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button starts on the right half of the screen.
        assertTrue(button.getX() > root.getWidth() / 2f);
        float x = button.getX() + 5;
        float y = button.getY() + 5;
        touch(button, MotionEvent.ACTION_DOWN, x, y);
        // A drag of half the width plus 40 px to the left ends on the left half, and on release
        // the button snaps to the left edge at 10 dp.
        touch(button, MotionEvent.ACTION_MOVE, x - root.getWidth() / 2f - 40, y + 100);
        touch(button, MotionEvent.ACTION_UP, x - root.getWidth() / 2f - 40, y + 100);
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(10 * density, button.getX(), 1f);
        float snappedY = button.getY();

        // Size and opacity are stored before a rebuild, and the new activity applies them along
        // with the snapped place: 50% gives 26 dp, half of the 52 dp full size.
        ActionButton.setSizePercent(activity, 50);
        ActionButton.setAlphaPercent(activity, 40);
        controller.pause().stop().destroy();
        open();
        button = (ActionButton) view(R.id.action_button);
        assertEquals(10 * density, button.getX(), 1f);
        // After the rebuild Y may drift by up to 2 px.
        assertEquals(snappedY, button.getY(), 2f);
        assertEquals(Math.round(26 * density), button.getWidth());
        assertEquals(0.4f, button.getAlpha(), 0.001f);

        // When the keyboard takes the lower part of the screen, the button moves up into view.
        root = view(R.id.main_root);
        int visible = Math.round(snappedY);
        // Cutting the root's height to the old button top acts like a keyboard covering the lower
        // screen; the button's bottom must then fit above it.
        root.layout(0, 0, root.getWidth(), visible);
        assertTrue(button.getY() + button.getHeight() <= visible);
    }

    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // The event is built without an offset, so its raw position is the same x and y passed in.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void menuOpensHomeRefreshSettingsAndDownloads() {
        // Starting on another page shows that Home loads the home URL rather than reloading.
        controller.newIntent(new Intent().putExtra("extra_url", home + "news"));
        menu(com.lanvozo.shared.webkit.R.string.wk_menu_home);
        assertEquals(home, shadowOf(web()).getLastLoadedUrl());
        menu(com.lanvozo.shared.webkit.R.string.wk_menu_refresh);
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        menu(com.lanvozo.shared.webkit.R.string.wk_menu_settings);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings starts for result under 1001, and its result is delivered back below.
        assertEquals(1001, settings.requestCode);
        menu(com.lanvozo.shared.webkit.R.string.wk_menu_downloads);
        assertEquals(DownloadListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The settings screen's logout answer loads the logout page.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra_load_url", home + "plugin.php?id=dzim_login"));
        assertEquals(home + "plugin.php?id=dzim_login", shadowOf(web()).getLastLoadedUrl());
    }

    private void menu(int label) {
        // Opens the menu with a tap on the floating button, then taps the first view labelled by
        // the given string.
        view(R.id.action_button).performClick();
        menuItems(label).get(0).performClick();
    }

    private List<View> menuItems(int label) {
        ArrayList<View> found = new ArrayList<>();
        // Views are matched by content description only, since the flag passed leaves out
        // FIND_VIEWS_WITH_TEXT.
        view(R.id.main_root).findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }
}
