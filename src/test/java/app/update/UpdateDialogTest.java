/*
 * Drives UpdateManager.promptUpdate on a bare AppCompatActivity and reads the dialog's views to
 * follow the download against the stub server rule. The cases cover a full download with its
 * install intent, cancelling, retrying after the server was stopped, the unknown-sources
 * permission detour, and the dialog coming back after the screen pauses or is rebuilt.
 * UpdateSessions.end runs before and after every test so no session carries over, and waitUntil
 * polls for states the download thread reaches on its own.
 */
package app.update;

import static com.lanvozo.stubs.StubSite.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvozo.shared.update.R;
import com.lanvozo.stubs.StubSite;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;

/** The update dialog on a screen that prompts it, as the splash and settings do, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    @ClassRule
    public static final StubSite SITE = new StubSite();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        UpdateSessions.end();
        // Restarts the stub server in every test, since retriesAfterAFailedDownload stops it.
        SITE.restart();
        // setup() takes the activity through create, start and resume, so the dialog is prompted
        // on a resumed screen.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        UpdateSessions.end();
    }

    @Test
    public void downloadsWithProgressAndInstallsThroughTheUpdateFileProvider() throws Exception {
        // Install permission is granted, so the install intent follows the download without the
        // settings step.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        prompt();
        // The line pairs UpdateInfo.version with the installed version, which this test expects to
        // be 1.0.0.
        assertEquals("Version 1.1.0 is available (you have 1.0.0).", text(R.id.upd_versions));
        assertEquals("Faster start.", text(R.id.upd_changelog));
        click(R.id.upd_btn_primary);
        // Right after the click the status reads downloading, the secondary button becomes cancel
        // and the primary is hidden.
        assertEquals(app.getString(R.string.upd_update_downloading), text(R.id.upd_status));
        assertEquals(app.getString(R.string.upd_update_cancel), text(R.id.upd_btn_secondary));
        assertEquals(View.GONE, view(R.id.upd_btn_primary).getVisibility());

        // The download runs off the main thread; waitUntil polls until the status reads ready.
        waitUntil(() -> text(R.id.upd_status).equals(app.getString(R.string.upd_update_ready)));
        assertEquals("100%", text(R.id.upd_progress_percent));
        // The stub APK is 631 bytes, so both counters show the full size and the percent is 100.
        assertEquals("631 B / 631 B", text(R.id.upd_progress_text));
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        // The installer is started for a result with request code 2101, the code later passed to
        // handleRequestCode.
        assertEquals(2101, install.requestCode);
        assertEquals(Intent.ACTION_VIEW, install.intent.getAction());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        // The APK is handed over as a content URI of the update file provider, with a read grant
        // so the installer can open it.
        assertEquals("com.lanvozo.app.updatefileprovider", install.intent.getData().getAuthority());
        assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cancelReturnsToTheStartWhateverTheDownloadDoesAfter() throws Exception {
        prompt();
        click(R.id.upd_btn_primary);
        click(R.id.upd_btn_secondary);
        // The download thread runs one task at a time: once this one runs, the cancelled download has ended.
        ReflectionHelpers.<ExecutorService>getStaticField(UpdateDialog.class, "EXECUTOR").submit(() -> { }).get();
        // Idling then delivers whatever the cancelled download posted, and the reset dialog must
        // stay as it is.
        ShadowLooper.idleMainLooper();
        // After cancel the dialog is back at its start: no status, the update-now and later
        // buttons, still showing, and no installer started.
        assertEquals(View.GONE, view(R.id.upd_status).getVisibility());
        assertEquals(app.getString(R.string.upd_update_now), text(R.id.upd_btn_primary));
        assertEquals(app.getString(R.string.upd_update_later), text(R.id.upd_btn_secondary));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void retriesAfterAFailedDownload() throws Exception {
        // With the server down the download fails and the primary button turns into retry.
        SITE.stop();
        prompt();
        click(R.id.upd_btn_primary);
        waitUntil(() -> text(R.id.upd_btn_primary).equals(app.getString(R.string.upd_update_retry)));
        assertEquals(app.getString(R.string.upd_update_download_failed), text(R.id.upd_status));

        SITE.restart();
        // Retry after the restart reaches the install intent; peek leaves it queued.
        click(R.id.upd_btn_primary);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void takesTheUnknownSourcesStepAndInstallsOnReturn() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        prompt();
        click(R.id.upd_btn_primary);
        waitUntil(() -> text(R.id.upd_btn_primary).equals(app.getString(R.string.upd_update_go_settings)));
        assertEquals(app.getString(R.string.upd_update_install_permission), text(R.id.upd_status));
        // the installer is opened at once and asks for the permission itself
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Returning with request code 2101 while the permission is still off starts nothing new.
        UpdateManager.handleRequestCode(2101);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Go-settings opens the unknown app sources screen for this app's package, again for
        // request code 2101.
        click(R.id.upd_btn_primary);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.lanvozo.app", settings.intent.getDataString());
        assertEquals(2101, settings.requestCode);

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // With the permission now granted, the same request code switches the button to install
        // and opens the installer.
        UpdateManager.handleRequestCode(2101);
        assertEquals(app.getString(R.string.upd_update_install), text(R.id.upd_btn_primary));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // returning from the installer does not open it again
        controller.pause().resume();
        UpdateManager.onResume(activity);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void comesBackOnResume() throws Exception {
        prompt();
        Dialog first = ShadowDialog.getLatestDialog();
        // The screen pauses and stops and its dialog is dismissed; on resume UpdateManager shows a
        // new dialog with the same versions line.
        controller.pause().stop();
        first.dismiss();
        controller.restart().resume();
        UpdateManager.onResume(activity);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        assertEquals("Version 1.1.0 is available (you have 1.0.0).", text(R.id.upd_versions));
        assertFalse(first.isShowing());

        // A screen rebuilt while the update waits shows it again, in place of the old screen's dialog.
        controller.pause().stop().destroy();
        // A new activity replaces the destroyed one, and onResume on it shows a third dialog.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UpdateManager.onResume(activity);
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertTrue(rebuilt != again && rebuilt.isShowing());
    }

    private void prompt() {
        UpdateInfo info = new UpdateInfo();
        info.version = "1.1.0";
        info.downloadUrl = "files/lanvozo-1.1.0.apk";
        info.releaseNotes = "Faster start.";
        UpdateManager.promptUpdate(activity, info, null);
        // Idling the main looper lets any work promptUpdate posted run, so the dialog is showing
        // before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    private View view(int id) {
        // Views are looked up in the latest dialog, so once the dialog is replaced they come from
        // the new one.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks without running the main looper, so the download's answers wait until the test runs it. */
    private void click(int id) {
        view(id).performClick();
    }
}
