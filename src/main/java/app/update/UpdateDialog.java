/*
 * Shows one update prompt that carries over between activities, downloads the new APK and passes
 * it on for installation. The prompt's progress lives in static fields (active and finished flags,
 * state, byte counts and the cancel token), while each UpdateDialog object holds only one
 * activity's dialog and views. Activities forward show, onResume, onBackPressed and
 * onActivityResult to drive it. A download runs on one background thread and posts progress and
 * results to the main thread, where each callback checks the token it was started with. A
 * non-forced prompt that is skipped resets the static state and runs its onFinished callback at
 * most once.
 */
package app.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.lanvozo.shared.update.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

final class UpdateDialog {
    private static final String TAG = "UpdateDialog";

    /**
     * setState maps each state to the status text and button labels shown. onPrimaryAction maps it
     * to an action: IDLE and DOWNLOAD_FAILED start a download, READY installs, and
     * INSTALL_SETTINGS opens the install-permission settings.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_DOWNLOAD_FAILED = 2;
    private static final int STATE_READY = 3;
    private static final int STATE_INSTALL_SETTINGS = 4;

    /**
     * A single thread, so a restarted download queues behind a previous one. The previous one's
     * token is set before the new task is queued.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * The dialog that was last shown successfully, or null. It is static so that a later activity
     * can find it and replace it.
     */
    private static UpdateDialog sInstance;
    /**
     * sActive is set by prepare and cleared by reset. sFinished marks a prompt as ended.
     * sCompleted keeps skipUpdate from finishing the same prompt twice.
     */
    private static boolean sActive;
    private static boolean sFinished;
    private static boolean sCompleted;
    /**
     * A forced prompt cannot be cancelled, dismissed by back press or skipped, and it never shows
     * the secondary button.
     */
    private static boolean sForced;
    private static UpdateInfo sUpdateInfo;
    private static String sDownloadUrl;
    private static Runnable sOnFinished;
    private static int sState = STATE_IDLE;
    /**
     * Each download gets its own token. Posted callbacks compare against the token they captured,
     * so callbacks from an older download stop once that token is set.
     */
    private static AtomicBoolean sCancelToken = new AtomicBoolean(false);
    private static long sDownloaded;
    /**
     * -1 marks an unknown size. updateProgress treats any total of zero or less as indeterminate.
     */
    private static long sTotal = -1;

    /**
     * Held weakly, so the static sInstance does not by itself keep the activity reachable.
     * currentActivity also rejects an activity that is finishing or destroyed.
     */
    private final WeakReference<Activity> activityRef;
    private final Dialog dialog;

    private TextView versionsView;
    private TextView changelogLabel;
    private TextView changelogView;
    private View progressBlock;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView progressPercent;
    private TextView statusView;
    private Button secondaryButton;
    private Button primaryButton;
    /**
     * Set when another activity's dialog takes over, so that onDismissed skips both its cleanup
     * and its re-show for this dialog.
     */
    private boolean replaced;

    /**
     * Reads sForced and sUpdateInfo at construction, so prepare must have set them before any
     * instance is built.
     */
    private UpdateDialog(Activity activity) {
        activityRef = new WeakReference<>(activity);

        dialog = new AppCompatDialog(activity, R.style.UpdDialogTheme);
        dialog.setContentView(R.layout.upd_dialog_update);
        dialog.setCancelable(!sForced);
        dialog.setCanceledOnTouchOutside(!sForced);

        dialog.setOnCancelListener(this::onCancel);
        dialog.setOnDismissListener(this::onDismiss);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // The dialog takes 86% of the screen width, for example 1080 px * 0.86 = 928.8,
            // rounded to 929 px.
            int width = Math.round(activity.getResources().getDisplayMetrics().widthPixels * 0.86f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bindViews();

        versionsView.setText(activity.getString(
                R.string.upd_update_message,
                sUpdateInfo != null ? sUpdateInfo.version : "",
                UpdateManager.getVersion()));
        bindChangelog(activity);
    }

    /**
     * When the activity can show the dialog now, a pending prompt is only re-shown: its info,
     * state and download are kept and the new info is ignored. Otherwise a fresh prompt is
     * prepared. An activity that is alive but not yet started still gets prepare; there showDialog
     * returns early, and onResume shows the dialog later.
     */
    static void show(Activity activity, UpdateInfo info, Runnable onFinished) {
        if (canShow(activity)) {
            if (sActive && !sFinished) {
                showDialog(activity);
            } else {
                prepare(activity, info, onFinished);
            }
            return;
        }
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && (!sActive || sFinished)) {
            prepare(activity, info, onFinished);
        }
    }

