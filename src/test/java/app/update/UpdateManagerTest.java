/*
 * Checks two static helpers of the update manager: whether a server version counts as newer than
 * the app's, and how a download link is resolved against the configured server base. Before each
 * test the manager is set up with current version 1.9.0 and a local http base path.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Before
    public void init() {
        // The manager is set up through a static init, so it runs again before every test with the
        // same version and base.
        UpdateConfig config = new UpdateConfig();
        config.version = "1.9.0";
        config.baseUrl = "http://localhost:8765/app/";
        UpdateManager.init(RuntimeEnvironment.getApplication(), config);
    }

    @Test
    public void onlyANewerVersionIsAnUpdate() {
        // The expectations require numeric comparison part by part: 1.10 is newer than 1.9.0
        // because 10 > 9, a leading v is skipped, and 1.9 counts as equal to 1.9.0, so it is no
        // update.
        assertTrue(UpdateManager.isUpdateAvailable(info("1.10")));
        assertTrue(UpdateManager.isUpdateAvailable(info("v1.9.1")));
        assertFalse(UpdateManager.isUpdateAvailable(info("1.9")));
        assertFalse(UpdateManager.isUpdateAvailable(info("1.8.9")));
        // An empty version and a null info both give false rather than throwing.
        assertFalse(UpdateManager.isUpdateAvailable(info("")));
        assertFalse(UpdateManager.isUpdateAvailable(null));
    }

    @Test
    public void linksResolveAgainstTheServerAndStayOnHttp() {
        // Surrounding spaces are trimmed before joining onto the base, a leading slash keeps only
        // the base's scheme, host and port, and a leading // takes the base's scheme. Any other
        // scheme, a space inside the link, or null gives an empty string.
        assertEquals("http://localhost:8765/app/files/a.apk", UpdateManager.normalizeUrl(" files/a.apk "));
        assertEquals("http://localhost:8765/a.apk", UpdateManager.normalizeUrl("/a.apk"));
        assertEquals("http://cdn.localhost/a.apk", UpdateManager.normalizeUrl("//cdn.localhost/a.apk"));
        assertEquals("https://localhost/a.apk", UpdateManager.normalizeUrl("https://localhost/a.apk"));
        assertEquals("", UpdateManager.normalizeUrl("ftp://localhost/a.apk"));
        assertEquals("", UpdateManager.normalizeUrl("a b.apk"));
        assertEquals("", UpdateManager.normalizeUrl(null));
    }

    private static UpdateInfo info(String version) {
        UpdateInfo info = new UpdateInfo();
        info.version = version;
        return info;
    }
}
