/*
 * Background step for displayUri. Unlike the grid and frame tasks, it does not check the view tag
 * before working, so it always reads the disk cache or decodes. It raises the decode size to at
 * least 128, saves fresh decodes to disk, caches any bitmap in memory and posts a UriApplyTask.
 */
package app.thumbnails;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import uiutil.AppExecutors;

final class UriLoadTask implements Runnable {
    private final ThumbnailLoader loader;
    final String key;
    private final Uri uri;
    private final int width;
    private final int height;
    final ImageView view;
    UriLoadTask(ThumbnailLoader loader, String key, Uri uri, int width, int height, ImageView view) {
        this.loader = loader;
        this.key = key;
        this.uri = uri;
        this.width = width;
        this.height = height;
        this.view = view;
    }

    @Override
    public void run() {
        Bitmap bitmap = loader.loadFromDisk(key);
        if (bitmap == null) {
            bitmap = loader.decodeUri(uri, Math.max(128, width), Math.max(128, height), false, 1);
            if (bitmap != null) {
                loader.diskCache.saveBitmap(key, bitmap);
            }
        }
        if (bitmap != null) {
            loader.memoryCache.put(key, bitmap);
        }
        AppExecutors.postToMain(new UriApplyTask(this, bitmap));
    }
}
