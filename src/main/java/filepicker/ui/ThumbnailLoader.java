/*
 * Loads image and video thumbnails off the main thread into ImageViews. load tags the view with a
 * key, shows a cached bitmap at once, and otherwise queues a LoadTask on three worker threads.
 * That task fills the shared cache and posts back through mainHandler. The cache is bounded by
 * bitmap bytes, and shutdown stops the workers and empties it.
 */
package filepicker.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import data.FileItem;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThumbnailLoader {

    final LruCache<String, Bitmap> cache;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;

    public ThumbnailLoader(Context ctx) {
        this.context = ctx.getApplicationContext();
        // An eighth of the maximum heap in bytes, e.g. 32 MB for a 256 MB heap. sizeOf also counts
        // bytes, so the units match.
        long maxMem = Runtime.getRuntime().maxMemory() / 8;
        cache = new LruCache<String, Bitmap>((int) maxMem) {
            @Override protected int sizeOf(String key, Bitmap b) { return b.getByteCount(); }
        };
    }

    public void load(final FileItem item, final ImageView iv,
                     final int targetSize) {
        if (item == null || iv == null || item.uri == null) return;
        // Including the target size keeps the same item's thumbnails at different sizes as
        // separate cache entries.
        final String key = item.key() + "@" + targetSize;
        // The tag is set before any early return, so a pending task for an older key sees the
        // mismatch and drops its bitmap.
        iv.setTag(key);

        Bitmap cached = cache.get(key);
        if (cached != null) { iv.setImageBitmap(cached); return; }
        iv.setImageDrawable(null);

        executor.execute(new LoadTask(this, item, targetSize, key, iv));
    }

    /** load thumbnail (IO thread) */
    final Bitmap loadBitmap(FileItem item, int targetSize) {
        try {
            // type 2 is video
            if (item.type == 2) {
                return extractVideoFrame(item.uri, targetSize);
            }
            return decodeImageUri(item.uri, targetSize);
        } catch (Exception e) {
            return null;
        }
    }

    /** use inSampleSize two-phase decoding */
    private Bitmap decodeImageUri(Uri uri, int targetSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels. The stream is then
        // reopened because the first one has been consumed.
        opts.inJustDecodeBounds = true;
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(is, null, opts);
        } catch (Exception e) { return null; }

        BitmapFactory.Options real = new BitmapFactory.Options();
        real.inSampleSize = calculateSampleSize(opts.outWidth, opts.outHeight, targetSize);
        // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
        real.inPreferredConfig = Bitmap.Config.RGB_565;

        try (InputStream is2 = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(is2, null, real);
        } catch (Exception e) { return null; }
    }

    /**
     * Doubles the sample while the longest side halved once more still reaches the target. For
     * 4000x3000 with target 360: 2000, 1000 and 500 pass, but 250 fails, giving 8. Non-positive
     * sizes, as after a failed bounds pass, give 1.
     */
    private int calculateSampleSize(int w, int h, int target) {
        int sample = 1;
        if (w <= 0 || h <= 0 || target <= 0) return sample;
        int largest = Math.max(w, h);
        while (largest / (sample * 2) >= target) sample *= 2;
        return sample;
    }

    private Bitmap extractVideoFrame(Uri uri, int targetSize) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // Takes the frame at time 0. The finally block releases the retriever whether this
            // succeeds or fails.
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }

    public void shutdown() {
        // After this call the executor rejects new tasks, so load must not be called again.
        executor.shutdownNow();
        cache.evictAll();
    }
}
