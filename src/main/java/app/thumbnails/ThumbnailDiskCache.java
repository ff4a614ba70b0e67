/*
 * Stores thumbnails as JPEG files under the app cache directory, one file per key, named by the
 * SHA-1 hex of the key. loadBitmap refreshes a file's modification time on each successful decode.
 * Because trimCache deletes in ascending modification time, the least recently read or written
 * files go first. Saves create the directory on demand, and read and write failures come back as
 * null or as no file.
 */
package app.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public final class ThumbnailDiskCache {
    /**
     * A 200 MiB cap on the summed file lengths, enforced only when trimCache runs, never during a
     * save.
     */
    private static final long CACHE_LIMIT_BYTES = 200L * 1024L * 1024L;
    private final File dir;
    public ThumbnailDiskCache(Context context) {
        this.dir = new File(context.getCacheDir(), "mediapicker/thumbs");
    }
    private File fileFor(String key) {
        // Null or empty keys map to no file, so loadBitmap returns null and saveBitmap writes
        // nothing for them.
        if (key == null || key.isEmpty()) {
            return null;
        }
        return new File(dir, sha1(key) + ".jpg");
    }

    private static String sha1(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(value.getBytes("UTF-8"));
            StringBuilder out = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask turns the signed byte into 0..255, and values below 16 get a leading
                // zero so each byte yields two hex digits; for example, 10 becomes "0a".
                int current = b & 0xFF;
                if (current < 16) {
                    out.append('0');
                }
                out.append(Integer.toHexString(current));
            }
            return out.toString();
        } catch (Exception e) {
            // If SHA-1 or UTF-8 is unavailable, the file name falls back to the hex of the
            // string's hashCode.
            return Integer.toHexString(value.hashCode());
        }
    }

    public void trimCache() {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        long total = 0L;
        for (File file : files) {
            total += file.length();
        }
        if (total <= CACHE_LIMIT_BYTES) {
            return;
        }
        // Oldest files are deleted first until the cache fits the limit.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                return Long.compare(left.lastModified(), right.lastModified());
            }
        });
        // Example: with 210 MiB on disk, the oldest files are deleted until at least 10 MiB has
        // gone.
        for (File file : files) {
            if (total <= CACHE_LIMIT_BYTES) {
                return;
            }
            long length = file.length();
            // A failed delete leaves the total unchanged, so the loop moves on to the next-oldest
            // file.
            if (file.delete()) {
                total -= length;
            }
        }
    }

    public Bitmap loadBitmap(String key) {
        File file = fileFor(key);
        // Missing or zero-length files count as misses without any decode attempt.
        if (file == null || !file.isFile() || file.length() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                // Touching the file on a hit moves it to the end of trimCache's oldest-first
                // order.
                file.setLastModified(System.currentTimeMillis());
            }
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    public void saveBitmap(String key, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        File file = fileFor(key);
        if (file == null) {
            return;
        }
        OutputStream out = null;
        try {
            // The directory is created on the first save, and nothing is written if it cannot be
            // made.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            out = new FileOutputStream(file);
            // A partly written file is removed, so it is never read back as a thumbnail.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 88, out)) {
                file.delete();
            }
        } catch (Throwable ignored) {
            // Any exception while opening or writing also deletes the target file.
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
