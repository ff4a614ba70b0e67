/*
 * Supplies one process-wide Editable.Factory. Its editables are built by SpannableBuilder around
 * the DynamicLayout$ChangeWatcher class when reflection can load that class, and by the default
 * factory otherwise.
 */
package app.emoji.widget;

import android.annotation.SuppressLint;
import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

final class EmojiEditableFactory extends Editable.Factory {
    private static final Object lock = new Object();
    /**
     * Double-checked locking: the volatile read skips the lock once the instance is set, and the
     * second check inside the lock stops two threads from each building one.
     */
    private static volatile Editable.Factory instance;
    private static Class<?> changeWatcherClass;

    @SuppressLint("PrivateApi")
    private EmojiEditableFactory() {
        try {
            // The false argument loads the class without running its static initializer.
            changeWatcherClass = Class.forName(
                    "android.text.DynamicLayout$ChangeWatcher",
                    false,
                    EmojiEditableFactory.class.getClassLoader()
            );
        } catch (Throwable ignored) {
            // the watcher class is unavailable; newEditable falls back to the default factory
        }
    }

    public static Editable.Factory getInstance() {
        if (instance == null) {
            synchronized(lock) {
                if (instance == null) {
                    instance = new EmojiEditableFactory();
                }
            }
        }

        return instance;
    }

    public final Editable newEditable(CharSequence source) {
        return changeWatcherClass != null ? SpannableBuilder.create(changeWatcherClass, source) : super.newEditable(source);
    }
}
