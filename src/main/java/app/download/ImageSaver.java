package app.download;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvozo.shared.webkit.download.ContentDispositionParser;
import com.lanvozo.shared.webkit.download.DownloadStorage;

/** Saves an image that a page holds (blob: or data:) in the gallery, where downloaded images go. */
public final class ImageSaver {
    private ImageSaver() {}

    /** Blocks: call it off the main thread. The name gets the extension of mime. */
    public static boolean saveImage(Activity activity, String fileName, String mime, byte[] bytes) {
        String name = ContentDispositionParser.sanitizeFileName(fileName);
        if (name == null) name = "image_" + System.currentTimeMillis();
        if (!FileNames.matchesMime(mime, name)) {
            int dot = name.lastIndexOf('.');
            name = FileNames.appendExtension(dot > 0 ? name.substring(0, dot) : name, mime);
        }
        return DownloadStorage.save(activity, FileType.IMAGE, name, mime, bytes);
    }

    /** The image type that the bytes start with, else the hint if it names an image; or null. */
    public static String detectMime(String mimeHint, byte[] bytes) {
        if (startsWith(bytes, 0, 0x89, 'P', 'N', 'G')) return "image/png";
        if (startsWith(bytes, 0, 0xFF, 0xD8, 0xFF)) return "image/jpeg";
        if (startsWith(bytes, 0, 'G', 'I', 'F', '8')) return "image/gif";
        if (startsWith(bytes, 0, 'R', 'I', 'F', 'F') && startsWith(bytes, 8, 'W', 'E', 'B', 'P')) {
            return "image/webp";
        }
        if (startsWith(bytes, 0, 'B', 'M')) return "image/bmp";
        return normalizeMime(mimeHint);
    }

    /** The canonical form of an image type this saver keeps, or null. */
    public static String normalizeMime(String mime) {
        if (TextUtils.isEmpty(mime)) return null;
        String type = FileNames.baseType(mime);
        if (type.equals("image/jpg") || type.equals("image/pjpeg")) return "image/jpeg";
        switch (type) {
            case "image/jpeg":
            case "image/png":
            case "image/gif":
            case "image/webp":
            case "image/bmp":
            case "image/heic":
            case "image/heif":
                return type;
            default:
                return null;
        }
    }

    public static boolean isGenericMime(String mime) {
        return FileNames.isGeneric(mime);
    }

    /** url may be a whole data: URL, so no name is taken from it. */
    public static String guessFileName(String url, String contentDisposition, String mime) {
        String name = ContentDispositionParser.parseFileName(contentDisposition);
        if (name == null) name = "image_" + System.currentTimeMillis();
        String type = normalizeMime(mime);
        return FileNames.appendExtension(name, type != null ? type : "image/jpeg");
    }

    private static boolean startsWith(byte[] bytes, int offset, int... magic) {
        if (bytes == null || bytes.length < offset + magic.length) return false;
        for (int i = 0; i < magic.length; i++) {
            if ((bytes[offset + i] & 0xFF) != magic[i]) return false;
        }
        return true;
    }
}