    static void onResume(Activity activity) {
        if (!canShow(activity)) {
            return;
        }
        // The dialog is shown again on resume if the update is pending and no dialog of this
        // activity is visible; one left by a destroyed activity is replaced.
        if (sActive && !sFinished && (sInstance == null || !sInstance.dialog.isShowing()
                || sInstance.activityRef.get() != activity)) {
            showDialog(activity);
        }
        // Continues an install that was waiting on the permission screen or the installer.
        if (sInstance != null) {
            sInstance.resumeInstall(activity);
        }
    }

    /**
     * Returns true when the back press is consumed. While a forced prompt is pending it is always
     * consumed. Otherwise it is consumed only when a dialog is showing, and that press skips the
     * update.
     */
    static boolean onBackPressed() {
        if (sForced && sActive && !sFinished) {
            return true;
        }
        if (sInstance != null && sInstance.dialog.isShowing()) {
            sInstance.skipUpdate();
            return true;
        }
        return false;
    }

    /**
     * Results for ApkUpdater.REQUEST_CODE are always consumed. They are handled like a resume of
     * the dialog's own activity, so resumeInstall can go on after the settings screen.
     */
    static boolean onActivityResult(int requestCode) {
        if (requestCode == ApkUpdater.REQUEST_CODE) {
            Activity activity = sInstance != null ? sInstance.activityRef.get() : null;
            if (activity != null) {
                onResume(activity);
            }
            return true;
        }
        return false;
    }

    /**
     * Starts a fresh prompt from info. A null info gives no version, no forcing and an empty URL.
     * sCompleted is cleared so that skipUpdate can finish this prompt once.
     */
    private static void prepare(Activity activity, UpdateInfo info, Runnable onFinished) {
        sActive = true;
        sFinished = false;
        sCompleted = false;
        sUpdateInfo = info;
        sOnFinished = onFinished;
        sForced = info != null && info.forced;
        sDownloadUrl = UpdateManager.normalizeUrl(info == null ? "" : info.downloadUrl);
        sState = STATE_IDLE;
        sCancelToken = new AtomicBoolean(false);
        sDownloaded = 0;
        sTotal = -1;
        showDialog(activity);
    }

