package app.download;

import java.util.Locale;

/** What a download is, for where it is kept, its badge and what follows it. */
public enum FileType {
    APK, IMAGE, VIDEO, FILE;

    public static FileType classify(String mime, String fileName) {
        String type = mime == null ? "" : mime.toLowerCase(Locale.ROOT);
        if ("apk".equals(FileNames.getExtension(fileName))
            || type.startsWith("application/vnd.android.package-archive")) {
            return APK;
        }
        if (type.startsWith("image/")) return IMAGE;
        if (type.startsWith("video/")) return VIDEO;
        return FILE;
    }
}
