/*
 * Starts the launcher activity against the stub server and follows each outcome of its startup
 * fetch. A normal answer opens the main screen, and with the server down a stored config is used.
 * A disabled app shows an error with only Exit. An optional update can be put off with Later, a
 * forced update blocks everything, and a failed fetch offers Retry. Because the fetch is
 * asynchronous, each test polls with waitUntil for a started activity, a visible view or a showing
 * dialog. Update sessions are ended before and after every test, so one test's dialog state does
 * not reach the next.
 */
package com.lanvozo.app;

import static com.lanvozo.stubs.StubSite.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanvozo.stubs.StubServer;
import com.lanvozo.stubs.StubSite;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.update.UpdateSessions;

/** The launcher under the app's own Application, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @ClassRule
    public static final StubSite SITE = new StubSite();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        UpdateSessions.end();
        server = SITE.restart();
    }

    @After
    public void tearDown() throws Exception {
        UpdateSessions.end();
    }

    @Test
    public void aNormalAnswerOpensTheMainScreenInTheSiteColour() throws Exception {
        // By default the server offers version 1.1.0, as the optional-update test shows. An empty
        // version means no update, so the splash goes straight on.
        server.set("update.version", "");
        SplashActivity splash = start();
        Intent main = waitForMain(splash);
        assertNull(main.getExtras());
        assertTrue(splash.isFinishing());
        // The status bar takes the site's colour from the server's answer.
        assertEquals(0xFF1E88E5, splash.getWindow().getStatusBarColor());
    }

    @Test
    public void withTheServerDownTheStoredConfigIsAppliedAndTheAppGoesOn() throws Exception {
        server.set("update.version", "").set("style", "#112233");
        // The first run, with the server up, lets the app store the config that holds this style.
        waitForMain(start());
        SITE.stop();
        SplashActivity next = start();
        // With the server stopped, the stored "#112233" is applied as the opaque 0xFF112233 once
        // the activity is set up.
        assertEquals(0xFF112233, next.getWindow().getStatusBarColor());
        waitForMain(next);
    }

    @Test
    public void aDisabledAppShowsTheServersMessageAndOnlyExit() throws Exception {
        // Code "1" marks the app as disabled, and the message is what the error screen shows.
        server.set("code", "1").set("message", "Closed for maintenance");
        SplashActivity splash = start();
        waitUntil(() -> splash.findViewById(R.id.splash_error).getVisibility() == View.VISIBLE);
        String title = splash.getString(R.string.app_disabled_title);
        assertEquals(title, text(splash, R.id.splash_error_title));
        assertEquals("Closed for maintenance", text(splash, R.id.splash_error_text));
        assertEquals(View.GONE, splash.findViewById(R.id.splash_loading).getVisibility());
        // A disabled app offers no Retry, only Exit, and it never opens the main screen.
        assertEquals(View.GONE, splash.findViewById(R.id.splash_retry).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.splash_exit).performClick();
        assertTrue(splash.isFinishing());

        server.set("message", "");
        SplashActivity next = start();
        waitUntil(() -> next.findViewById(R.id.splash_error).getVisibility() == View.VISIBLE);
        // With an empty message, the error text falls back to the disabled title.
        assertEquals(title, text(next, R.id.splash_error_text));
    }

    @Test
    public void anOptionalUpdateIsOfferedAndLaterGoesOn() throws Exception {
        SplashActivity splash = start();
        Dialog dialog = waitForUpdateDialog();
        assertEquals("Version 1.1.0 is available (you have 1.0.0).",
                ((TextView) dialog.findViewById(com.lanvozo.shared.update.R.id.upd_versions)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        dialog.findViewById(com.lanvozo.shared.update.R.id.upd_btn_secondary).performClick();
        assertFalse(dialog.isShowing());
        // After Later closes the dialog, the splash carries on to the main screen.
        waitForMain(splash);
    }

    @Test
    public void aForcedUpdateLetsNothingPast() throws Exception {
        server.set("update.forced", "true");
        SplashActivity splash = start();
        Dialog dialog = waitForUpdateDialog();
        // A forced update hides the Later button.
        assertEquals(View.GONE, dialog.findViewById(com.lanvozo.shared.update.R.id.upd_btn_secondary).getVisibility());
        dialog.onBackPressed();
        splash.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back on the dialog and on the activity is ignored: the dialog stays up, the activity
        // stays open and nothing new is started.
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aFetchErrorShowsRetryWhichFetchesAgain() throws Exception {
        // With the server stopped the fetch fails, which shows the load-failed title and a
        // non-empty error text.
        SITE.stop();
        SplashActivity splash = start();
        waitUntil(() -> splash.findViewById(R.id.splash_error).getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.load_failed), text(splash, R.id.splash_error_title));
        assertFalse(text(splash, R.id.splash_error_text).isEmpty());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_retry).getVisibility());

        SITE.restart().set("update.version", "");
        splash.findViewById(R.id.splash_retry).performClick();
        // Retry switches back to the loading view at once, before the new fetch answers.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_loading).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_error).getVisibility());
        waitForMain(splash);
    }

    /**
     * setup() takes the activity through create, start and resume, which begins the startup fetch.
     */
    private static SplashActivity start() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static Intent waitForMain(Activity splash) throws InterruptedException {
        // peek leaves the intent in the queue, and get then takes it off, so later checks in the
        // test see an empty queue.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private static Dialog waitForUpdateDialog() throws InterruptedException {
        // The dialog must be both present and showing, since a dismissed dialog stays in
        // getLatestDialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
