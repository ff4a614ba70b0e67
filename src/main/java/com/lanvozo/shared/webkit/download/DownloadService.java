/*
 * Runs downloads in an Android foreground service. The static enqueue and cancel methods send
 * intents, onStartCommand turns each enqueue intent into a numbered DownloadTask and queues it,
 * and one worker thread drains the queue a task at a time. The queue, the running task, the
 * draining flag and the executor are shared between the main thread and the worker under lock.
 * Each task's finished flag, guarded by its monitor, lets fail and onDestroy skip a task whose
 * outcome is already settled. Progress, completion, failure and cancellation go to
 * DownloadEventBus and to notifications, and once the queue is idle a delayed check leaves the
 * foreground and stops the service.
 */
package com.lanvozo.shared.webkit.download;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.download.ApkInstaller;
import app.download.BrowserLauncher;
import app.download.DownloadRequest;
import app.download.FileNames;
import app.download.FileType;
import app.download.SizeFormatter;
import app.download.Toaster;

import com.lanvozo.shared.webkit.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台下载：Foreground Service + partial WakeLock。
 *
 * <p>下载在工作线程执行，生命周期事件由 {@link DownloadEventBus} 分发。
 */
public final class DownloadService extends Service {

    /**
     * onStartCommand only tests for the cancel action; any other intent with a parsable request is
     * treated as an enqueue.
     */
    public static final String ACTION_CANCEL = "com.lanvozo.shared.webkit.action.DOWNLOAD_CANCEL";
    public static final String ACTION_ENQUEUE = "com.lanvozo.shared.webkit.action.DOWNLOAD_ENQUEUE";
    public static final String CHANNEL_ID = "wk_downloads";
    /**
     * All tasks share this one ongoing progress notification, while finished and failed notices
     * use NOTIFICATION_BASE plus the task id (task 3 gives 8707), so each task keeps its own.
     */
    private static final int FOREGROUND_ID = 8448;
    private static final int NOTIFICATION_BASE = 8704;
    private static final String EXTRA_TASK_ID = "download_task_id";
    /**
     * Static, so ids keep rising across service instances in the same process; they start at 1,
     * and -1 is the 'no task' value in the cancel paths.
     */
    private static final AtomicInteger NEXT_TASK_ID = new AtomicInteger(1);
    /** 进度节流间隔（毫秒）。 */
    private static final long PROGRESS_INTERVAL_MS = 400;
    /** 队列空闲后延迟停服。 */
    private static final long STOP_DELAY_MS = 800;

    /**
     * 7,200,000 ms is two hours; acquiring with a timeout lets the wake lock lapse even if it is
     * never released.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 7200000L;

    /**
     * Guards queue, current, draining and executor, which both the main thread and the worker
     * touch.
     */
    private final Object lock = new Object();
    private final ArrayDeque<DownloadTask> queue = new ArrayDeque<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can find and drop a stop that is already
     * pending.
     */
    private final Runnable stopRunnable = this::maybeStop;
    private DownloadTask current;
    /**
     * True from the moment a drain loop is submitted until that loop finds the queue empty, so
     * ensureWorker never submits a second loop.
     */
    private boolean draining;
    /**
     * Volatile because it is written on the main thread and read by the worker in
     * updateProgressNotification.
     */
    private volatile boolean foreground;
    private ExecutorService executor;
    private PowerManager.WakeLock wakeLock;
    private NotificationManager notificationManager;

