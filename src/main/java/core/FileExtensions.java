package core;

import android.webkit.MimeTypeMap;

import app.download.SizeFormatter;
import uiutil.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Accept-list rules and labels of the file picker. A filter is a MIME type, "type/*", ".ext" or
 * "*.ext"; case and spaces do not count. Categories: 0 recent, 1 images, 2 video, 3 audio,
 * 4 documents, 5 downloads (saved folders).
 */
public final class FileExtensions {

    /** Recent always; each media category its types allow; documents and downloads for any other type. */
    public static List<Integer> categoriesFor(String[] filters) {
        boolean images = false, video = false, audio = false, documents = false, any = false;
        if (filters != null) {
            for (String raw : filters) {
                String filter = clean(raw);
                if (filter.isEmpty()) continue;
                any = true;
                String mime = isExtension(filter) ? mimeTypeForExtension(filter) : filter;
                if (mime.equals("*/*")) {
                    images = video = audio = documents = true;
                } else if (mime.startsWith("image/")) {
                    images = true;
                } else if (mime.startsWith("video/")) {
                    video = true;
                } else if (mime.startsWith("audio/")) {
                    audio = true;
                } else {
                    documents = true;
                }
            }
        }
        if (!any) images = video = audio = documents = true;
        List<Integer> categories = new ArrayList<>();
        categories.add(0);
        if (images) categories.add(1);
        if (video) categories.add(2);
        if (audio) categories.add(3);
        if (documents) {
            categories.add(4);
            categories.add(5);
        }
        return categories;
    }

    /** No filters, or the any-type filter, match everything; extensions are matched against the name. */
    public static boolean matches(String[] filters, String name, String mime) {
        String lowerName = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        String lowerMime = clean(mime);
        boolean any = false;
        if (filters != null) {
            for (String raw : filters) {
                String filter = clean(raw);
                if (filter.isEmpty()) continue;
                any = true;
                if (filter.equals("*/*")) return true;
                if (isExtension(filter)) {
                    if (lowerName.endsWith(filter.substring(filter.indexOf('.')))) return true;
                } else if (filter.endsWith("/*")) {
                    if (lowerMime.startsWith(filter.substring(0, filter.length() - 1))) return true;
                } else if (filter.equals(lowerMime)) {
                    return true;
                }
            }
        }
        return !any;
    }

    /** ".pdf" or "*.pdf" gives "application/pdf"; an unknown extension gives "". */
    public static String mimeTypeForExtension(String extension) {
        String ext = clean(extension);
        ext = ext.substring(ext.lastIndexOf('.') + 1);
        String mime = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "" : mime;
    }

    public static String formatSize(long bytes) {
        return bytes <= 0 ? "" : SizeFormatter.format(bytes);
    }

    public static String formatDate(long ms) {
        return TimeFormatter.formatDate(ms);
    }

    /** "" for no duration, so the label is hidden. */
    public static String formatDuration(long ms) {
        return ms <= 0 ? "" : TimeFormatter.formatDuration(ms);
    }

    private static boolean isExtension(String filter) {
        return filter.startsWith(".") || filter.startsWith("*.");
    }

    private static String clean(String value) {
        return value == null ? "" : value.replaceAll("\\s", "").toLowerCase(Locale.ROOT);
    }
}
