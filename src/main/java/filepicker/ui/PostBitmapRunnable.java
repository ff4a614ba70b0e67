package filepicker.ui;

import android.graphics.Bitmap;

/**
 * Runs on the main thread and applies the bitmap only if the view's tag still matches.
 */
class PostBitmapRunnable implements Runnable {

    final LoadTask task;
    final Bitmap bitmap;

    PostBitmapRunnable(LoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // skip if the view has been rebound to another item meanwhile
        if (task.key.equals(task.view.getTag())) {
            task.view.setImageBitmap(bitmap);
        }
    }
}
