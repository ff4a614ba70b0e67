/*
 * Hands out thread pools and runs work on the main thread. Each factory call builds a fresh
 * executor that its caller owns and shuts down; main-thread work goes through one shared Handler
 * bound to the main looper.
 */
package uiutil;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Executors and main-thread posting. Each factory call returns a new executor, because every
 * owner shuts its own down.
 */
public final class AppExecutors {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AppExecutors() {}

    public static ExecutorService background() {
        return Executors.newFixedThreadPool(3);
    }

    public static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor();
    }

    public static void postToMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is queued and runs later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
