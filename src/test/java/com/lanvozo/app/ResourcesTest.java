/*
 * Checks that fixed resource ids in the app's R class and in the shared modules' R classes resolve
 * to the expected names in the app package. Each assertion compares a constant with what the
 * Resources lookup returns, by name or by id.
 */
package com.lanvozo.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hand-written R constants name the resources that aapt pinned to them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void pinnedIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        // getIdentifier looks the name up at runtime, so a match shows the constant equals the
        // packaged id.
        assertEquals(R.id.splash_retry, res.getIdentifier("splash_retry", "id", pkg));
        assertEquals("com.lanvozo.app:layout/activity_main", res.getResourceName(R.layout.activity_main));
        assertEquals("com.lanvozo.app:style/Theme.FpPicker.Dark",
                res.getResourceName(com.lanvozo.shared.filepicker.R.style.Theme_FpPicker_Dark));
        // The shell module's app_name and the app's own constant must be the same id.
        assertEquals(com.lanvozo.app.shell.R.string.app_name, R.string.app_name);
        // The format string puts its argument after "Cache: ", so "1 KB" gives "Cache: 1 KB".
        assertEquals("Cache: 1 KB", context.getString(R.string.cache_size_format, "1 KB"));
        // The update module's drawable is found under the app's package name, not its own.
        assertEquals(com.lanvozo.shared.update.R.drawable.upd_bg_card,
                res.getIdentifier("upd_bg_card", "drawable", pkg));
        assertEquals("com.lanvozo.app:string/wk_menu_home",
                res.getResourceName(com.lanvozo.shared.webkit.R.string.wk_menu_home));
    }
}
