package app.download;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.lanvozo.shared.webkit.download.DownloadStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The items DownloadStorage has saved. Both calls block: run them off the main thread. */
public final class DownloadFacade {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.MIME_TYPE};

    private DownloadFacade() {}

    /** The saved (not pending) items in the app's folder of each collection. */
    public static List<DownloadItem> listItems(Context context) {
        List<DownloadItem> items = new ArrayList<>();
        for (FileType kind : new FileType[]{FileType.IMAGE, FileType.VIDEO, FileType.FILE}) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                File dir = DownloadStorage.directory(context, kind);
                File[] files = dir == null ? null : dir.listFiles();
                if (files == null) continue;
                for (File file : files) {
                    if (!file.isFile() || DownloadStorage.isPending(file)) continue;
                    items.add(new DownloadItem(file.getName(), DownloadStorage.uriFor(context, file), dir.getName(),
                        file.length(), file.lastModified(), null));
                }
                continue;
            }
            Uri collection = DownloadStorage.collection(kind);
            String folder = DownloadStorage.relativePath(context, kind);
            try (Cursor c = context.getContentResolver().query(collection, COLUMNS,
                MediaStore.MediaColumns.RELATIVE_PATH + " = ? AND " + MediaStore.MediaColumns.IS_PENDING + " = 0",
                new String[]{folder}, null)) {
                while (c != null && c.moveToNext()) {
                    items.add(new DownloadItem(c.getString(1), ContentUris.withAppendedId(collection, c.getLong(0)),
                        folder.substring(0, folder.length() - 1), c.getLong(2), c.getLong(3) * 1000, c.getString(4)));
                }
            }
        }
        return items;
    }

    public static boolean deleteItem(Context context, DownloadItem item) {
        try {
            return context.getContentResolver().delete(item.uri, null, null) > 0;
        } catch (SecurityException e) {
            // An item the app no longer owns (e.g. from before a reinstall).
            return false;
        }
    }

    /** Whether the item can still be read: another app may have deleted it. */
    static boolean exists(Context context, DownloadItem item) {
        try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(item.uri, "r")) {
            return fd != null;
        } catch (IOException e) {
            return false;
        }
    }
}
