/*
 * Background half of a preview-frame load queued by ThumbnailLoader.displayFrame. It decodes the
 * item with ARGB_8888 preferred and stores a non-null result in the three-entry frame cache, never
 * on disk. It then posts a FrameApplyTask carrying the result, even a null one, so the main thread
 * can apply it or run onDone.
 */
package app.thumbnails;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.picker.MediaItem;
import uiutil.AppExecutors;

final class FrameLoadTask implements Runnable {
    private final ThumbnailLoader loader;
    final String key;
    final ImageView view;
    private final MediaItem item;
    private final int width;
    private final int height;
    final Runnable onDone;
    FrameLoadTask(ThumbnailLoader loader, String key, ImageView view, MediaItem item, int width, int height, Runnable onDone) {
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
        // Skips the decode entirely when the view was rebound to another key while this task
        // waited in the queue.
        if (!key.equals(view.getTag())) {
            return;
        }
        Bitmap bitmap = loader.decodeItem(item, width, height, true);
        if (bitmap != null) {
            loader.frameCache.put(key, bitmap);
        }
        AppExecutors.postToMain(new FrameApplyTask(this, bitmap));
    }
}
