package app.download;

import android.content.Context;

import com.lanvozo.shared.webkit.download.DownloadStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The files DownloadStorage has saved. Both calls block: run them off the main thread. */
public final class DownloadFacade {
    private DownloadFacade() {}

    public static List<DownloadItem> listItems(Context context) {
        List<DownloadItem> items = new ArrayList<>();
        for (File dir : DownloadStorage.directories(context)) {
            File[] files = dir.listFiles();
            if (files == null) continue;
            for (File file : files) {
                if (file.isFile() && !DownloadStorage.isPending(file)) items.add(new DownloadItem(file));
            }
        }
        return items;
    }

    public static boolean deleteItem(Context context, DownloadItem item) {
        return item.file.delete();
    }
}
