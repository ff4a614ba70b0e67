package com.lanvozo.shared.webkit.download;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.download.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where downloads are kept: images in the gallery (MediaStore.Images, Pictures/), videos in
 * MediaStore.Video (Movies/) and everything else in MediaStore.Downloads (Download/), each in a
 * folder named after the app. An item is inserted with IS_PENDING=1, so neither the gallery nor
 * the download list shows a half-written file, and commit publishes it.
 * Below API 29, where those collections can't be written without the storage permission, the
 * app's own folders stand in: a file is written under a hidden ".pending-" name, gets its real
 * name on commit and is served through the app's FileProvider.
 */
public final class DownloadStorage {
    private static final String PENDING = ".pending-";
    private static final Object LOCK = new Object();

    private DownloadStorage() {}

    public static final class StorageTarget {
        public Uri uri;
        public String name;
        public String mimeType;
        public FileType kind;
        /** Below API 29 only: the file itself. */
        File file;
        volatile boolean pending = true;
    }

    /** Reserves a pending item of the kind; null when it can't be written. */
    public static StorageTarget allocate(Context context, FileType kind, String name, String mime) {
        StorageTarget target = new StorageTarget();
        target.name = name;
        target.mimeType = mime;
        target.kind = kind;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            target.file = reserve(context, kind, name);
            if (target.file == null) return null;
            target.name = target.file.getName().substring(PENDING.length());
            target.uri = uriFor(context, target.file);
            return target;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath(context, kind));
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        try {
            target.uri = context.getContentResolver().insert(collection(kind), values);
        } catch (RuntimeException e) {
            // MediaStore refuses a MIME type that its collection doesn't hold, or a full volume.
            return null;
        }
        return target.uri == null ? null : target;
    }

    /** Saves bytes as one committed item of the kind, for a caller that needs no URI. */
    public static boolean save(Context context, FileType kind, String name, String mime, byte[] bytes) {
        StorageTarget target = allocate(context, kind, name, mime);
        if (target == null) return false;
        try {
            try (OutputStream out = openOutput(context, target)) {
                out.write(bytes);
            }
            if (commit(context, target)) return true;
        } catch (IOException ignored) {
            // Released below.
        }
        release(context, target);
        return false;
    }

    public static OutputStream openOutput(Context context, StorageTarget target) throws IOException {
        if (target.file != null) return new FileOutputStream(target.file);
        OutputStream out = context.getContentResolver().openOutputStream(target.uri);
        if (out == null) throw new IOException("no output for " + target.uri);
        return out;
    }

    /** Publishes the item; below API 29 the file gets its real name and the URI points at it. */
    public static boolean commit(Context context, StorageTarget target) {
        if (target.file != null) {
            File done = new File(target.file.getParentFile(), target.name);
            if (!target.file.renameTo(done)) return false;
            target.file = done;
            target.uri = uriFor(context, done);
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            if (context.getContentResolver().update(target.uri, values, null, null) <= 0) return false;
        }
        target.pending = false;
        return true;
    }

    /** Drops an item that was not committed; null and repeated calls do nothing. */
    public static void release(Context context, StorageTarget target) {
        if (target == null || !target.pending) return;
        target.pending = false;
        if (target.file != null) {
            target.file.delete();
        } else {
            context.getContentResolver().delete(target.uri, null, null);
        }
    }

    /** The MediaStore collection that holds the kind (API 29+). */
    public static Uri collection(FileType kind) {
        return kind == FileType.IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            : kind == FileType.VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
    }

    /** The kind's folder in shared storage, e.g. "Pictures/Lanvozo/" (API 29+). */
    public static String relativePath(Context context, FileType kind) {
        return folder(kind) + "/" + context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/";
    }

    public static boolean isPending(File file) {
        return file.getName().startsWith(PENDING);
    }

    /** Below API 29: the app's folder that holds the kind, or null when it can't be made. */
    public static File directory(Context context, FileType kind) {
        String type = folder(kind);
        File dir = context.getExternalFilesDir(type);
        // Without external storage the app's internal files folder stands in.
        if (dir == null) dir = new File(context.getFilesDir(), type);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    public static Uri uriFor(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Creates the hidden pending file under a name that neither a saved nor a pending file has. */
    private static File reserve(Context context, FileType kind, String name) {
        File dir = directory(context, kind);
        if (dir == null) return null;
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String unique = name;
        synchronized (LOCK) {
            for (int i = 1; new File(dir, unique).exists() || new File(dir, PENDING + unique).exists(); i++) {
                unique = base + " (" + i + ")" + ext;
            }
            File file = new File(dir, PENDING + unique);
            try {
                return file.createNewFile() ? file : null;
            } catch (IOException e) {
                return null;
            }
        }
    }

    private static String folder(FileType kind) {
        return kind == FileType.IMAGE ? Environment.DIRECTORY_PICTURES
            : kind == FileType.VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS;
    }
}
