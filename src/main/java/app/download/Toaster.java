package app.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Lets the download code, which knows no screen, show messages and open the download list
 * through a hook that the application sets.
 */
public final class Toaster {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile ToastHook delegate;

    public interface ToastHook {
        void showMessage(Context context, String message);

        Intent getLaunchIntent(Context context);
    }

    private Toaster() {}

    public static void setDelegate(ToastHook hook) {
        delegate = hook;
    }

    /** Callable from any thread; the hook runs on the main thread. */
    public static void post(Context context, String message) {
        ToastHook hook = delegate;
        if (hook != null && message != null) {
            MAIN.post(() -> hook.showMessage(context, message));
        }
    }

    public static void postRes(Context context, int resId) {
        post(context, context.getString(resId));
    }

    /** The screen that lists downloads, or null without a hook. */
    public static Intent getLaunchIntent(Context context) {
        ToastHook hook = delegate;
        return hook != null ? hook.getLaunchIntent(context) : null;
    }
}