    /**
     * Activities without a lifecycle pass as soon as they are alive. Those with one must also be
     * STARTED or later.
     */
    private static boolean canShow(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // lifecycle-aware activities must be at least started
        return !(activity instanceof LifecycleOwner)
                || ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Posted after a dismissal. The sInstance check keeps it from adding a second dialog when one
     * was shown in the meantime.
     */
    private static void showIfPending(Activity activity) {
        if (sActive && !sFinished && sInstance == null) {
            showDialog(activity);
        }
    }

    /**
     * Keeps at most one dialog. If the same activity's dialog is showing, nothing changes. Another
     * activity's dialog is marked replaced and dismissed before the new one is built. sInstance is
     * assigned only after show succeeds. The new dialog then takes the shared state, so a download
     * still running shows its current progress.
     */
    private static void showDialog(Activity activity) {
        if (!canShow(activity)) {
            return;
        }
        if (sInstance != null && sInstance.dialog.isShowing()) {
            if (sInstance.activityRef.get() == activity) {
                return;
            }
            sInstance.replaced = true;
            sInstance.dismissDialog();
        }
        UpdateDialog dialog = new UpdateDialog(activity);
        try {
            dialog.dialog.show();
        } catch (Exception e) {
            Log.w(TAG, "show failed", e);
            return;
        }
        sInstance = dialog;
        dialog.setState(sState);
        if (sState == STATE_DOWNLOADING) {
            dialog.updateProgress(sDownloaded, sTotal);
        }
    }

    /**
     * Leaves sState, the counts and the token as they are; prepare resets them for the next
     * prompt.
     */
    private static void reset() {
        sActive = false;
        sFinished = true;
        sOnFinished = null;
        sUpdateInfo = null;
        sDownloadUrl = null;
    }

    private void bindViews() {
        versionsView = (TextView) dialog.findViewById(R.id.upd_versions);
        changelogLabel = (TextView) dialog.findViewById(R.id.upd_changelog_label);
        changelogView = (TextView) dialog.findViewById(R.id.upd_changelog);
        progressBlock = dialog.findViewById(R.id.upd_progress_block);
        progressBar = (ProgressBar) dialog.findViewById(R.id.upd_progress);
        progressText = (TextView) dialog.findViewById(R.id.upd_progress_text);
        progressPercent = (TextView) dialog.findViewById(R.id.upd_progress_percent);
        statusView = (TextView) dialog.findViewById(R.id.upd_status);
        secondaryButton = (Button) dialog.findViewById(R.id.upd_btn_secondary);
        primaryButton = (Button) dialog.findViewById(R.id.upd_btn_primary);
        // Lets the changelog scroll inside the 160 dp maximum height set in bindChangelog.
        changelogView.setMovementMethod(ScrollingMovementMethod.getInstance());
        secondaryButton.setOnClickListener(this::onSecondaryClick);
        primaryButton.setOnClickListener(this::onPrimaryClick);
    }

    private void bindChangelog(Activity activity) {
        String releaseNotes = sUpdateInfo != null ? sUpdateInfo.releaseNotes : "";
        if (TextUtils.isEmpty(releaseNotes)) {
            changelogLabel.setVisibility(View.GONE);
            changelogView.setVisibility(View.GONE);
            return;
        }
        changelogLabel.setVisibility(View.VISIBLE);
        changelogView.setVisibility(View.VISIBLE);
        changelogView.setText(releaseNotes);
        changelogView.setMaxHeight(UiUtils.dpToPx(activity, 160f));
    }

    private void onSecondaryClick(View view) {
        onSecondaryAction();
    }

    private void onPrimaryClick(View view) {
        onPrimaryAction();
    }

    private void onCancel(DialogInterface dialog) {
        skipUpdate();
    }

    private void onDismiss(DialogInterface dialog) {
        onDismissed();
    }

    /**
     * A replaced dialog does nothing more. A finished prompt cancels its download and clears its
     * state. A prompt still pending is re-shown on a later main-loop turn, but only if the
     * activity is alive and has window focus; without focus, onResume re-shows it instead.
     */
    private void onDismissed() {
        if (sInstance == this) {
            sInstance = null;
        }
        if (replaced) {
            return;
        }
        if (sFinished) {
            sCancelToken.set(true);
            reset();
            ApkUpdater.resetInstallPending();
            return;
        }
        Activity activity = activityRef.get();
        if (!sActive || activity == null || activity.isFinishing() || !activity.hasWindowFocus()) {
            return;
        }
        // the update is still pending, so bring the dialog back
        MAIN_HANDLER.post(() -> showIfPending(activity));
    }

    /**
     * Exceptions from dismiss are swallowed, so this can be called when the window may already be
     * gone.
     */
    private void dismissDialog() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    private void onPrimaryAction() {
        // Null when the activity is gone, finishing or destroyed, and the click is then ignored.
        Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        if (sState == STATE_IDLE || sState == STATE_DOWNLOAD_FAILED) {
            startDownload(activity);
        } else if (sState == STATE_READY) {
            startInstall(activity);
        } else if (sState == STATE_INSTALL_SETTINGS) {
            openInstallSettings(activity);
        }
    }

    /**
     * During a download the secondary button cancels: the token is set and the dialog stays open
     * in IDLE. In every other state it skips the update.
     */
    private void onSecondaryAction() {
        if (sState == STATE_DOWNLOADING) {
            sCancelToken.set(true);
            setState(STATE_IDLE);
            return;
        }
        skipUpdate();
    }

    private void openInstallSettings(Activity activity) {
        if (!ApkUpdater.openInstallSettings(activity)) {
            UiUtils.showToast(activity, activity.getString(R.string.upd_update_open_settings_failed));
        }
    }

    /**
     * With an empty URL a toast is shown. A non-forced prompt then finishes as skipped, while a
     * forced one stays open.
     */
    private void startDownload(Activity activity) {
        if (TextUtils.isEmpty(sDownloadUrl)) {
            UiUtils.showToast(activity, activity.getString(R.string.upd_update_url_missing));
            if (!sForced) {
                skipUpdate();
            }
            return;
        }
        // cancel any running download and give the new one its own token
        sCancelToken.set(true);
        AtomicBoolean token = new AtomicBoolean(false);
        sCancelToken = token;
        sDownloaded = 0;
        sTotal = -1;
        setState(STATE_DOWNLOADING);
        progressBar.setIndeterminate(true);
        progressText.setText("");
        progressPercent.setText("");
        // The lambda captures the local token, not the field, so later callbacks test this
        // download's own token even after sCancelToken has been replaced.
        EXECUTOR.execute(() -> download(token));
    }

    /**
     * Runs on EXECUTOR and passes the token to downloadApk as well. A normal return posts
     * completion; any exception posts failure. Both carry the token.
     */
    private static void download(AtomicBoolean token) {
        try {
            ApkUpdater.downloadApk(
                    sDownloadUrl,
                    (downloaded, total) -> postProgress(token, downloaded, total),
                    token);
            MAIN_HANDLER.post(() -> onDownloadComplete(token));
        } catch (Exception e) {
            MAIN_HANDLER.post(() -> onDownloadFailed(token));
        }
    }

    private static void postProgress(AtomicBoolean token, long downloaded, long total) {
        MAIN_HANDLER.post(() -> onProgress(token, downloaded, total));
    }

    /**
     * Progress from a cancelled download is dropped. Accepted values are stored statically so that
     * a re-shown dialog can restore them.
     */
    private static void onProgress(AtomicBoolean token, long downloaded, long total) {
        if (token.get()) {
            return;
        }
        sDownloaded = downloaded;
        sTotal = total;
        UpdateDialog instance = sInstance;
        if (instance != null) {
            instance.updateProgress(downloaded, total);
        }
    }

    /**
     * READY is recorded even when no dialog is visible, so the next showDialog offers the install
     * button. When a dialog is visible, the install starts at once.
     */
    private static void onDownloadComplete(AtomicBoolean token) {
        if (token.get()) {
            return;
        }
        sState = STATE_READY;
        UpdateDialog instance = sInstance;
        if (instance != null && instance.isShowing()) {
            instance.setState(STATE_READY);
            instance.startInstall(instance.currentActivity());
        }
    }

    private static void onDownloadFailed(AtomicBoolean token) {
        if (token.get()) {
            // a cancelled current download returns the dialog to idle
            if (sCancelToken == token && sState == STATE_DOWNLOADING) {
                UpdateDialog instance = sInstance;
                if (instance != null && instance.isShowing()) {
                    instance.setState(STATE_IDLE);
                }
            }
            return;
        }
        // A real failure stays in sState, so a dialog shown later still offers a retry.
        sState = STATE_DOWNLOAD_FAILED;
        UpdateDialog instance = sInstance;
        if (instance != null && instance.isShowing()) {
            instance.setState(STATE_DOWNLOAD_FAILED);
        }
    }

    /**
     * Ignored unless this dialog is visible and in DOWNLOADING. With a known total, for example 3
     * MB of 12 MB, the percentage is 3*100/12 = 25 (computed in long, capped at 100) and both
     * sizes are shown. With a total of zero or less, the bar is indeterminate and only the
     * downloaded size is shown.
     */
    private void updateProgress(long downloaded, long total) {
        if (!isShowing() || sState != STATE_DOWNLOADING) {
            return;
        }
        Context context = currentActivity();
        if (context == null) {
            return;
        }
        if (total > 0) {
            progressBar.setIndeterminate(false);
            int percent = (int) Math.min(100, downloaded * 100 / total);
            progressBar.setProgress(percent);
            progressPercent.setText(context.getString(R.string.upd_update_progress_percent, percent));
            progressText.setText(context.getString(
                    R.string.upd_update_progress_size,
                    UiUtils.formatSize(downloaded),
                    UiUtils.formatSize(total)));
        } else {
            progressBar.setIndeterminate(true);
            progressPercent.setText("");
            progressText.setText(UiUtils.formatSize(downloaded));
        }
    }

    /**
     * With no APK ready it falls back to DOWNLOAD_FAILED, so the primary button offers a retry.
     * Without install permission it shows INSTALL_SETTINGS and still calls installUpdate;
     * resumeInstall continues once the user returns.
     */
    private void startInstall(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!ApkUpdater.isApkReady()) {
            setState(STATE_DOWNLOAD_FAILED);
            return;
        }
        if (!ApkUpdater.canInstallApks()) {
            setState(STATE_INSTALL_SETTINGS);
            ApkUpdater.installUpdate(activity);
            return;
        }
        setState(STATE_READY);
        ApkUpdater.installUpdate(activity);
    }

