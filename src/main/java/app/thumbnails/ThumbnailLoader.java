/*
 * Loads image and video thumbnails into ImageViews off the main thread. Each display method builds
 * a key from a prefix, the URI and the size, and tags the view with it. A memory hit is shown at
 * once; otherwise a load task is queued on the background executor. Both the task and its
 * main-thread apply step drop their result if the tag has changed. Grid and URI loads share the
 * memory and disk caches, while frame loads use only a three-entry frame cache. release stops the
 * executor and empties both memory caches.
 */
package app.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.LruCache;
import android.util.Size;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import app.picker.MediaItem;
import uiutil.AppExecutors;

public final class ThumbnailLoader {
    private final ExecutorService executor;
    private final Context appContext;
    /**
     * Holds the "g|" and "c|" entries, weighed in KiB by sizeOf.
     */
    final LruCache<String, Bitmap> memoryCache;
    /**
     * Without a sizeOf override, each bitmap counts as one, so at most three preview frames stay
     * in memory.
     */
    final LruCache<String, Bitmap> frameCache;
    final ThumbnailDiskCache diskCache;
    public ThumbnailLoader(Context context) {
        this.appContext = context.getApplicationContext();
        this.diskCache = new ThumbnailDiskCache(appContext);
        long maxMemory = Runtime.getRuntime().maxMemory();
        // The budget is a sixth of the maximum heap, capped at 48 MiB and expressed in KiB. A 256
        // MiB heap gives 44739242 bytes, or 43690 KiB; a 512 MiB heap hits the cap at 49152 KiB.
        // Below 1024 KiB the budget is raised to 1024.
        int memoryKib = (int) (Math.min(maxMemory / 6L, 48 * 1024 * 1024) / 1024L);
        this.memoryCache = new LruCache<String, Bitmap>(Math.max(1024, memoryKib)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry by its allocation in KiB, at least 1, so units match the KiB
                // budget.
                return Math.max(1, value.getAllocationByteCount() / 1024);
            }
        };
        this.frameCache = new LruCache<String, Bitmap>(3);
        this.executor = AppExecutors.background();
    }

    private static void closeQuietly(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The first non-null source wins: the system thumbnail, then a sampled decode of the content
     * URI, then a video frame for videos only. preferArgb chooses ARGB_8888 over RGB_565 in every
     * path.
     */
    Bitmap decodeItem(MediaItem item, int width, int height, boolean preferArgb) {
        Bitmap bitmap = loadSystemThumbnail(item, width, height, preferArgb);
        if (bitmap == null) {
            bitmap = decodeUri(item.toUri(), width, height, preferArgb, 1);
        }
        if (bitmap == null && item.isVideo()) {
            bitmap = decodeVideoFrame(item, width, height, preferArgb);
        }
        return bitmap;
    }

    private Bitmap loadSystemThumbnail(MediaItem item, int width, int height, boolean preferArgb) {
        // Captured items, items without a positive id and items without a URI skip straight to the
        // decode path.
        if (item.isCaptured() || item.getId() <= 0 || item.toUri() == null) {
            return null;
        }
        try {
            Bitmap bitmap = appContext.getContentResolver().loadThumbnail(item.toUri(), new Size(width, height), null);
            // A HARDWARE-config result is copied into a software config, and any failure yields
            // null so decodeItem falls through to the next source.
            return copyHardwareBitmap(bitmap, preferArgb);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The URI is read in two passes, one for bounds only and one for pixels. attempt starts at 1
     * and raises the sample size on the retry.
     */
    Bitmap decodeUri(Uri uri, int width, int height, boolean preferArgb, int attempt) {
        if (uri == null) {
            return null;
        }
        InputStream boundsInput = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            boundsInput = appContext.getContentResolver().openInputStream(uri);
            if (boundsInput == null) {
                return null;
            }
            BitmapFactory.decodeStream(boundsInput, null, bounds);
            // The bounds stream is closed here and nulled so the outer finally does not close it
            // again.
            closeQuietly(boundsInput);
            boundsInput = null;
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = calculateSampleSize(bounds.outWidth, bounds.outHeight, width, height);
            // Attempt 1 keeps the computed sample and attempt 2 doubles it; for example, 4 becomes
            // 8.
            sample <<= Math.max(0, attempt - 1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            options.inPreferredConfig = preferArgb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            InputStream imageInput = appContext.getContentResolver().openInputStream(uri);
            if (imageInput == null) {
                return null;
            }
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(imageInput, null, options);
                if (bitmap == null) {
                    return null;
                }
                // Orientation comes from a third stream on the same URI, and the pixels are
                // rotated to match it.
                int orientation = readOrientation(uri);
                return rotateBitmap(bitmap, orientation);
            } catch (OutOfMemoryError oom) {
                // Retry once with a doubled sample size.
                if (attempt >= 2) {
                    return null;
                }
                // The retry opens its own streams, and this attempt's imageInput is closed by the
                // inner finally only after the retry returns.
                return decodeUri(uri, width, height, preferArgb, attempt + 1);
            } finally {
                closeQuietly(imageInput);
            }
        } catch (Throwable e) {
            // Any other failure, including running out of memory in the bounds pass, ends as null.
            return null;
        } finally {
            closeQuietly(boundsInput);
        }
    }

    private Bitmap decodeVideoFrame(MediaItem item, int width, int height, boolean preferArgb) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(appContext, item.toUri());
            // A negative time with OPTION_CLOSEST_SYNC asks for a representative sync frame, which
            // is then shrunk to fit the box.
            Bitmap frame = retriever.getFrameAtTime(-1L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            return scaleBitmap(frame, width, height, preferArgb);
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Maps EXIF orientation to clockwise degrees. Mirrored or missing values and any read failure
     * count as 0.
     */
    private int readOrientation(Uri uri) {
        InputStream input = null;
        try {
            input = appContext.getContentResolver().openInputStream(uri);
            if (input == null) {
                return 0;
            }
            ExifInterface exif = new ExifInterface(input);
            int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (value == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            }
            if (value == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            }
            if (value == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
            return 0;
        } catch (Throwable e) {
            return 0;
        } finally {
            closeQuietly(input);
        }
    }

    /**
     * When a new rotated bitmap is created, the source is recycled, so callers must keep only the
     * returned bitmap.
     */
    private Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (source == null || degrees == 0) {
            return source;
        }
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // createBitmap can return the source itself, which must then stay unrecycled.
            if (rotated == null || rotated == source) {
                return source;
            }
            source.recycle();
            return rotated;
        } catch (Throwable ignored) {
            return source;
        }
    }

    final Bitmap loadFromDisk(String key) {
        try {
            return diskCache.loadBitmap(key);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Finds the largest power-of-two sample that keeps both sides at or above the request. For a
     * 4000x3000 image and a 256x256 request, halving to 2000x1500, 1000x750 and 500x375 passes,
     * but 250x187 fails, so the sample is 8.
     */
    private int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while ((width / (sample * 2)) >= reqWidth && (height / (sample * 2)) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    private Bitmap scaleBitmap(Bitmap source, int width, int height, boolean preferArgb) {
        if (source == null) {
            return null;
        }
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        if (srcWidth <= 0 || srcHeight <= 0) {
            return null;
        }
        // Fits the frame inside the box while keeping its aspect ratio, and returns frames already
        // within it unscaled. For example, 1920x1080 into 256x256 gives a scale of 0.1333 and an
        // output of 256x144.
        float scale = Math.min(width / (float) srcWidth, height / (float) srcHeight);
        if (scale >= 1f) {
            return source;
        }
        try {
            int outWidth = Math.max(1, Math.round(srcWidth * scale));
            int outHeight = Math.max(1, Math.round(srcHeight * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(source, outWidth, outHeight, true);
            if (scaled == null || scaled == source) {
                return source;
            }
            // For RGB_565, the scaled bitmap is copied down and recycled; if that copy fails, the
            // scaled ARGB bitmap is kept instead.
            if (!preferArgb) {
                Bitmap converted = scaled.copy(Bitmap.Config.RGB_565, false);
                if (converted != null) {
                    scaled.recycle();
                    return converted;
                }
            }
            source.recycle();
            return scaled;
        } catch (Throwable e) {
            return source;
        }
    }

    /**
     * Non-hardware bitmaps pass through unchanged. A hardware bitmap is replaced by a software
     * copy, and a failed copy yields null.
     */
    private Bitmap copyHardwareBitmap(Bitmap bitmap, boolean preferArgb) {
        if (bitmap == null) {
            return null;
        }
        try {
            if (bitmap.getConfig() != Bitmap.Config.HARDWARE) {
                return bitmap;
            }
            return bitmap.copy(preferArgb ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565, false);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Runs the trim on the background executor, so directory listing and deletes stay off the
     * calling thread.
     */
    public void trimDiskCache() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                diskCache.trimCache();
            }
        });
    }

    /**
     * URI loads use the "c|" key with the memory and disk caches. UriLoadTask raises the decode
     * size to at least 128, but the key keeps the raw size.
     */
    public void displayUri(Uri uri, int width, int height, ImageView view) {
        if (uri == null || view == null) {
            return;
        }
        String key = "c|" + uri + "|" + width + "x" + height;
        // The tag is set before the cache lookup, so any earlier pending task for this view sees a
        // different key and drops its result.
        view.setTag(key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new UriLoadTask(this, key, uri, width, height, view));
    }

    public void displayItem(MediaItem item, int width, int height, ImageView view, Runnable onDone) {
        if (item == null || view == null) {
            return;
        }
        // Sizes are raised to at least 128 before the key is built, so a 96x96 request and a
        // 128x128 request share the same "...|128x128" key.
        int safeWidth = Math.max(128, width);
        int safeHeight = Math.max(128, height);
        String key = "g|" + item.getUri() + "|" + safeWidth + "x" + safeHeight;
        view.setTag(key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new GridLoadTask(this, key, view, item, safeWidth, safeHeight, onDone));
    }

    public void displayFrame(MediaItem item, int width, int height, ImageView view, Runnable onDone) {
        if (item == null || view == null) {
            return;
        }
        // Frame keys keep the raw size and are looked up only in the frame cache.
        String key = "p|" + item.getUri() + "|" + width + "x" + height;
        view.setTag(key);
        Bitmap cached = frameCache.get(key);
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new FrameLoadTask(this, key, view, item, width, height, onDone));
    }

    /**
     * shutdownNow discards queued loads and attempts to stop running ones. evictAll only drops
     * cache references, because no entryRemoved override recycles the bitmaps.
     */
    public void release() {
        executor.shutdownNow();
        memoryCache.evictAll();
        frameCache.evictAll();
    }

}
