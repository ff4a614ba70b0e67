package app.webview;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles WebView geolocation and media permissions.
 */
public final class WebPermissionController {
    /**
     * Host supplies the trust policy and the dialog strings; isTrustedOrigin decides both media
     * grants and whether geolocation skips the confirmation dialog.
     */
    public interface Host {
        boolean isTrustedOrigin(Uri origin);
        String formatOrigin(String host);
        String getAllowText();
        String getDenyText();
    }

    /**
     * onRequestPermissionsResult uses REQ_LOCATION to tell a finished location request from a
     * media one.
     */
    private static final int REQ_LOCATION = 7302;
    private static final int REQ_MEDIA = 7301;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    private final Activity activity;
    private final Host host;

    /**
     * At most one media request and one geolocation callback are held; a newer one makes the older
     * one get answered with a denial.
     */
    private PermissionRequest pendingRequest;
    private GeolocationPermissions.Callback pendingCallback;
    private String pendingOrigin;

    private AlertDialog dialog;
    /**
     * Only one system permission dialog is started at a time; requests arriving meanwhile wait in
     * the pending fields until its result arrives.
     */
    private boolean requestInFlight;

    public WebPermissionController(Activity activity, Host host) {
        this.activity = activity;
        this.host = host;
    }

    /** Handles a WebView permission request on the UI thread. */
    public void onPermissionRequest(PermissionRequest request) {
        activity.runOnUiThread(() -> handlePermissionRequest(request));
    }

    /** Releases a pending media request that WebView cancelled. */
    public void onPermissionRequestCanceled(PermissionRequest request) {
        activity.runOnUiThread(() -> {
            if (pendingRequest == request) {
                pendingRequest = null;
            }
        });
    }

