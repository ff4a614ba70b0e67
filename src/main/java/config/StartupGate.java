package config;

import android.app.Activity;

/**
 * What must be ready before the splash fetches the config. The application sets everything up in its
 * onCreate, before any screen, so the action runs at once on the main thread.
 */
public enum StartupGate {
    INSTANCE;

    public void runWhenReady(Activity activity, Runnable action) {
        activity.runOnUiThread(action);
    }
}
