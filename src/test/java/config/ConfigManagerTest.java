/*
 * Checks that one config fetch from the stub server fills every store the screens read.
 * ConfigManager's cache, SessionStore and ConfigStore must all report the same style, and the
 * start URL must move from the bare site root to index.html. fetch() registers a callback that
 * asserts it runs on the main looper and sets a flag, then polls with StubSite.waitUntil until the
 * flag is set; onError fails the test with its message.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.lanvozo.stubs.StubSite;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.update.UpdateInfo;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * Its before() sets lanvozo.server to the stub URL for this class.
     */
    @ClassRule
    public static final StubSite SITE = new StubSite();
    private final Context context = RuntimeEnvironment.getApplication();
    private ConfigResult result;

    @Test
    public void fetchStoresOneConfigThatEveryScreenReads() throws Exception {
        // A restarted server gives the stub's default answers for this fetch.
        SITE.restart();
        // Before any fetch there is no stored info, and the start URL is the site root.
        assertNull(SessionStore.getInstance().getInfo(context));
        assertEquals(StubSite.url(), SessionStore.getInstance().getStartUrl(context));
        fetch();
        assertFalse(result.failed);
        assertEquals(0, result.code);
        UpdateInfo update = result.updateInfo();
        assertEquals("1.1.0", update.version);
        // The download URL is kept relative, not joined to the site URL.
        assertEquals("files/lanvozo-1.1.0.apk", update.downloadUrl);
        // Release notes keep their line breaks.
        assertTrue(update.releaseNotes.contains("\n"));
        assertFalse(update.forced);
        // All three readers must return the same style, which shows that the one fetch wrote to
        // each of them.
        assertEquals("#1E88E5", ConfigManager.instance().getCached(context).style);
        assertEquals("#1E88E5", SessionStore.getInstance().getInfo(context).style);
        assertEquals("#1E88E5", ConfigStore.instance().load(context).style);
        assertEquals(StubSite.url() + "index.html", SessionStore.getInstance().getStartUrl(context));
    }

    /** Fetches and waits for the result, which must come on the main thread. */
    private void fetch() throws InterruptedException {
        // An array, so the anonymous callback can set the flag that the poll reads.
        boolean[] done = {false};
        ConfigManager.instance().fetch(context, new ConfigManager.Callback() {
            @Override
            public void onResult(ConfigResult answer) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                result = answer;
                done[0] = true;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        StubSite.waitUntil(() -> done[0]);
    }
}
