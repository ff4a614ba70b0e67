/*
 * Posted to the main thread by FrameLoadTask. It applies the decoded frame only while the view's
 * tag still equals the task key, and runs onDone only when no usable bitmap exists.
 */
package app.thumbnails;

import android.graphics.Bitmap;

final class FrameApplyTask implements Runnable {
    final FrameLoadTask task;
    final Bitmap bitmap;
    FrameApplyTask(FrameLoadTask task, Bitmap bitmap) {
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
