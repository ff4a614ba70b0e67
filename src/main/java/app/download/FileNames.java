package app.download;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/** File names and the MIME types they imply. */
public final class FileNames {
    private FileNames() {}

    /** Lower case, without the dot; "" when the name has none. */
    public static String getExtension(String name) {
        if (name == null) return "";
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /** The declared type, or the extension's when the declared one is missing or generic. */
    public static String resolveMimeType(String declared, String name) {
        String fromName = mimeOf(name);
        if (isGeneric(declared)) return fromName != null ? fromName : "application/octet-stream";
        return baseType(declared);
    }

    /** Adds the type's extension to a name that has none. */
    public static String appendExtension(String name, String mime) {
        if (!getExtension(name).isEmpty() || isGeneric(mime)) return name;
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(baseType(mime));
        return ext == null ? name : name + "." + ext;
    }

    /** An HLS playlist (.m3u8 or an mpegurl type): a stream, not a file. */
    public static boolean isHlsStream(String url, String mime, String name) {
        if (mime != null && mime.toLowerCase(Locale.ROOT).contains("mpegurl")) return true;
        if ("m3u8".equals(getExtension(name))) return true;
        String path = url == null ? null : Uri.parse(url).getPath();
        return "m3u8".equals(getExtension(path));
    }

    /** Whether the name's extension stands for the declared type (any known one if it is generic). */
    public static boolean matchesMime(String mime, String name) {
        String fromName = mimeOf(name);
        return fromName != null && (isGeneric(mime) || fromName.equals(baseType(mime)));
    }

    static boolean isGeneric(String mime) {
        if (TextUtils.isEmpty(mime)) return true;
        String type = baseType(mime);
        return type.endsWith("/octet-stream") || type.equals("*/*") || type.endsWith("/force-download");
    }

    private static String mimeOf(String name) {
        String ext = getExtension(name);
        return ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    static String baseType(String mime) {
        int semi = mime.indexOf(';');
        return (semi < 0 ? mime : mime.substring(0, semi)).trim().toLowerCase(Locale.ROOT);
    }
}
