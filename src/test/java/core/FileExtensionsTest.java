/*
 * Checks FileExtensions. The tests match a name and MIME type against an accept list, map accept
 * lists to category numbers, look up a MIME type by extension, and format the labels for zero
 * values. Each assertion is a fixed input against an expected output.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FileExtensionsTest {
    @Test
    public void matchesTypesWildcardsAndExtensionsIgnoringCaseAndSpaces() {
        assertTrue(FileExtensions.matches(null, "a.bin", "application/octet-stream"));
        assertTrue(FileExtensions.matches(new String[]{" ", ""}, "a.bin", null));
        assertTrue(FileExtensions.matches(new String[]{"text/plain", "*/*"}, "a.bin", null));
        // Entries are trimmed and compared without regard to case, and "*. DOCX" still matches
        // Letter.DOCX despite the inner space.
        String[] filters = {" Image/* ", "APPLICATION/PDF", "*. DOCX", ".md"};
        assertTrue(FileExtensions.matches(filters, "x", "image/png"));
        assertFalse(FileExtensions.matches(filters, "x", "video/mp4"));
        assertTrue(FileExtensions.matches(filters, "x", "application/pdf"));
        // A type must match the whole entry: application/pdf+zip is not application/pdf.
        assertFalse(FileExtensions.matches(filters, "x", "application/pdf+zip"));
        assertTrue(FileExtensions.matches(filters, "Letter.DOCX", null));
        // The last extension counts, so read.me.md matches the .md entry.
        assertTrue(FileExtensions.matches(filters, "read.me.md", "text/markdown"));
        // In docx.txt, "docx" comes before the dot, so the name does not match.
        assertFalse(FileExtensions.matches(filters, "docx.txt", "text/plain"));
        // With no name and no type, nothing can match.
        assertFalse(FileExtensions.matches(filters, null, null));
    }

    @Test
    public void categoriesFollowTheAcceptList() {
        // A missing list, or one holding a wildcard for all types, yields all six categories, 0 to
        // 5.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), FileExtensions.categoriesFor(null));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), FileExtensions.categoriesFor(new String[]{"image/*", "*/*"}));
        // Category 0 appears in every expected list here, alongside the categories the entries
        // select.
        assertEquals(Arrays.asList(0, 1, 3), FileExtensions.categoriesFor(new String[]{"image/png", " *.MP3"}));
        assertEquals(Arrays.asList(0, 2, 4, 5), FileExtensions.categoriesFor(new String[]{"video/*", ".unknownext"}));
        assertEquals("application/pdf", FileExtensions.mimeTypeForExtension("*.PDF"));
        // An unknown extension gives an empty string, not null.
        assertEquals("", FileExtensions.mimeTypeForExtension(".unknownext"));
    }

    @Test
    public void emptyLabelsForNoValue() {
        // Zero gives an empty label; 65000 ms is one minute and five seconds, shown as 01:05.
        assertEquals("", FileExtensions.formatDuration(0));
        assertEquals("01:05", FileExtensions.formatDuration(65_000));
        assertEquals("", FileExtensions.formatSize(0));
        assertEquals("", FileExtensions.formatDate(0));
    }
}
