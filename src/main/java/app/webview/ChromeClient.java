/*
 * Handles browser-side WebView events for one activity: file chooser requests, fullscreen custom
 * views, page progress, and permission and geolocation prompts. Permission work goes to a
 * WebPermissionController built in the constructor, while view changes and progress go to the
 * ChromeCallbacks host. A file chooser stores its ValueCallback and launches an activity for a
 * result. It completes when the activity passes that result back through handleActivityResult.
 */
package app.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.lanvozo.app.R;

import files.FileIntents;
import core.FileRequest;
import mediapicker.PickerIntents;
import mediapicker.PickerOptions;

public class ChromeClient extends WebChromeClient {
    private final Activity activity;
    private final ChromeCallbacks callbacks;

    private final WebPermissionController permissionHandler;

    /**
     * Callback of the open file chooser, or null when none is waiting.
     */
    private ValueCallback<Uri[]> fileCallback;
    private View customView;
    private CustomViewCallback customViewCallback;

    // 2001 is the request code shared by all file chooser launches
    private final FileChooser.FileChooserCallbacks chooserListener = new FileChooser.FileChooserCallbacks() {
        @Override
        public int accentColor() {
            return ContextCompat.getColor(activity, R.color.brand_primary);
        }

        @Override
        public void launchFileRequest(FileRequest request) {
            activity.startActivityForResult(FileIntents.createIntent(activity, request), 2001);
        }

        @Override
        public void launchPicker(PickerOptions opts) {
            Intent intent = PickerIntents.createIntent(activity, opts);
            activity.startActivityForResult(intent, 2001);
        }

        @Override
        public int maxCount() {
            // Always asks for the limit of the multiple-selection mode, whatever mode the page
            // requested.
            return FileChooser.selectionLimit(FileChooserParams.MODE_OPEN_MULTIPLE);
        }
    };
    private final WebPermissionController.Host permissionListener = new WebPermissionController.Host() {
        @Override
        public String getAllowText() {
            return activity.getString(R.string.allow);
        }

        @Override
        public String getDenyText() {
            return activity.getString(R.string.deny);
        }

        @Override
        public boolean isTrustedOrigin(Uri origin) {
            // Passes when the origin's host is the home URL's host or a subdomain of it.
            return UrlPolicy.isOwnHost(origin);
        }

        @Override
        public String formatOrigin(String origin) {
            return activity.getString(R.string.allow_location, origin);
        }
    };

    public ChromeClient(Activity activity, ChromeCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.permissionHandler = new WebPermissionController(activity, permissionListener);
    }

    /**
     * Must be called from the activity's result handler. It returns false for other request codes
     * or when no chooser is waiting, so the caller can handle those itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 2001 || fileCallback == null)
            return false;
        // The callback is answered once and then cleared, so a later result is not delivered
        // twice.
        fileCallback.onReceiveValue(FileChooser.parseResult(data));
        fileCallback = null;
        return true;
    }

    public boolean hasCustomView() {
        return customView != null;
    }

    public void markPermissionRequestInFlight() {
        permissionHandler.markRequestInFlight();
    }

    public void onPermissionsResult(int requestCode, int[] grantResults) {
        permissionHandler.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Clears the permission state the controller holds when the activity is destroyed.
     */
    public void onDestroy() {
        permissionHandler.resetPermissionState();
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        permissionHandler.cancelGeolocationAsync();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback listener) {
        permissionHandler.onShowGeolocationPrompt(origin, listener);
    }

    @Override
    public void onHideCustomView() {
        // A second hide call does nothing.
        if (customView == null)
            return;
        // The host removes the view before the WebView is told it is hidden.
        callbacks.hideCustomView();
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        permissionHandler.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        permissionHandler.onPermissionRequestCanceled(request);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        callbacks.onProgress(view, progress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time. A second request is refused by telling the
        // WebView that view is already hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        callbacks.showCustomView(view);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // An earlier chooser still waiting is answered with null, so it is not left open when a
        // new one replaces it.
        if (fileCallback != null)
            fileCallback.onReceiveValue(null);
        fileCallback = filePathCallback;
        try {
            FileChooser.launch(fileChooserParams, chooserListener);
            return true;
        } catch (Exception e) {
            // If the launch fails, the callback is answered with null and true is still returned,
            // since the request has been completed here.
            fileCallback = null;
            filePathCallback.onReceiveValue(null);
            return true;
        }
    }

    public interface ChromeCallbacks {
        void hideCustomView();

        void onProgress(WebView view, int progress);

        void showCustomView(View view);
    }
}