    /**
     * 入队一个下载任务。返回 true 表示服务已启动，false 表示启动失败。
     */
    public static boolean enqueue(Context context, DownloadRequest request) {
        if (context == null || request == null) return false;
        Intent intent = new Intent(context, DownloadService.class).setAction(ACTION_ENQUEUE);
        request.applyTo(intent);
        try {
            // startForegroundService returns the started component or null; any exception from the
            // start call is also reported as false.
            return context.startForegroundService(intent) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /** 取消指定任务；运行中或排队中均可。 */
    public static void cancel(Context context, int taskId) {
        // -1 is also the default used when reading the extra back, so it can never name a real
        // task.
        if (context == null || taskId == -1) return;
        Intent intent = new Intent(context, DownloadService.class)
            .setAction(ACTION_CANCEL)
            .putExtra(EXTRA_TASK_ID, taskId);
        try {
            context.startService(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any task is queued, so the downloader and the notification channel exist
        // before the first notification or transfer.
        HttpDownloader.init(getApplicationContext());
        ensureChannel(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        String action = intent.getAction();
        // The stop that follows only takes effect if nothing is running, queued or draining by the
        // time it fires.
        if (ACTION_CANCEL.equals(action)) {
            cancelTask(intent.getIntExtra(EXTRA_TASK_ID, -1));
            scheduleStop();
            return START_NOT_STICKY;
        }
        DownloadRequest request = DownloadRequest.fromIntent(intent);
        if (request == null) {
            scheduleStop();
            return START_NOT_STICKY;
        }
        // A new id is taken per request; removing a pending stop keeps an earlier idle check from
        // stopping the service behind the new task.
        DownloadTask task = new DownloadTask(NEXT_TASK_ID.getAndIncrement(), request);
        main.removeCallbacks(stopRunnable);
        // The placeholder is shown only when no task is running. If the service cannot enter the
        // foreground, the task fails without being queued; the failed event still carries the
        // request url.
        if (!enterForeground(task)) {
            fail(task, getString(R.string.wk_download_browser_unavailable), false);
            scheduleStop();
            return START_NOT_STICKY;
        }
        boolean noNotify = !areNotificationsEnabled(this);
        int startedRes = noNotify
            ? R.string.wk_download_started_no_notification
            : R.string.wk_download_started;
        Toaster.post(this, getString(startedRes));

        boolean startProgress;
        // Decided under the same lock as the add, so only a request that arrives when nothing is
        // running or queued publishes an immediate progress event (no name yet, total -1 for
        // unknown); tasks waiting behind others are first announced in prepare.
        synchronized (lock) {
            startProgress = current == null && queue.isEmpty();
            if (startProgress) {
                DownloadEventBus.publish(DownloadEventBus.DownloadEvent.progress(
                    task.id, null, 0, -1));
            }
            queue.add(task);
        }
        ensureWorker();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Runs on the main thread while the worker may still be inside runTask, so everything
        // shared is swapped out under lock first and handled afterwards.
        main.removeCallbacks(stopRunnable);
        releaseWakeLock();
        List<DownloadTask> cancellable = new ArrayList<>();
        DownloadTask running;
        ExecutorService workerToStop;
        synchronized (lock) {
            running = current;
            cancellable.addAll(queue);
            queue.clear();
            current = null;
            draining = false;
            workerToStop = executor;
            executor = null;
        }
        if (running != null) {
            // The flag is the same AtomicBoolean handed to the downloader, so setting it signals
            // the transfer to stop.
            running.cancelled.set(true);
            // Holding the monitor means this cannot interleave with the worker's commit block or
            // with fail; if the task is already finished nothing more is reported.
            synchronized (running.monitor) {
                if (!running.finished) {
                    DownloadStorage.release(this, running.storage);
                    DownloadEventBus.publish(DownloadEventBus.DownloadEvent.cancelled(
                        running.id, running.fileName));
                    // fail() then returns at once, so the worker neither releases nor reports
                    // it again.
                    running.finished = true;
                }
            }
        }
        // Queued tasks are flagged and released but get no cancelled event.
        for (DownloadTask task : cancellable) {
            task.cancelled.set(true);
            DownloadStorage.release(this, task.storage);
        }
        // shutdownNow interrupts the worker thread if it is still running.
        if (workerToStop != null) workerToStop.shutdownNow();
        if (foreground) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            foreground = false;
        }
        super.onDestroy();
    }

    /**
     * The executor is created lazily and kept across drain loops until onDestroy clears it;
     * checking and setting draining under the lock keeps exactly one loop submitted at a time.
     */
    private void ensureWorker() {
        synchronized (lock) {
            if (draining) return;
            draining = true;
            if (executor == null) executor = Executors.newSingleThreadExecutor();
            executor.execute(this::drain);
        }
    }

    /**
     * Each pass polls under the lock and records the task as current. When the queue is empty,
     * draining is cleared inside that same lock, so a request queued just afterwards sees draining
     * false and starts a new loop; no task is left without a worker.
     */
    private void drain() {
        while (true) {
            DownloadTask task;
            synchronized (lock) {
                task = queue.poll();
                current = task;
                if (task == null) {
                    draining = false;
                    break;
                }
            }
            // Runs outside the lock so enqueue and cancel on the main thread are not blocked for
            // the length of a transfer.
            runTask(task);
            synchronized (lock) {
                current = null;
            }
        }
        // Posted from the worker; maybeStop then runs on the main thread 800 ms later.
        scheduleStop();
    }

    private void scheduleStop() {
        // Removing first means each call restarts the 800 ms delay instead of stacking several
        // stops.
        main.removeCallbacks(stopRunnable);
        main.postDelayed(stopRunnable, STOP_DELAY_MS);
    }

    /**
     * Shows the running task's state if there is one, otherwise the new task's, which at this
     * point has 0 bytes and total -1 and so renders as an indeterminate 'preparing' notification.
     */
    private boolean enterForeground(DownloadTask placeholder) {
        DownloadTask showTask;
        synchronized (lock) {
            showTask = current;
        }
        if (showTask == null) showTask = placeholder;
        try {
            startForeground(FOREGROUND_ID,
                buildProgress(showTask, showTask.downloadedBytes, showTask.totalBytes));
            foreground = true;
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private void maybeStop() {
        synchronized (lock) {
            // Rechecked under the lock because work may have been queued while the delayed stop
            // was waiting.
            if (current != null || !queue.isEmpty() || draining) {
                return;
            }
        }
        if (foreground) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            foreground = false;
        }
        stopSelf();
    }

    private void runTask(DownloadTask task) {
        // A task cancelled before it started is reported as cancelled without allocating storage.
        if (task.cancelled.get()) {
            fail(task, getString(R.string.wk_download_cancelled), true);
            return;
        }
        // The wake lock is held through name resolution, allocation and the transfer, and the
        // finally block releases it on every exit path.
        acquireWakeLock();
        try {
            prepare(task);
            updateProgressNotification(task, 0, -1);
            try (OutputStream output = DownloadStorage.openOutput(this, task.storage)) {
                DownloadRequest req = task.request;
                HttpDownloader.DownloadResult result = HttpDownloader.download(
                    req.url,
                    output,
                    req.userAgent,
                    req.cookies,
                    req.referer,
                    (downloaded, total) -> onProgress(task, downloaded, total),
                    task.cancelled
                );
                // Validated inside the try block, and the output stream is closed before the APK
                // header check below reads the same file back.
                validate(task, result);
            }
            if (task.kind == FileType.APK && !hasApkMagic(task.storage.uri)) {
                throw new TaskException(R.string.wk_download_failed_content);
            }
            // Commit and the finished flag are set under the monitor, so onDestroy cannot release
            // the storage between them.
            synchronized (task.monitor) {
                if (!DownloadStorage.commit(this, task.storage)) {
                    throw new TaskException(R.string.wk_download_failed);
                }
                task.finished = true;
            }
        } catch (TaskException e) {
            // TaskException carries its own message; IOExceptions are classified further; anything
            // else becomes the generic failure.
            fail(task, getString(e.messageRes), false);
            return;
        } catch (IOException e) {
            handleIoFailure(task, e);
            return;
        } catch (Exception ignored) {
            fail(task, getString(R.string.wk_download_failed), false);
            return;
        } finally {
            releaseWakeLock();
        }
        // Called outside the try block, so a problem while reporting success is never turned into
        // a failure.
        onSuccess(task);
    }

    /**
     * Resolves a name, cleans it up (falling back to "download_" plus the current time in
     * milliseconds when sanitizing yields null), shortens it and adds an extension for the MIME
     * type. HLS streams are rejected here, APKs are stored with the package-archive type, and a
     * null allocation is reported as lack of space.
     */
    private void prepare(DownloadTask task) throws TaskException {
        String name = resolveName(task);
        String mime = FileNames.resolveMimeType(task.request.mimeType, name);
        String fname = ContentDispositionParser.sanitizeFileName(name);
        if (fname == null) fname = "download_" + System.currentTimeMillis();
        fname = ContentDispositionParser.truncateFileName(fname);
        fname = FileNames.appendExtension(fname, mime);
        if (FileNames.isHlsStream(task.request.url, mime, fname)) {
            throw new TaskException(R.string.wk_download_unsupported_hls);
        }
        FileType kind = FileType.classify(mime, fname);
        String storeMime = kind == FileType.APK
            ? "application/vnd.android.package-archive"
            : mime;
        DownloadStorage.StorageTarget target =
            DownloadStorage.allocate(this, kind, fname, storeMime);
        if (target == null) throw new TaskException(R.string.wk_download_failed_space);
        // The task takes its name, type and kind from the allocated target, which may differ from
        // fname; setting downloading switches the notification subtext from preparing to
        // downloading.
        task.storage = target;
        task.title = target.name;
        task.fileName = target.name;
        task.mimeType = target.mimeType;
        task.kind = target.kind;
        task.downloading = true;
        DownloadEventBus.publish(DownloadEventBus.DownloadEvent.progress(
            task.id, target.name, 0, -1));
    }

    /**
     * Tries the Content-Disposition header, then a file name in the url query, then a guess from
     * url, header and MIME type. A guess that fits the MIME type is used; otherwise the name is
     * probed with the request's url, user agent, cookies and referer, and the guess is kept if the
     * probe returns null.
     */
    private String resolveName(DownloadTask task) {
        DownloadRequest req = task.request;
        String fname = ContentDispositionParser.parseFileName(req.contentDisposition);
        if (fname != null) return fname;
        fname = ContentDispositionParser.parseFileNameFromQuery(req.url);
        if (fname != null) return fname;
        fname = ContentDispositionParser.guessFileName(
            req.url,
            req.contentDisposition,
            req.mimeType
        );
        if (FileNames.matchesMime(req.mimeType, fname)) return fname;
        String probed = ContentDispositionParser.fetchFileName(
            req.url, req.userAgent, req.cookies, req.referer
        );
        return probed != null ? probed : fname;
    }

    private void validate(DownloadTask task, HttpDownloader.DownloadResult result)
        throws TaskException {
        // An empty body always fails. A declared length must match exactly (1000 declared, 900
        // received fails); a length of zero or below counts as unknown and skips that check.
        if (result.byteCount <= 0) throw new TaskException(R.string.wk_download_failed_incomplete);
        if (result.contentLength > 0 && result.byteCount != result.contentLength) {
            throw new TaskException(R.string.wk_download_failed_incomplete);
        }
        if (isErrorContent(result.mimeType, task)) {
            throw new TaskException(R.string.wk_download_failed_content);
        }
    }

    /**
     * Called on the worker through the download callback. Byte counts are always stored, but
     * events and notifications are throttled to one per 400 ms: with the last notice at 1000, a
     * call at 1300 is dropped and one at 1400 goes out. A call where downloaded equals total
     * always goes out, so the final state is never dropped.
     */
    private void onProgress(DownloadTask task, long downloaded, long total) {
        task.downloadedBytes = downloaded;
        task.totalBytes = total;
        long now = SystemClock.elapsedRealtime();
        if (downloaded != total && now - task.lastNotifyTime < PROGRESS_INTERVAL_MS) return;
        task.lastNotifyTime = now;
        DownloadEventBus.publish(DownloadEventBus.DownloadEvent.progress(
            task.id, task.title, downloaded, total));
        updateProgressNotification(task, downloaded, total);
    }

    private void onSuccess(DownloadTask task) {
        // Already set in runTask's commit block; set again here under the monitor before
        // reporting.
        synchronized (task.monitor) {
            task.finished = true;
        }
        // The whole report is wrapped so a failing notification or installer call cannot escape.
        try {
            String msg;
            if (task.kind == FileType.VIDEO || task.kind == FileType.IMAGE) {
                msg = getString(R.string.wk_download_saved_album);
            } else {
                msg = getString(R.string.wk_download_saved_downloads);
            }
            DownloadEventBus.publish(DownloadEventBus.DownloadEvent.completed(
                task.id, task.fileName, msg));
            notifyDone(task, msg);
            // The installer is only started while this app's process is in the foreground.
            if (task.kind == FileType.APK && isAppForeground()) {
                ApkInstaller.install(this, task.storage.uri);
            }
        } catch (Exception ignored) {
        }
    }

    private void fail(DownloadTask task, String reason, boolean cancelled) {
        // Checked and set under the monitor, so a second report for the same task, including one
        // after onDestroy, returns here without doing anything.
        synchronized (task.monitor) {
            if (task.finished) return;
            task.finished = true;
        }
        DownloadStorage.release(this, task.storage);
        task.storage = null;
        // A cancellation posts only an event and a toast; real failures also post an error
        // notification under the task's own done id.
        if (cancelled) {
            DownloadEventBus.publish(DownloadEventBus.DownloadEvent.cancelled(
                task.id, task.fileName));
            Toaster.post(this, reason);
            return;
        }
        DownloadEventBus.publish(DownloadEventBus.DownloadEvent.failed(
            task.id,
            task.fileName,
            reason,
            task.request.url
        ));
        Toaster.post(this, reason);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle(getString(R.string.wk_download_failed))
            .setContentText(TextUtils.isEmpty(task.fileName) ? task.request.url : task.fileName)
            .setSubText(reason)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(openAppIntent());
        // The notification offers to open the url in a browser only for http urls.
        if (BrowserLauncher.isHttpUrl(task.request.url)) {
            builder.addAction(
                android.R.drawable.ic_menu_view,
                getString(R.string.wk_download_browser_action),
                browserIntent(task)
            );
        }
        notifyQuietly(doneId(task), builder.build());
    }

    private void handleIoFailure(DownloadTask task, IOException e) {
        // Cancellation is recognised either by the task's flag or by an exception whose message is
        // exactly "cancelled".
        if (task.cancelled.get() || "cancelled".equals(e.getMessage())) {
            fail(task, getString(R.string.wk_download_cancelled), true);
            return;
        }
        String message = e.getMessage() == null ? "" : e.getMessage();
        // A message like "HTTP 404" becomes a server failure with "404" taken after the first five
        // characters.
        if (message.startsWith("HTTP ")) {
            fail(task, getString(
                R.string.wk_download_failed_server,
                message.substring(5).trim()
            ), false);
            return;
        }
        // Disk-full errors are matched by "ENOSPC" or by "no space" in any letter case; everything
        // else counts as a network failure.
        if (message.contains("ENOSPC")
            || message.toLowerCase(java.util.Locale.ROOT).contains("no space")) {
            fail(task, getString(R.string.wk_download_failed_space), false);
            return;
        }
        fail(task, getString(R.string.wk_download_failed_network), false);
    }

    /**
     * A running task is only flagged, and the worker then reports it as cancelled. A queued task
     * is removed and toasted, with no event since no storage has been allocated for it yet. An
     * unknown id does nothing.
     */
    private void cancelTask(int taskId) {
        if (taskId == -1) return;
        DownloadTask running;
        DownloadTask queued = null;
        synchronized (lock) {
            running = current;
            if (running != null && running.id == taskId) {
                running.cancelled.set(true);
                return;
            }
            for (DownloadTask task : queue) {
                if (task.id == taskId) {
                    queued = task;
                    queue.remove(task);
                    break;
                }
            }
        }
        if (queued != null) {
            Toaster.postRes(this, R.string.wk_download_cancelled);
        }
    }

    /** APK 为 ZIP 格式，文件头为 "PK"。 */
    private boolean hasApkMagic(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) return false;
            int a = in.read();
            int b = in.read();
            // 0x50 and 0x4B are the bytes of "PK"; read() returns -1 at end of stream, so a file
            // shorter than two bytes fails the check.
            return a == 0x50 && b == 0x4B;
        } catch (IOException ignored) {
            return false;
        }
    }

    private boolean isAppForeground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) return false;
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        if (infos == null) return false;
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid != pid) continue;
            // Lower importance values rank higher, so foreground or anything more important
            // counts.
            return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        return false;
    }

