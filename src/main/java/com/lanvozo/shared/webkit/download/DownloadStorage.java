package com.lanvozo.shared.webkit.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.download.FileType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Where downloads are kept: the app's own Pictures (images), Movies (videos) and Download
 * (everything else) folders. A file is written under a hidden ".pending-" name and gets its real
 * name on commit, so the download list never shows a half-written file. URIs go through the app's
 * FileProvider, so other apps (viewer, installer) can read them.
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
        File file;
    }

    /** Reserves a unique name in the kind's folder; null when the folder can't be written. */
    public static StorageTarget allocate(Context context, FileType kind, String name, String mime) {
        File file = reserve(context, kind, name);
        if (file == null) return null;
        StorageTarget target = new StorageTarget();
        target.file = file;
        target.name = file.getName().substring(PENDING.length());
        target.mimeType = mime;
        target.kind = kind;
        target.uri = uriFor(context, file);
        return target;
    }

    /** Saves bytes under a free name in the kind's folder, for a caller that needs no URI. */
    public static boolean save(Context context, FileType kind, String name, byte[] bytes) {
        File file = reserve(context, kind, name);
        if (file == null) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            file.delete();
            return false;
        }
        if (file.renameTo(new File(file.getParentFile(), file.getName().substring(PENDING.length())))) {
            return true;
        }
        file.delete();
        return false;
    }

    public static OutputStream openOutput(Context context, StorageTarget target) throws IOException {
        return new FileOutputStream(target.file);
    }

    /** Gives the file its real name; the target's URI then points at it. */
    public static boolean commit(Context context, StorageTarget target) {
        File done = new File(target.file.getParentFile(), target.name);
        if (!target.file.renameTo(done)) return false;
        target.file = done;
        target.uri = uriFor(context, done);
        return true;
    }

    /** Drops a file that was not committed; null and repeated calls do nothing. */
    public static void release(Context context, StorageTarget target) {
        if (target != null && target.file.getName().startsWith(PENDING)) {
            target.file.delete();
        }
    }

    public static boolean isPending(File file) {
        return file.getName().startsWith(PENDING);
    }

    /** The folders that hold downloads, as far as they exist. */
    public static List<File> directories(Context context) {
        List<File> dirs = new ArrayList<>();
        for (FileType kind : new FileType[]{FileType.IMAGE, FileType.VIDEO, FileType.FILE}) {
            File dir = directory(context, kind);
            if (dir != null) dirs.add(dir);
        }
        return dirs;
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

    private static File directory(Context context, FileType kind) {
        String type = kind == FileType.IMAGE ? Environment.DIRECTORY_PICTURES
            : kind == FileType.VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS;
        File dir = context.getExternalFilesDir(type);
        // Without external storage the app's internal files folder stands in.
        if (dir == null) dir = new File(context.getFilesDir(), type);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }
}
