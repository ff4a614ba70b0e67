package app.download;

import java.io.File;

/** One downloaded file as the download list shows it. */
public final class DownloadItem {
    public final String name;
    public final File file;
    public final long size;
    /** Last modified, in milliseconds. */
    public final long time;
    public final String mimeType;
    public final FileType kind;

    public DownloadItem(File file) {
        this.file = file;
        this.name = file.getName();
        this.size = file.length();
        this.time = file.lastModified();
        this.mimeType = FileNames.resolveMimeType(null, name);
        this.kind = FileType.classify(mimeType, name);
    }
}
