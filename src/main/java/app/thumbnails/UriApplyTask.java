/*
 * Main-thread step for URI loads that sets the bitmap only when the view still carries the task
 * key and the bitmap is usable, with no fallback callback.
 */
package app.thumbnails;

import android.graphics.Bitmap;

final class UriApplyTask implements Runnable {
    final UriLoadTask task;
    final Bitmap bitmap;
    UriApplyTask(UriLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (task.key.equals(task.view.getTag()) && bitmap != null && !bitmap.isRecycled()) {
            task.view.setImageBitmap(bitmap);
        }
    }
}
