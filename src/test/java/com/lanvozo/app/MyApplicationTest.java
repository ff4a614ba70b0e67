/*
 * Checks that the application prepares its shared modules at startup, before any activity is
 * built. With only the application created under Robolectric, it reads the version and update
 * settings, cookie acceptance and the toast helper's behaviour.
 */
package com.lanvozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import com.lanvozo.stubs.StubSite;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.download.Toaster;
import app.update.UpdateManager;
import appinfo.BuildInfo;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @ClassRule
    public static final StubSite SITE = new StubSite();

    @Test
    public void setsUpTheModulesBeforeAnyScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1.0.0", BuildInfo.versionName());
        assertEquals("1.0.0", UpdateManager.getVersion());
        // A relative path is resolved against the stub site's base URL, so "files/a.apk" becomes
        // that URL followed by "files/a.apk".
        assertEquals(StubSite.url() + "files/a.apk", UpdateManager.normalizeUrl("files/a.apk"));
        assertTrue(CookieManager.getInstance().acceptCookie());

        Toaster.post(app, "Saved");
        // The toast is posted to the main looper, so it shows only after the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Intent list = Toaster.getLaunchIntent(app);
        assertEquals(DownloadListActivity.class.getName(), list.getComponent().getClassName());
        // The list intent is used from an application context, which needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
