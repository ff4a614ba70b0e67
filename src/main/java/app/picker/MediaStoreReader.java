/*
 * Reads device images and videos from MediaStore into MediaItem lists and groups them into
 * MediaBucket albums. load first queries the shared Files collection filtered by media type; if
 * that throws a RuntimeException, it queries the image and video collections separately and merges
 * them. Both paths return items newest first, by add date and then by id. buildBuckets relies on
 * that order to take each album's cover and date from its first item.
 */
package app.picker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mediapicker.PickerOptions;

public final class MediaStoreReader {
    /**
     * hasItems is true only when at least one item carried a bucket id, not merely when items is
     * non-empty.
     */
    public static final class BucketResult {
        public final List<MediaItem> items;
        public final List<MediaBucket> buckets;
        public final boolean hasItems;

        BucketResult(List<MediaItem> items, List<MediaBucket> buckets, boolean hasItems) {
            this.items = items;
            this.buckets = buckets;
            this.hasItems = hasItems;
        }
    }

    /**
     * Only a RuntimeException from the Files query triggers the fallback; an exception thrown by
     * the fallback itself reaches the caller.
     */
    public BucketResult load(Context context, int mode) {
        List<MediaItem> items;
        try {
            items = queryFiles(context, mode, true);
        } catch (RuntimeException e) {
            // Fall back to the separate image and video collections
            items = queryImagesAndVideos(context, mode);
        }
        return buildBuckets(items);
    }

    /**
     * Counts items per bucket id in first-seen order. Since items arrive newest first, a bucket's
     * first item supplies its cover and date. Each later non-empty name replaces the stored one,
     * so items named "" then "Camera" leave the bucket named "Camera".
     */
    private BucketResult buildBuckets(List<MediaItem> items) {
        Map<Long, int[]> countMap = new LinkedHashMap<>();
        Map<Long, String> nameMap = new LinkedHashMap<>();
        Map<Long, Uri> coverMap = new LinkedHashMap<>();
        Map<Long, Long> dateMap = new LinkedHashMap<>();
        boolean hasItems = false;
        for (MediaItem item : items) {
            // Items whose bucket column was missing or null carry Long.MIN_VALUE; they join no
            // album but still count toward the all-items entry.
            if (item.getBucketId() == Long.MIN_VALUE) continue;
            Long key = item.getBucketId();
            int[] count = countMap.get(key);
            if (count == null) {
                countMap.put(key, new int[]{1});
                nameMap.put(key, item.getBucketName());
                coverMap.put(key, item.toUri());
                dateMap.put(key, item.getDateAddedMs());
            } else {
                count[0]++;
                if (item.getBucketName().length() > 0) nameMap.put(key, item.getBucketName());
            }
            hasItems = true;
        }
        List<MediaBucket> buckets = new ArrayList<>();
        // The first bucket (id -1) holds all items
        buckets.add(new MediaBucket(-1, "", items.size(), items.isEmpty() ? null : items.get(0).toUri(), items.isEmpty() ? 0 : items.get(0).getDateAddedMs()));
        // The all-items entry is added even for an empty list, with a null cover and date 0;
        // albums follow only when some item had a bucket.
        if (hasItems) {
            List<MediaBucket> list = new ArrayList<>();
            for (Map.Entry<Long, int[]> entry : countMap.entrySet()) {
                long id = entry.getKey();
                if (entry.getValue()[0] <= 0) continue;
                MediaBucket bucket = new MediaBucket(id, nameMap.get(id), entry.getValue()[0], coverMap.get(id), dateMap.get(id) == null ? 0 : dateMap.get(id));
                list.add(bucket);
            }
            // Albums are ordered by their newest item, newest first; Collections.sort is stable,
            // so albums with equal dates keep first-seen order.
            Collections.sort(list, new Comparator<MediaBucket>() {
                @Override
                public int compare(MediaBucket a, MediaBucket b) {
                    if (a.getDate() == b.getDate()) return 0;
                    return a.getDate() > b.getDate() ? -1 : 1;
                }
            });
            buckets.addAll(list);
        }
        return new BucketResult(items, buckets, hasItems);
    }

    // mode: 1 images only, 2 videos only, anything else both
    private List<MediaItem> queryFiles(Context context, int mode, boolean includeDuration) {
        // The WHERE clause is built only from MediaStore constants, so selectionArgs stay null.
        String selection = mode == PickerOptions.MODE_IMAGE ?
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE :
                mode == PickerOptions.MODE_VIDEO ?
                        MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO :
                        MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "," + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        return queryItems(context, MediaStore.Files.getContentUri("external"), selection, includeDuration, 0);
    }

