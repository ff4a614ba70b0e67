/*
 * Posted to the main thread by GridLoadTask. It sets the thumbnail only while the view's tag still
 * equals the task key, and runs onDone only when the bitmap is null or recycled.
 */
package app.thumbnails;

import android.graphics.Bitmap;

final class GridApplyTask implements Runnable {
    final GridLoadTask task;
    final Bitmap bitmap;
    GridApplyTask(GridLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (!task.key.equals(task.view.getTag())) {
            return;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            task.view.setImageBitmap(bitmap);
        } else if (task.onDone != null) {
            task.onDone.run();
        }
    }
}
