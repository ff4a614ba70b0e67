/*
 * Checks the name helpers in ContentDispositionParser. It reads a file name from a
 * Content-Disposition header or from a response-content-disposition query parameter, then makes
 * the name safe and cuts it to a byte limit. Each assertion pairs a fixed input with its expected
 * output, and nothing is shared between tests.
 */
package com.lanvozo.shared.webkit.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ContentDispositionParserTest {
    @Test
    public void namesComeFromTheHeaderOrTheQuery() {
        // The header gives both filename and filename*, and the expected result is the decoded
        // filename* value rather than the quoted fallback.
        assertEquals("文档.txt", ContentDispositionParser.parseFileName(
            "attachment; filename=\"fallback.txt\"; filename*=UTF-8''%E6%96%87%E6%A1%A3.txt"));
        // Backslash-escaped quotes inside the quoted value are expected to come back without their
        // backslashes.
        assertEquals("a \"b\".pdf", ContentDispositionParser.parseFileName("attachment; filename=\"a \\\"b\\\".pdf\""));
        // An unquoted value ends at the semicolon, so the trailing size parameter does not become
        // part of the name.
        assertEquals("plain.zip", ContentDispositionParser.parseFileName("attachment; filename=plain.zip; size=3"));
        assertNull(ContentDispositionParser.parseFileName("inline"));
        // The parameter is percent-encoded inside the URL, so it must be decoded before it is read
        // as a header.
        assertEquals("r.csv", ContentDispositionParser.parseFileNameFromQuery(
            "https://s3.example/x?response-content-disposition=attachment%3B%20filename%3Dr.csv"));
        assertNull(ContentDispositionParser.parseFileNameFromQuery("https://example.com/get?id=3"));
    }

    @Test
    public void namesAreMadeSafeAndShort() {
        // Path parts, the colon and the trailing dot and space are expected to go, so
        // "../etc/pa:ss.txt. " becomes "pa_ss.txt".
        assertEquals("pa_ss.txt", ContentDispositionParser.sanitizeFileName("../etc/pa:ss.txt. "));
        // A name made only of dots and spaces has nothing left after cleaning, so the result is
        // null.
        assertNull(ContentDispositionParser.sanitizeFileName(" .. "));
        // Each 长 takes three bytes in UTF-8, so this name is 304 bytes. The cut must keep the
        // extension and come to 200 bytes or fewer.
        String longName = "长".repeat(100) + ".pdf";
        String cut = ContentDispositionParser.truncateFileName(longName);
        assertTrue(cut.endsWith("长.pdf"));
        assertTrue(cut.getBytes(StandardCharsets.UTF_8).length <= 200);
    }
}
