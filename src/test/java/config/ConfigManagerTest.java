package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.lanvozo.stubs.StubServer;

import d0.ConfigStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Path;

import app.update.UpdateInfo;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private static StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private ConfigResult result;
    private String error;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer(Path.of("stubs")).start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void clearServer() {
        System.clearProperty("lanvozo.server");
    }

    @Test
    public void fetchStoresOneConfigThatEveryScreenReads() throws Exception {
        System.setProperty("lanvozo.server", server.url());
        fetch();
        assertFalse(result.failed);
        assertEquals(0, result.code);
        UpdateInfo update = result.updateInfo();
        assertEquals("1.1.0", update.version);
        assertEquals("files/lanvozo-1.1.0.apk", update.downloadUrl);
        assertTrue(update.releaseNotes.contains("\n"));
        assertFalse(update.forced);
        assertEquals("#1E88E5", ConfigManager.instance().getCached(context).extra);
        assertEquals("#1E88E5", SessionStore.getInstance().getInfo(context).text);
        assertEquals("#1E88E5", ConfigStore.instance().load(context).value);
        assertEquals(server.url() + "index.html", SessionStore.getInstance().getStartUrl(context));
    }

    @Test
    public void aFailedFetchGivesTheStoredConfigMarkedFailedElseAnError() throws Exception {
        StubServer down = new StubServer(Path.of("stubs")).start(0);
        String downUrl = down.url();
        down.stop();
        System.setProperty("lanvozo.server", downUrl);
        fetch();
        assertNull(result);
        assertTrue(error, error.length() > 0);
        assertNull(SessionStore.getInstance().getInfo(context));
        assertEquals(downUrl, SessionStore.getInstance().getStartUrl(context));

        System.setProperty("lanvozo.server", server.url());
        server.set("style", "#112233");
        fetch();
        server.set("style", "#1E88E5");
        System.setProperty("lanvozo.server", downUrl);
        fetch();
        assertTrue(result.failed);
        assertEquals("#112233", result.extra);
    }

    /** Fetches and waits for the answer, which must come on the main thread. */
    private void fetch() throws InterruptedException {
        result = null;
        error = null;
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
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                error = message;
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no answer", done[0]);
    }
}
