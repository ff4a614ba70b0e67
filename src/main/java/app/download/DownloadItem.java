package app.download;

import android.net.Uri;

/** One downloaded file as the download list shows it. */
public final class DownloadItem {
    public final String name;
    public final Uri uri;
    /** The folder it is in, e.g. "Download/Lanvozo". */
    public final String path;
    public final long size;
    /** Last modified, in milliseconds. */
    public final long time;
    public final String mimeType;
    public final FileType kind;

    public DownloadItem(String name, Uri uri, String path, long size, long time, String mimeType) {
        this.name = name;
        this.uri = uri;
        this.path = path;
        this.size = size;
        this.time = time;
        this.mimeType = FileNames.resolveMimeType(mimeType, name);
        this.kind = FileType.classify(this.mimeType, name);
    }
}
