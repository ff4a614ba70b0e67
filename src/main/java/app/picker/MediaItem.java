/*
 * Holds one picked or pickable media entry as immutable fields, storing null strings as empty
 * strings so the four string getters never return null. Items come either from MediaStore rows,
 * with the content Uri kept as a string, or from fromCapture for something just shot. Selection
 * keys on the Uri string, so two items with the same string count as one selection.
 */
package app.picker;

import android.net.Uri;
import android.provider.MediaStore;

public final class MediaItem  {
    private final long id;
    private final String uri;
    private final int mediaType;
    private final String mimeType;
    private final String displayName;
    private final long size;
    private final int width;
    private final int height;
    private final long duration;
    private final long dateAddedMs;
    private final long bucketId;
    private final String bucketName;
    private final boolean captured;

    public MediaItem(long id, String uri, int mediaType, String mimeType, String displayName, long size, int width, int height, long duration, long dateAddedMs, long bucketId, String bucketName, boolean captured) {
        this.id = id;
        this.uri = uri == null ? "" : uri;
        this.mediaType = mediaType;
        this.mimeType = mimeType == null ? "" : mimeType;
        this.displayName = displayName == null ? "" : displayName;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.dateAddedMs = dateAddedMs;
        this.bucketId = bucketId;
        this.bucketName = bucketName == null ? "" : bucketName;
        this.captured = captured;
    }

    /**
     * Captured media has no MediaStore row, so its id and bucket id are -1 and its width and
     * height 0. The video flag fixes the MIME type, and the add time is the current clock in
     * milliseconds.
     */
    public static MediaItem fromCapture(Uri uri, boolean video, String displayName, long size, long duration) {
        return new MediaItem(-1, uri == null ? "" : uri.toString(), video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, video ? "video/mp4" : "image/jpeg", displayName, size, 0, 0, duration, System.currentTimeMillis(), -1, "", true);
    }

    public long getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    /**
     * An empty string, which is what a null Uri becomes, maps back to null here rather than being
     * parsed.
     */
    public Uri toUri() {
        return uri.isEmpty() ? null : Uri.parse(uri);
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public long getDateAddedMs() {
        return dateAddedMs;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public boolean isCaptured() {
        return captured;
    }

    public boolean isVideo() {
        return mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
    }

    /**
     * Matches on the MIME type alone, ignoring case.
     */
    public boolean isGif() {
        return "image/gif".equalsIgnoreCase(mimeType);
    }
}
