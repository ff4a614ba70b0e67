package com.lanvozo.shared.webkit.download;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载生命周期事件总线，事件在主线程分发给监听者。
 */
public final class DownloadEventBus {

    /**
     * Copy-on-write lets dispatch iterate while listeners subscribe or unsubscribe, including from
     * inside callbacks.
     */
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** 最近一次事件；尚未送达任何监听者时，新订阅者会收到回放。 */
    private static volatile DownloadEvent lastEvent;
    /** 最近一次事件是否已送达监听者。 */
    private static volatile boolean delivered;
    /** The last event each listener got (main thread only), so a returning one catches up. */
    private static final Map<DownloadListener, DownloadEvent> received = new WeakHashMap<>();

    /**
     * 记录最近事件，并在主线程分发给所有监听者。
     */
    public static void publish(DownloadEvent event) {
        if (event == null) return;
        // Callable from any thread. Each new event resets delivered, and delivery happens later on
        // the main thread.
        lastEvent = event;
        delivered = false;
        handler.post(() -> dispatch(event));
    }

    public static void subscribe(DownloadListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        DownloadEvent latest = lastEvent;
        // A returning listener gets the latest event if it missed it; a new one only if no
        // listener has received it yet, such as one published while nobody was subscribed.
        DownloadEvent had = received.get(listener);
        if (latest != null && (had == null ? !delivered : had != latest)) {
            handler.post(() -> deliverTo(listener, latest));
        }
    }

    public static void unsubscribe(DownloadListener listener) {
        listeners.remove(listener);
    }

    private static void dispatch(DownloadEvent event) {
        List<DownloadListener> snapshot = listeners;
        if (!snapshot.isEmpty()) {
            // Marked delivered only when at least one listener exists. Otherwise the event stays
            // available for replay.
            delivered = true;
        }
        for (DownloadListener listener : snapshot) {
            received.put(listener, event);
            listener.onEvent(event);
        }
    }

    private static void deliverTo(DownloadListener listener, DownloadEvent event) {
        // Rechecked on the main thread. If dispatch already delivered the event to this listener,
        // it is skipped, which prevents double delivery when it joined before dispatch ran; so is
        // a listener that unsubscribed meanwhile.
        if (!listeners.contains(listener) || received.get(listener) == event) return;
        delivered = true;
        received.put(listener, event);
        listener.onEvent(event);
    }

    public interface DownloadListener {
        void onEvent(DownloadEvent event);
    }

    /** 事件类型：0=进度 1=完成 2=失败 3=取消 */
    public static final class DownloadEvent {
        public final int type;
        public final int taskId;
        public final String name;
        public final String detail;
        public final String url;
        public final long downloaded;
        public final long total;

        private DownloadEvent(int type, int taskId, String name, long downloaded,
                              long total, String detail, String url) {
            this.type = type;
            this.taskId = taskId;
            this.name = name;
            this.downloaded = downloaded;
            this.total = total;
            this.detail = detail;
            this.url = url;
        }

        public static DownloadEvent progress(int taskId, String name, long downloaded, long total) {
            return new DownloadEvent(0, taskId, name, downloaded, total, null, null);
        }

        public static DownloadEvent completed(int taskId, String name, String detail) {
            return new DownloadEvent(1, taskId, name, 0, 0, detail, null);
        }

        public static DownloadEvent failed(int taskId, String name, String detail, String url) {
            return new DownloadEvent(2, taskId, name, 0, 0, detail, url);
        }

        public static DownloadEvent cancelled(int taskId, String name) {
            return new DownloadEvent(3, taskId, name, 0, 0, null, null);
        }
    }
}
