package app.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.lanvozo.shared.webkit.R;
import com.lanvozo.shared.webkit.download.DownloadService;

/** Hands a page's download to DownloadService, with the page's agent, cookies and address. */
public final class DownloadStarter {
    private DownloadStarter() {}

    /** On the main thread; source may be null. */
    public static void start(Activity activity, WebView source, String url,
                             String contentDisposition, String mimeType) {
        DownloadRequest request = new DownloadRequest();
        request.url = url;
        request.contentDisposition = contentDisposition;
        request.mimeType = mimeType;
        if (source != null) {
            request.userAgent = source.getSettings().getUserAgentString();
            request.referer = source.getUrl();
        }
        try {
            request.cookies = CookieManager.getInstance().getCookie(url);
        } catch (RuntimeException ignored) {
            // Without a WebView provider there are no cookies to send.
        }
        if (DownloadService.areNotificationsEnabled(activity)) {
            enqueue(activity, request);
            return;
        }
        // Without notifications the download runs unseen: say so, and offer the settings.
        new AlertDialog.Builder(activity)
            .setTitle(R.string.wk_download_notify_title)
            .setMessage(R.string.wk_download_notify_message)
            .setPositiveButton(R.string.wk_download_notify_enable, (dialog, which) -> {
                openNotificationSettings(activity);
                enqueue(activity, request);
            })
            .setNegativeButton(R.string.wk_download_continue, (dialog, which) -> enqueue(activity, request))
            .show();
    }

    /** When the service cannot start, the browser gets the download instead. */
    private static void enqueue(Activity activity, DownloadRequest request) {
        if (DownloadService.enqueue(activity, request)) return;
        boolean opened = BrowserLauncher.openUrl(activity, request.url);
        Toaster.postRes(activity, opened
            ? R.string.wk_download_browser_opened
            : R.string.wk_download_browser_unavailable);
    }

    private static void openNotificationSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName()));
        } catch (ActivityNotFoundException ignored) {
            // The download goes on without the settings screen.
        }
    }
}