    /**
     * Only the image, video and mixed mode constants start a query here, so any other mode value
     * yields an empty list. Each query comes back sorted on its own, so the merged list is
     * re-sorted the same way as the Files path: add date descending, then id descending.
     */
    private List<MediaItem> queryImagesAndVideos(Context context, int mode) {
        List<MediaItem> items = new ArrayList<>();
        if (mode == PickerOptions.MODE_IMAGE || mode == PickerOptions.MODE_MIXED) {
            items.addAll(queryItems(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, true, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if (mode == PickerOptions.MODE_VIDEO || mode == PickerOptions.MODE_MIXED) {
            items.addAll(queryItems(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, true, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }
        Collections.sort(items, new Comparator<MediaItem>() {
            @Override
            public int compare(MediaItem a, MediaItem b) {
                if (a.getDateAddedMs() == b.getDateAddedMs()) return a.getId() > b.getId() ? -1 : (a.getId() < b.getId() ? 1 : 0);
                return a.getDateAddedMs() > b.getDateAddedMs() ? -1 : (a.getDateAddedMs() < b.getDateAddedMs() ? 1 : 0);
            }
        });
        return items;
    }

    /**
     * A fixedMediaType of 0 means the type is read from each row; any other value overrides it.
     * Columns are looked up by name, and one the provider does not return gets index -1 and a
     * default value instead of failing.
     */
    private List<MediaItem> queryItems(Context context, Uri collection, String selection, boolean includeDuration, int fixedMediaType) {
        List<String> projectionList = new ArrayList<>();
        projectionList.add(MediaStore.MediaColumns._ID);
        projectionList.add(MediaStore.MediaColumns.DISPLAY_NAME);
        projectionList.add(MediaStore.MediaColumns.BUCKET_ID);
        projectionList.add(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
        projectionList.add(MediaStore.MediaColumns.DATE_ADDED);
        projectionList.add(MediaStore.MediaColumns.MIME_TYPE);
        projectionList.add(MediaStore.MediaColumns.SIZE);
        projectionList.add(MediaStore.MediaColumns.WIDTH);
        projectionList.add(MediaStore.MediaColumns.HEIGHT);
        projectionList.add(MediaStore.Files.FileColumns.MEDIA_TYPE);
        if (includeDuration) projectionList.add(MediaStore.MediaColumns.DURATION);
        List<MediaItem> items = new ArrayList<>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(collection, projectionList.toArray(new String[0]), selection, null, MediaStore.MediaColumns.DATE_ADDED + " DESC, " + MediaStore.MediaColumns._ID + " DESC");
            // ContentResolver.query can return null; the empty list then gives only the all-items
            // entry.
            if (c == null) return items;
            int idIndex = c.getColumnIndex(MediaStore.MediaColumns._ID);
            int nameIndex = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int bucketIdIndex = c.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID);
            int bucketNameIndex = c.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            int dateIndex = c.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            int mimeIndex = c.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            int sizeIndex = c.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int widthIndex = c.getColumnIndex(MediaStore.MediaColumns.WIDTH);
            int heightIndex = c.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
            int durationIndex = includeDuration ? c.getColumnIndex(MediaStore.MediaColumns.DURATION) : -1;
            int mediaTypeIndex = c.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            while (c.moveToNext()) {
                long id = idIndex < 0 ? 0 : c.getLong(idIndex);
                // With no fixed type and no MEDIA_TYPE column, a row is treated as an image.
                int mediaType = fixedMediaType != 0 ? fixedMediaType : (mediaTypeIndex < 0 ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : c.getInt(mediaTypeIndex));
                // The Uri is always built on the Images or Video collection, even for Files rows,
                // so items from either query path carry Uris of the same per-type form that
                // Selection uses as keys.
                Uri uri = ContentUris.withAppendedId(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // Long.MIN_VALUE marks a missing or null bucket, so a real bucket id of 0 is still
                // usable.
                long bucketId = bucketIdIndex < 0 || c.isNull(bucketIdIndex) ? Long.MIN_VALUE : c.getLong(bucketIdIndex);
                String bucketName = bucketNameIndex < 0 || c.isNull(bucketNameIndex) ? "" : c.getString(bucketNameIndex);
                // DATE_ADDED is in seconds and is scaled to milliseconds, so 1,700,000,000 becomes
                // 1,700,000,000,000; a missing value becomes 0.
                long dateSeconds = dateIndex < 0 || c.isNull(dateIndex) ? 0 : c.getLong(dateIndex);
                MediaItem item = new MediaItem(id, uri.toString(), mediaType,
                        mimeIndex < 0 ? "" : c.getString(mimeIndex),
                        nameIndex < 0 ? "" : c.getString(nameIndex),
                        sizeIndex < 0 || c.isNull(sizeIndex) ? 0 : c.getLong(sizeIndex),
                        widthIndex < 0 || c.isNull(widthIndex) ? 0 : c.getInt(widthIndex),
                        heightIndex < 0 || c.isNull(heightIndex) ? 0 : c.getInt(heightIndex),
                        durationIndex < 0 || c.isNull(durationIndex) ? 0 : c.getLong(durationIndex),
                        dateSeconds * 1000L, bucketId, bucketName, false);
                items.add(item);
            }
        } finally {
            // Closes the cursor on every exit, including an exception that load may catch for its
            // fallback.
            if (c != null) c.close();
        }
        return items;
    }
}
