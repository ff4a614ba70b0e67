package app.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.lanvozo.shared.webkit.R;

/** Opens a downloaded file in an app that views its type. */
public final class FileOpener {
    private FileOpener() {}

    /** False when the file is gone or no app opens it. */
    public static boolean open(Activity activity, DownloadItem item) {
        if (!DownloadFacade.exists(activity, item)) {
            Toaster.postRes(activity, R.string.wk_download_file_missing);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
            .setDataAndType(item.uri, item.mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toaster.postRes(activity, R.string.wk_download_open_failed);
            return false;
        }
    }
}