    /**
     * Acts only while waiting on settings or while an install is pending. With permission and a
     * ready APK it installs. Still without permission, it stays on the settings state. With no
     * APK, the state is left unchanged.
     */
    private void resumeInstall(Activity activity) {
        if (activity == null) {
            return;
        }
        if (sState == STATE_INSTALL_SETTINGS || ApkUpdater.isInstallPending()) {
            if (ApkUpdater.canInstallApks() && ApkUpdater.isApkReady()) {
                setState(STATE_READY);
                ApkUpdater.installUpdate(activity);
            } else if (!ApkUpdater.canInstallApks() && ApkUpdater.isApkReady()) {
                setState(STATE_INSTALL_SETTINGS);
            }
        }
    }

    /**
     * Writes the shared sState as well as this dialog's views, so a dialog built later shows the
     * same state.
     */
    private void setState(int state) {
        sState = state;
        boolean downloading = state == STATE_DOWNLOADING;
        progressBlock.setVisibility(downloading ? View.VISIBLE : View.GONE);

        if (state == STATE_DOWNLOAD_FAILED) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.upd_update_download_failed);
            statusView.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.upd_danger));
        } else if (state == STATE_INSTALL_SETTINGS) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.upd_update_install_permission);
            statusView.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.upd_text_secondary));
        } else if (state == STATE_READY) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.upd_update_ready);
            statusView.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.upd_text_secondary));
        } else if (downloading) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.upd_update_downloading);
            statusView.setTextColor(ContextCompat.getColor(dialog.getContext(), R.color.upd_text_secondary));
        } else {
            statusView.setVisibility(View.GONE);
        }

        primaryButton.setVisibility(downloading ? View.GONE : View.VISIBLE);
        // DOWNLOADING keeps the earlier label, because the primary button is hidden in that state.
        if (state == STATE_IDLE) {
            primaryButton.setText(R.string.upd_update_now);
        } else if (state == STATE_DOWNLOAD_FAILED) {
            primaryButton.setText(R.string.upd_update_retry);
        } else if (state == STATE_READY) {
            primaryButton.setText(R.string.upd_update_install);
        } else if (state == STATE_INSTALL_SETTINGS) {
            primaryButton.setText(R.string.upd_update_go_settings);
        }

        if (sForced) {
            secondaryButton.setVisibility(View.GONE);
        } else if (downloading) {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(R.string.upd_update_cancel);
        } else {
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText(R.string.upd_update_later);
        }
    }

    private Activity currentActivity() {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    /**
     * True only while the window is showing and the activity is usable.
     */
    private boolean isShowing() {
        return dialog.isShowing() && currentActivity() != null;
    }

    /**
     * Does nothing for forced prompts or once the prompt has completed. Otherwise it ends the
     * prompt: sFinished is set before dismissing, so onDismissed takes its cleanup branch instead
     * of re-showing.
     */
    private void skipUpdate() {
        if (sForced || sCompleted) {
            return;
        }
        sCompleted = true;
        sFinished = true;
        sCancelToken.set(true);
        // Captured before reset clears sOnFinished.
        Runnable onFinished = sOnFinished;
        reset();
        dismissDialog();
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