    /** Handles a WebView geolocation request on the UI thread. */
    public void onShowGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        activity.runOnUiThread(() -> requestGeolocation(origin, callback));
    }

    /** Handles the Android permission dialog result for both media and location requests. */
    public void onRequestPermissionsResult(int code, int[] results) {
        // An empty result array (an interrupted dialog) still settles the pending work with what
        // Android grants now.
        requestInFlight = false;
        // A media request that arrived while another dialog was open is settled here with whatever
        // Android grants now, without its own system prompt.
        PermissionRequest pending = pendingRequest;
        pendingRequest = null;
        if (pending != null) {
            grantResources(pending);
        }

        GeolocationPermissions.Callback callback = pendingCallback;
        if (callback == null) {
            return;
        }
        // Location may already be held after a media result, so the queued geolocation request is
        // resolved without asking.
        if (hasLocationPermission()) {
            resolveGeolocation();
            return;
        }
        // A location result still lacking permission means the callback is denied; after a media
        // result, location is asked for next.
        if (code == REQ_LOCATION) {
            finishGeolocation(false);
            return;
        }
        requestInFlight = true;
        ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQ_LOCATION);
    }

    /** Clears any pending permission state tied to the current Activity instance. */
    public void resetPermissionState() {
        // Pending work is answered with a denial so WebView is not left waiting on this Activity.
        requestInFlight = false;
        if (pendingRequest != null) {
            denyRequest(pendingRequest);
            pendingRequest = null;
        }
        finishGeolocation(false);
    }

    /** Marks a system permission request as already in flight. */
    public void markRequestInFlight() {
        requestInFlight = true;
    }

    /** Cancels an active geolocation prompt on the UI thread. */
    public void cancelGeolocationAsync() {
        activity.runOnUiThread(this::cancelGeolocation);
    }

    /** Cancels any geolocation prompt for the current page. */
    private void cancelGeolocation() {
        finishGeolocation(false);
    }

    /** Stores the geolocation request and asks Android for location access when it is missing. */
    private void requestGeolocation(String origin, GeolocationPermissions.Callback callback) {
        // An empty origin is answered at once, since the dialog path returns early without one.
        if (activity.isFinishing() || activity.isDestroyed() || TextUtils.isEmpty(origin)) {
            callback.invoke(origin, false, false);
            return;
        }
        // The earlier callback is denied before it is replaced, so each callback is answered once.
        if (pendingCallback != null) {
            finishGeolocation(false);
        }
        pendingOrigin = origin;
        pendingCallback = callback;
        if (!hasLocationPermission()) {
            // The callback stays pending; onRequestPermissionsResult asks for location when the
            // open dialog finishes.
            if (requestInFlight) {
                return;
            }
            requestInFlight = true;
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQ_LOCATION);
            return;
        }
        resolveGeolocation();
    }

    /** Applies trusted-origin policy to a WebView resource request. */
    private void handlePermissionRequest(PermissionRequest request) {
        // Untrusted origins are denied without any Android permission prompt.
        if (activity.isFinishing() || activity.isDestroyed() || !host.isTrustedOrigin(request.getOrigin())) {
            denyRequest(request);
            return;
        }
        List<String> missing = getMissingPermissions(request.getResources());
        if (missing.isEmpty()) {
            grantResources(request);
            return;
        }
        if (pendingRequest != null && pendingRequest != request) {
            denyRequest(pendingRequest);
        }
        pendingRequest = request;
        // The open dialog's result will settle this request with whatever permissions are granted
        // then.
        if (requestInFlight) {
            return;
        }
        requestInFlight = true;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQ_MEDIA);
    }

    /** Computes Android permission prerequisites for requested WebView media resources. */
    private List<String> getMissingPermissions(String[] resources) {
        List<String> missing = new ArrayList<>();
        if (resources == null) {
            return missing;
        }
        for (String resource : resources) {
            // Each Android permission is listed once; resources {audio, audio, video} with neither
            // permission give [RECORD_AUDIO, CAMERA]. Other resource types add nothing.
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                    && !hasPermission(Manifest.permission.RECORD_AUDIO)
                    && !missing.contains(Manifest.permission.RECORD_AUDIO)) {
                missing.add(Manifest.permission.RECORD_AUDIO);
                continue;
            }
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)
                    && !hasPermission(Manifest.permission.CAMERA)
                    && !missing.contains(Manifest.permission.CAMERA)) {
                missing.add(Manifest.permission.CAMERA);
            }
        }
        return missing;
    }

    /** Grants only resources that Android already authorized for this app. */
    private void grantResources(PermissionRequest request) {
        // Only audio and video capture can be granted; with neither held the request is denied. An
        // IllegalStateException from grant or deny is ignored.
        List<String> granted = getGrantedResources(request.getResources());
        try {
            if (granted.isEmpty()) {
                request.deny();
            } else {
                request.grant(granted.toArray(new String[0]));
            }
        } catch (IllegalStateException ignored) {
        }
    }

    /** Filters WebView resources to permissions currently available through Android. */
    private List<String> getGrantedResources(String[] resources) {
        List<String> granted = new ArrayList<>();
        if (resources == null) {
            return granted;
        }
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                    && hasPermission(Manifest.permission.RECORD_AUDIO)) {
                granted.add(resource);
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)
                    && hasPermission(Manifest.permission.CAMERA)) {
                granted.add(resource);
            }
        }
        return granted;
    }

    /** Denies a request, ignoring an IllegalStateException. */
    private void denyRequest(PermissionRequest request) {
        try {
            request.deny();
        } catch (IllegalStateException ignored) {
        }
    }

    /** Grants trusted origins directly, otherwise shows a location prompt. */
    private void resolveGeolocation() {
        // Trusted origins receive location without a confirmation dialog.
        Uri origin = Uri.parse(pendingOrigin);
        if (host.isTrustedOrigin(origin)) {
            finishGeolocation(true);
            return;
        }
        showGeolocationPrompt();
    }

    /** Displays one origin-bound geolocation confirmation dialog at a time. */
    private void showGeolocationPrompt() {
        if (pendingCallback == null || TextUtils.isEmpty(pendingOrigin)) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            finishGeolocation(false);
            return;
        }
        // Any earlier dialog is dismissed, so at most one is showing.
        dismissDialog();
        dialog = new AlertDialog.Builder(activity)
                .setMessage(host.formatOrigin(extractHost(pendingOrigin)))
                .setPositiveButton(host.getAllowText(), this::onAllowClicked)
                .setNegativeButton(host.getDenyText(), this::onDenyClicked)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /** Returns a compact host name while keeping invalid origin strings displayable. */
    private String extractHost(String origin) {
        try {
            String host = Uri.parse(origin).getHost();
            // A string without a host, or one that fails to parse, is shown as given.
            return TextUtils.isEmpty(host) ? origin : host;
        } catch (Exception ignored) {
            return origin;
        }
    }

    /** Confirms the pending geolocation request. */
    private void onAllowClicked(DialogInterface dialogInterface, int which) {
        finishGeolocation(true);
    }

    /** Rejects the pending geolocation request. */
    private void onDenyClicked(DialogInterface dialogInterface, int which) {
        finishGeolocation(false);
    }

    /** Completes or rejects the current geolocation callback exactly once. */
    private void finishGeolocation(boolean allow) {
        // The pending fields are cleared before invoking, so a reentrant call finds nothing and
        // the callback is answered at most once.
        dismissDialog();
        GeolocationPermissions.Callback callback = pendingCallback;
        String origin = pendingOrigin;
        pendingCallback = null;
        pendingOrigin = null;
        if (callback == null) {
            return;
        }
        // Tapping Allow grants nothing unless Android location permission is held; the same value
        // is passed for allow and retain.
        boolean allowed = allow && hasLocationPermission();
        try {
            callback.invoke(origin, allowed, allowed);
        } catch (RuntimeException ignored) {
        }
    }

    /** Dismisses and clears the active dialog. */
    private void dismissDialog() {
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Checks whether this process holds fine or coarse location access. */
    private boolean hasLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Checks a single Android runtime permission. */
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
}
