package page;

import android.view.View;
import android.widget.ProgressBar;

/**
 * The top load-progress bar. A load shows it at a low value, its progress never moves backwards,
 * and it fills and hides on finish; a reset hides it at once.
 */
public final class ProgressController {
    private static final int START_PROGRESS = 10;
    private static final int COMMIT_PROGRESS = 70;
    private static final long HIDE_DELAY_MS = 200L;

    private final ProgressBar bar;
    private final Runnable hideTask = this::hide;

    public ProgressController(ProgressBar bar) {
        this.bar = bar;
    }

    public void start() {
        bar.removeCallbacks(hideTask);
        bar.setProgress(START_PROGRESS);
        bar.setVisibility(View.VISIBLE);
    }

    /** The page's first content is visible. */
    public void commit() {
        setProgress(COMMIT_PROGRESS);
    }

    public void setProgress(int percent) {
        if (bar.getVisibility() != View.VISIBLE || percent <= bar.getProgress()) {
            return;
        }
        bar.setProgress(Math.min(100, percent));
    }

    public void finish() {
        bar.setProgress(100);
        bar.removeCallbacks(hideTask);
        bar.postDelayed(hideTask, HIDE_DELAY_MS);
    }

    public void reset() {
        hide();
    }

    public void release() {
        bar.removeCallbacks(hideTask);
    }

    private void hide() {
        bar.removeCallbacks(hideTask);
        bar.setVisibility(View.GONE);
        bar.setProgress(0);
    }
}
