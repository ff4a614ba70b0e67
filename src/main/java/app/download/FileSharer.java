package app.download;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.lanvozo.shared.webkit.R;

/** Sends a downloaded file to another app through the system chooser. */
public final class FileSharer {
    private FileSharer() {}

    /** False when the file is gone or nothing can take it. */
    public static boolean share(Activity activity, DownloadItem item) {
        if (!DownloadFacade.exists(activity, item)) {
            Toaster.postRes(activity, R.string.wk_download_file_missing);
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
            .setType(item.mimeType)
            .putExtra(Intent.EXTRA_STREAM, item.uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(Intent.createChooser(send,
                activity.getString(R.string.wk_download_share_chooser)));
            return true;
        } catch (ActivityNotFoundException e) {
            Toaster.postRes(activity, R.string.wk_download_share_failed);
            return false;
        }
    }
}