    /**
     * HTML or JSON responses are treated as an error page unless the saved name has an html, htm,
     * txt or json extension ("app.apk" served as text/html fails, "notes.txt" passes). Plain text
     * fails only for APK, image or video targets; any other or empty type passes.
     */
    private static boolean isErrorContent(String mime, DownloadTask task) {
        if (TextUtils.isEmpty(mime)) return false;
        String lower = mime.toLowerCase(java.util.Locale.ROOT);
        String ext = FileNames.getExtension(task.title);
        if (lower.startsWith("text/html") || lower.startsWith("application/json")) {
            return !("html".equals(ext) || "htm".equals(ext) || "txt".equals(ext) || "json".equals(ext));
        }
        if (lower.startsWith("text/plain")) {
            return task.kind == FileType.APK || task.kind == FileType.IMAGE || task.kind == FileType.VIDEO;
        }
        return false;
    }

    /**
     * Public so callers can create the channel before posting; the channel is created without
     * sound, vibration or badge.
     */
    public static void ensureChannel(Context context) {
        NotificationManager notifier = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notifier == null) return;
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.wk_download_notification_channel),
            NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setShowBadge(false);
        channel.setSound(null, null);
        channel.enableVibration(false);
        notifier.createNotificationChannel(channel);
    }

    private Notification buildProgress(DownloadTask task, long downloaded, long total) {
        // Falls back to the url while prepare has not yet set a title.
        String title = TextUtils.isEmpty(task.title) ? task.request.url : task.title;
        String subtext = task.downloading
            ? getString(R.string.wk_download_notification_downloading)
            : getString(R.string.wk_download_notification_preparing);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(subtext)
            .setContentText(title)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(openAppIntent())
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                getString(R.string.wk_download_notification_cancel),
                cancelIntent(task)
            );
        // A known total gives a percentage capped at 100 (512 of 2048 bytes is 25); an unknown
        // total with bytes received shows an indeterminate bar and the received size; nothing yet
        // shows an indeterminate bar alone.
        if (total > 0) {
            int progress = (int) Math.min(100, downloaded * 100 / total);
            builder.setProgress(100, progress, false);
            builder.setSubText(getString(
                R.string.wk_download_progress_size,
                SizeFormatter.format(downloaded),
                SizeFormatter.format(total)
            ));
        } else if (downloaded > 0) {
            builder.setProgress(0, 0, true);
            builder.setSubText(SizeFormatter.format(downloaded));
        } else {
            builder.setProgress(0, 0, true);
        }
        return builder.build();
    }

    private void updateProgressNotification(DownloadTask task, long downloaded, long total) {
        // Updates are posted only while the service holds the foreground notification.
        if (!foreground || notificationManager == null) return;
        notifyQuietly(FOREGROUND_ID, buildProgress(task, downloaded, total));
    }

    private void notifyDone(DownloadTask task, CharSequence text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(getString(R.string.wk_download_completed))
            .setContentText(task.fileName)
            .setSubText(text)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(downloadsIntent());
        notifyQuietly(doneId(task), builder.build());
    }

    public static boolean areNotificationsEnabled(Context context) {
        NotificationManager notifier = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // App-wide notifications must be on; a missing channel counts as enabled, and only
        // importance NONE counts as blocked.
        if (notifier == null || !NotificationManagerCompat.from(context).areNotificationsEnabled()) return false;
        NotificationChannel channel = notifier.getNotificationChannel(CHANNEL_ID);
        return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * A SecurityException from posting a notification is swallowed, so a notification problem
     * never interrupts a download.
     */
    private void notifyQuietly(int id, Notification notification) {
        if (notificationManager == null || notification == null) return;
        try {
            notificationManager.notify(id, notification);
        } catch (SecurityException ignored) {
        }
    }

    private PendingIntent cancelIntent(DownloadTask task) {
        Intent intent = new Intent(this, DownloadService.class)
            .setAction(ACTION_CANCEL)
            .putExtra(EXTRA_TASK_ID, task.id);
        // The task id is the request code, so each task's cancel PendingIntent is separate and
        // carries its own id.
        return PendingIntent.getService(
            this,
            task.id,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private PendingIntent openAppIntent() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent == null) return null;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private PendingIntent browserIntent(DownloadTask task) {
        Intent intent = BrowserLauncher.createViewIntent(task.request.url);
        return PendingIntent.getActivity(
            this,
            task.id + 12288,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private PendingIntent downloadsIntent() {
        Intent intent = Toaster.getLaunchIntent(this);
        // Falls back to the app launch intent when Toaster provides no intent.
        if (intent == null) return openAppIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(
            this,
            16384,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }

    private static int doneId(DownloadTask task) {
        return NOTIFICATION_BASE + task.id;
    }

    private void acquireWakeLock() {
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (pm == null) return;
                wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "dzim:download"
                );
                // Not reference counted, so a single release frees the lock however many times it
                // was acquired; the isHeld check skips a redundant acquire.
                wakeLock.setReferenceCounted(false);
            }
            if (!wakeLock.isHeld()) wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
        } catch (Exception ignored) {
        }
    }

    private void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Carries the string resource that fail shows as the reason.
     */
    private static final class TaskException extends Exception {
        final int messageRes;

        TaskException(int messageRes) {
            this.messageRes = messageRes;
        }
    }

    /**
     * Written mostly by the worker; storage and finished are volatile because onDestroy on the
     * main thread reads them, and totalBytes starts at -1 to mean unknown size.
     */
    private static final class DownloadTask {
        final int id;
        final DownloadRequest request;
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final Object monitor = new Object();
        volatile DownloadStorage.StorageTarget storage;
        volatile boolean finished;
        long downloadedBytes;
        long totalBytes = -1;
        long lastNotifyTime;
        boolean downloading;
        String title;
        String fileName;
        String mimeType;
        FileType kind = FileType.FILE;

        DownloadTask(int id, DownloadRequest request) {
            this.id = id;
            this.request = request;
        }
    }
}
