/*
 * Background half of a grid thumbnail load queued by ThumbnailLoader.displayItem. It returns early
 * if the view was rebound, then tries the disk cache and falls back to decodeItem in RGB_565. Only
 * a fresh decode is written to disk. Any bitmap goes into the shared memory cache before a
 * GridApplyTask is posted to the main thread.
 */
package app.thumbnails;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.picker.MediaItem;
import uiutil.AppExecutors;

final class GridLoadTask implements Runnable {
    private final ThumbnailLoader loader;
    final String key;
    final ImageView view;
    private final MediaItem item;
    private final int width;
    private final int height;
    final Runnable onDone;
    GridLoadTask(ThumbnailLoader loader, String key, ImageView view, MediaItem item, int width, int height, Runnable onDone) {
        this.loader = loader;
        this.key = key;
        this.view = view;
        this.item = item;
        this.width = width;
        this.height = height;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        if (!key.equals(view.getTag())) {
            return;
        }
        Bitmap bitmap = loader.loadFromDisk(key);
        if (bitmap == null) {
            bitmap = loader.decodeItem(item, width, height, false);
            if (bitmap != null) {
                // A disk hit is not rewritten, so only the first successful decode per key
                // produces a file.
                loader.diskCache.saveBitmap(key, bitmap);
            }
        }
        if (bitmap != null) {
            loader.memoryCache.put(key, bitmap);
        }
        AppExecutors.postToMain(new GridApplyTask(this, bitmap));
    }
}
