package common;

import android.content.Context;

import java.io.File;

/** The app's cache folder, which also holds the WebView's cache. */
public final class CacheManager {
    private CacheManager() {}

    public static long size(Context context) {
        return sizeOf(context.getCacheDir());
    }

    /** Deletes everything in the cache folder before it returns, then runs done if given. */
    public static void clear(Context context, Runnable done) {
        File[] children = context.getCacheDir().listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (done != null) {
            done.run();
        }
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
