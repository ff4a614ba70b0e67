/*
 * Decodes one thumbnail on a ThumbnailLoader worker thread and stores it in the shared cache under
 * its key. It then posts the bitmap to the main thread for the waiting view.
 */
package filepicker.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import data.FileItem;

class LoadTask implements Runnable {

    final ThumbnailLoader loader;
    final FileItem item;
    final int size;
    final String key;
    final ImageView view;

    LoadTask(ThumbnailLoader loader, FileItem item, int size,
             String key, ImageView view) {
        this.loader = loader;
        this.item = item;
        this.size = size;
        this.key = key;
        this.view = view;
    }

    @Override
    public void run() {
        Bitmap bitmap = loader.loadBitmap(item, size);
        // A failed decode ends the task without caching or posting.
        if (bitmap == null) return;
        loader.cache.put(key, bitmap);
        // Views may be touched only on the main thread. The posted runnable also drops the bitmap
        // if the view's tag no longer equals this key.
        loader.mainHandler.post(new PostBitmapRunnable(this, bitmap));
    }
}
