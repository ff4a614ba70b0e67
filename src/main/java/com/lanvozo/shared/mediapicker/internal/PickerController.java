/*
 * Loads media items and albums through a MediaStoreReader on a background executor, then copies
 * the result into this controller's lists on the main thread and reports to a PickerListener.
 * Callers read items per album, toggle or add items in a shared Selection, and turn the selection
 * or any content URI into PickedItem records. The loading and released flags gate the load, so a
 * second loadAlbums call is ignored while one runs, and results that arrive after release are
 * dropped. Items accepted through addItem are kept apart and listed first in the all-media view.
 */
package com.lanvozo.shared.mediapicker.internal;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.picker.AddResult;
import app.picker.MediaBucket;
import app.picker.MediaItem;
import app.picker.MediaStoreReader;
import app.picker.Selection;
import mediapicker.PickerOptions;
import mediapicker.PickedItem;
import uiutil.AppExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class PickerController {

    private final Context context;
    private final PickerOptions config;
    private final PickerListener listener;
    private final Selection selection;
    private final MediaStoreReader loader = new MediaStoreReader();
    private final ExecutorService executor;

    private final List<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Items accepted by addItem, newest at index 0; loadAlbums never clears this list, so these
     * items survive a reload.
     */
    private final List<MediaItem> newItems = new ArrayList<>();
    private final List<MediaBucket> albums = new ArrayList<>();

    /**
     * Copied from the last successful load; stays false until one finishes.
     */
    private boolean hasItems;
    private boolean loading;
    private boolean released;

    public PickerController(Context context, PickerOptions config, PickerListener listener) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.listener = listener;
        this.selection = new Selection(config);
        this.executor = AppExecutors.newExecutor();
    }

    public interface PickerListener {
        void onLoadStarted();

        void onAlbumsLoaded(List<MediaBucket> albums, boolean hasItems);

        void onLoadFailed();

        void onSelectionChanged();

        void onItemRejected(AddResult result, MediaItem item);
    }

    public void loadAlbums() {
        // Only the main-thread callbacks and release clear loading, so repeated taps start at most
        // one load, and a released controller never loads again.
        if (loading || released) return;
        loading = true;
        listener.onLoadStarted();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final MediaStoreReader.BucketResult result =
                        loader.load(context, config.getMode());
                    AppExecutors.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The background task can finish after release; the update is posted
                            // to the main thread rather than the executor, so shutting the
                            // executor down does not cancel it, and this check drops it instead.
                            if (released) return;
                            loading = false;
                            mediaItems.clear();
                            mediaItems.addAll(result.items);
                            albums.clear();
                            albums.addAll(result.buckets);
                            hasItems = result.hasItems;
                            listener.onAlbumsLoaded(albums, hasItems);
                        }
                    });
                } catch (Throwable t) {
                    // Any Throwable from the load, errors included, ends in onLoadFailed on the
                    // main thread; the lists keep whatever an earlier load put there.
                    AppExecutors.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (released) return;
                            loading = false;
                            listener.onLoadFailed();
                        }
                    });
                }
            }
        });
    }

    public List<MediaBucket> getAlbums() {
        // The live list is returned, and each successful load clears and refills it.
        return albums;
    }

    public List<MediaItem> getItemsInBucket(long bucketId) {
        List<MediaItem> list = new ArrayList<>();
        // -1 stands for all media, newly added items first
        if (bucketId == -1L) {
            // For example, after addItem(A) and then addItem(B), the list is B, A, followed by
            // every loaded item in load order.
            list.addAll(newItems);
            list.addAll(mediaItems);
        } else {
            for (MediaItem item : mediaItems) {
                if (item.getBucketId() == bucketId) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public Selection getSelection() {
        return selection;
    }

    public AddResult toggleItem(MediaItem item) {
        // A null item is refused without any listener call.
        if (item == null) return AddResult.LIMIT_TOTAL;
        if (selection.contains(item)) {
            selection.remove(item);
            listener.onSelectionChanged();
            return AddResult.ADDED;
        }
        AddResult result = selection.add(item);
        if (result == AddResult.ADDED) {
            listener.onSelectionChanged();
        } else {
            // The listener hears about every refused add, with the Selection's reason.
            listener.onItemRejected(result, item);
        }
        return result;
    }

    public boolean addItem(MediaItem item) {
        if (item == null) return false;
        AddResult result = selection.add(item);
        if (result == AddResult.ADDED) {
            // Inserting at index 0 keeps the most recent addition at the head of the all-media
            // view.
            newItems.add(0, item);
            listener.onSelectionChanged();
            return true;
        }
        listener.onItemRejected(result, item);
        return false;
    }

    public List<PickedItem> getSelectedInfos() {
        List<PickedItem> list = new ArrayList<>();
        for (MediaItem item : selection.getItems()) {
            list.add(toInfo(item));
        }
        return list;
    }

    /**
     * Any failure while reading leaves the defaults: an empty name, an empty MIME type and a size
     * of 0.
     */
    public PickedItem queryInfo(Uri uri) {
        String mimeType = "";
        String displayName = "";
        long size = 0;
        Cursor cursor = null;
        try {
            // ContentResolver.getType returns null for an unknown type; the return statement maps
            // that to an empty string and to not-video.
            mimeType = context.getContentResolver().getType(uri);
            cursor = context.getContentResolver().query(
                uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE},
                null,
                null,
                null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // getColumnIndex gives -1 when the provider lacks the column, so both the index
                // check and the null check are needed before reading.
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                    displayName = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        } catch (Exception ignored) {
        } finally {
            // Closing in finally releases the cursor even when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        // OpenableColumns gives only name and size, so width, height and duration are 0; the MIME
        // type tells a video.
        return new PickedItem(
            uri.toString(),
            displayName,
            mimeType == null ? "" : mimeType,
            0,
            0,
            0,
            size,
            mimeType != null && mimeType.startsWith("video/"));
    }

    public boolean hasItems() {
        return hasItems;
    }

    public void release() {
        released = true;
        loading = false;
        // shutdownNow interrupts a running load and drops queued tasks; the released flag keeps
        // the controller from loading again afterwards.
        executor.shutdownNow();
    }

    /**
     * Arguments follow the same PickedItem constructor order as queryInfo: duration comes before
     * width and height.
     */
    public static PickedItem toInfo(MediaItem item) {
        return new PickedItem(item.getUri(), item.getDisplayName(), item.getMimeType(), item.getDuration(),
            item.getWidth(), item.getHeight(), item.getSize(), item.isVideo());
    }
}
