/*
 * Checks the static helpers that settle a download's MIME type, its file name extension, HLS
 * detection and file kind, and how ImageSaver reads an image type from leading bytes.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileNamesTest {
    @Test
    public void typesFollowTheNameWhenTheServerIsVague() {
        // A generic server type gives way to the name's extension, whatever its case; a specific
        // type is kept, with its parameters dropped.
        assertEquals("application/pdf", FileNames.resolveMimeType("application/octet-stream", "a.PDF"));
        assertEquals("text/csv", FileNames.resolveMimeType("text/csv; charset=utf-8", "a.bin"));
        assertEquals("report.pdf", FileNames.appendExtension("report", "application/pdf"));
        // A name that already has an extension keeps it, even one that disagrees with the type.
        assertEquals("report.txt", FileNames.appendExtension("report.txt", "application/pdf"));
        assertTrue(FileNames.isHlsStream("https://x/live?id=1", "application/vnd.apple.mpegURL", "live"));
        assertTrue(FileNames.isHlsStream("https://x/live/index.m3u8?t=1", null, "index"));
        // A script-like name carries no extension that matches the type, so it does not match.
        assertFalse(FileNames.matchesMime("application/pdf", "download.php"));
        assertEquals(FileType.APK, FileType.classify("application/octet-stream", "app.apk"));
        assertEquals(FileType.VIDEO, FileType.classify("video/mp4", "clip.mp4"));
    }

    @Test
    public void imagesAreRecognisedByTheirBytes() {
        assertEquals("image/png", ImageSaver.detectMime(null, new byte[]{(byte) 0x89, 'P', 'N', 'G', 0}));
        // The bytes outrank the declared type: WebP bytes declared as image/png give image/webp,
        // and unrecognised bytes give null.
        assertEquals("image/webp", ImageSaver.detectMime("image/png",
            new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'E', 'B', 'P'}));
        assertEquals(null, ImageSaver.detectMime("text/html", new byte[]{'<', 'h'}));
        assertEquals("image/jpeg", ImageSaver.normalizeMime("IMAGE/JPG"));
    }
}
