package data;

import android.net.Uri;

/**
 * One file the picker can list. Dates are in milliseconds: dateModified orders the lists, date is
 * shown. type: 1 image, 2 video, 3 audio, anything else a file. source 4 marks a file from a saved
 * folder.
 */
public final class FileItem {
    public Uri uri;
    public String name;
    public String mimeType;
    public long size;
    public long dateModified;
    public long date;
    public long duration;
    public int type;
    public int source;
    /** Meta text shown when kind, duration, size and date are all empty. */
    public String detail;

    public FileItem(Uri uri, String name, String mimeType, long size, long dateMs, int type, int source) {
        this.uri = uri;
        this.name = name;
        this.mimeType = mimeType;
        this.size = size;
        this.dateModified = dateMs;
        this.date = dateMs;
        this.type = type;
        this.source = source;
    }

    /** Stable id for dedupe, selection and thumbnails. */
    public String key() {
        return String.valueOf(uri);
    }

    /** 1 image, 2 video, 3 audio, 0 for any other MIME type. */
    public static int typeOf(String mimeType) {
        if (mimeType == null) return 0;
        if (mimeType.startsWith("image/")) return 1;
        if (mimeType.startsWith("video/")) return 2;
        return mimeType.startsWith("audio/") ? 3 : 0;
    }
}
