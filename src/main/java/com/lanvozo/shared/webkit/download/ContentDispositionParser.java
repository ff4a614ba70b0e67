package com.lanvozo.shared.webkit.download;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** File names for downloads: from Content-Disposition, the URL, or a probe of the server. */
public final class ContentDispositionParser {
    private static final Pattern EXTENDED =
        Pattern.compile("filename\\*\\s*=\\s*([^']*)'[^']*'([^;\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern QUOTED =
        Pattern.compile("filename\\s*=\\s*\"((?:\\\\.|[^\"\\\\])*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern PLAIN =
        Pattern.compile("filename\\s*=\\s*([^;\"]+)", Pattern.CASE_INSENSITIVE);
    private static final String RESERVED = "\\/:*?\"<>|";
    /** In UTF-8 bytes, well under the 255 that file systems allow. */
    private static final int MAX_NAME_BYTES = 200;

    private ContentDispositionParser() {}

    /** filename* (RFC 5987) first, then filename; null when neither is there. */
    public static String parseFileName(String contentDisposition) {
        if (TextUtils.isEmpty(contentDisposition)) return null;
        Matcher m = EXTENDED.matcher(contentDisposition);
        if (m.find()) {
            String charset = m.group(1).trim();
            try {
                String name = URLDecoder.decode(m.group(2).replace("+", "%2B"),
                    charset.isEmpty() ? "UTF-8" : charset);
                if (!name.trim().isEmpty()) return name.trim();
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                // Falls through to the plain filename.
            }
        }
        m = QUOTED.matcher(contentDisposition);
        String name = m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
        if (name == null) {
            m = PLAIN.matcher(contentDisposition);
            name = m.find() ? m.group(1) : null;
        }
        return name == null || name.trim().isEmpty() ? null : name.trim();
    }

    /** A name carried in the URL's query (filename, name, or an S3-style disposition). */
    public static String parseFileNameFromQuery(String url) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            Uri uri = Uri.parse(url);
            if (uri.isOpaque()) return null;
            String name = parseFileName(uri.getQueryParameter("response-content-disposition"));
            if (name == null) name = uri.getQueryParameter("filename");
            if (name == null) name = uri.getQueryParameter("name");
            return name == null || name.trim().isEmpty() ? null : name.trim();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The platform's guess from the URL's path and the MIME type; never null. */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        try {
            String name = URLUtil.guessFileName(url, contentDisposition, mimeType);
            if (!TextUtils.isEmpty(name)) return name;
        } catch (RuntimeException ignored) {
            // A URL the platform cannot read gets the plain name below.
        }
        return "download";
    }

    /**
     * Asks the server for the first byte only and reads the name from its Content-Disposition,
     * or from the last path segment of the URL it ended at. Blocks; null on any failure.
     */
    public static String fetchFileName(String url, String userAgent, String cookies, String referer) {
        HttpURLConnection conn = null;
        try {
            conn = HttpDownloader.open(url, userAgent, cookies, referer, "bytes=0-0");
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) return null;
            String name = parseFileName(conn.getHeaderField("Content-Disposition"));
            if (name != null) return name;
            String last = Uri.parse(conn.getURL().toString()).getLastPathSegment();
            return last != null && last.contains(".") ? last : null;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Keeps the last path segment, with reserved and control characters made '_'. */
    public static String sanitizeFileName(String name) {
        if (name == null) return null;
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        StringBuilder out = new StringBuilder();
        for (char c : name.substring(slash + 1).toCharArray()) {
            out.append(c < 0x20 || c == 0x7f || RESERVED.indexOf(c) >= 0 ? '_' : c);
        }
        int start = 0;
        int end = out.length();
        while (start < end && (out.charAt(start) == '.' || Character.isWhitespace(out.charAt(start)))) start++;
        while (end > start && (out.charAt(end - 1) == '.' || Character.isWhitespace(out.charAt(end - 1)))) end--;
        return start == end ? null : out.substring(start, end);
    }

    /** Shortens the base name until the whole name fits, keeping a short extension. */
    public static String truncateFileName(String name) {
        if (name == null || bytes(name) <= MAX_NAME_BYTES) return name;
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 && name.length() - dot <= 16 ? name.substring(dot) : "";
        String base = name.substring(0, name.length() - ext.length());
        while (!base.isEmpty() && bytes(base + ext) > MAX_NAME_BYTES) {
            base = base.substring(0, base.offsetByCodePoints(base.length(), -1));
        }
        return base + ext;
    }

    private static int bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }
}
