/*
 * Drives the settings screen against a fresh stub server for each test: cache size and clearing,
 * the update check, the about dialog, the float-button row and logout. Each test clicks a row by
 * id and reads the result from toasts, dialogs, started activities or the activity's result. Setup
 * writes a cache file before the activity exists, so the size the screen reads when it opens
 * includes that file.
 */
package com.lanvozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvozo.stubs.StubServer;
import com.lanvozo.stubs.StubSite;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.download.SizeFormatter;
import app.update.UpdateSessions;
import core.Bootstrap;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @ClassRule
    public static final StubSite SITE = new StubSite();
    private StubServer server;
    private SettingsActivity activity;

    @Before
    public void open() throws Exception {
        // Restarting gives each test a server with its default answers, which a test can then
        // change through set.
        server = SITE.restart();
        // Called before the activity is built, so update state left by an earlier test does not
        // change this test's check.
        UpdateSessions.end();
        // A 2048-byte file in the cache dir makes the size shown on open
        // SizeFormatter.format(2048). It must be written before setup() builds the screen.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin").toPath(), new byte[2048]);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private String cacheText() {
        return ((TextView) activity.findViewById(R.id.cache_size_text)).getText().toString();
    }

    @Test
    public void showsTheCacheSizeAndClearsIt() {
        assertEquals(activity.getString(R.string.cache_size_format, SizeFormatter.format(2048)), cacheText());
        activity.findViewById(R.id.row_clear_cache).performClick();
        // After clearing, the label is expected to read the size of an empty cache, format(0).
        assertEquals(activity.getString(R.string.cache_size_format, SizeFormatter.format(0)), cacheText());
        assertEquals(activity.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkForUpdateOffersTheServersNewerVersionElseSaysItIsTheLatest() throws Exception {
        activity.findViewById(R.id.row_check_update).performClick();
        assertEquals(activity.getString(R.string.checking_update), ShadowToast.getTextOfLatestToast());
        // The check finishes off the click's call stack, so the test polls until a dialog appears
        // instead of asserting at once.
        StubSite.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // With the server's version set to the app's own, the server offers nothing newer. The
        // same click then ends in the "already latest" toast rather than a dialog.
        server.set("update.version", Bootstrap.getVersion());
        String latest = activity.getString(R.string.already_latest);
        activity.findViewById(R.id.row_check_update).performClick();
        StubSite.waitUntil(() -> latest.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutNamesTheAppItsVersionAndCompany() {
        activity.findViewById(R.id.row_about).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected text fills the about format with the app name, version "1.0.0" and the
        // company name, in that order.
        assertEquals(activity.getString(R.string.about_message, activity.getString(R.string.app_name),
                        "1.0.0", "Lanvozo"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void floatButtonRowOpensItsScreenAndLogoutClearsCookiesAndAnswersTheLogoutPage() {
        activity.findViewById(R.id.row_float_button).performClick();
        assertEquals(FloatButtonActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A session cookie for the server's URL is set so the test can show that logout removes
        // it.
        CookieManager.getInstance().setCookie(server.url(), "sid=1");
        activity.findViewById(R.id.row_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cookie removal and finishing run as posted work, so the looper is idled before checking
        // them.
        ShadowLooper.idleMainLooper();
        assertNull(CookieManager.getInstance().getCookie(server.url()));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the server's logout page, the base URL plus
        // "plugin.php?id=dzim_login", for the caller to load.
        assertEquals(server.url() + "plugin.php?id=dzim_login",
                shadowOf(activity).getResultIntent().getStringExtra("extra_load_url"));
    }
}
