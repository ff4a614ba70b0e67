package data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** Reads the MediaStore collections, newest first. */
public final class MediaStoreQuery {
    public static List<FileItem> queryImages(ContentResolver resolver) {
        return query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
    }

    public static List<FileItem> queryVideos(ContentResolver resolver) {
        return query(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2);
    }

    public static List<FileItem> queryAudio(ContentResolver resolver) {
        return query(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 3);
    }

    /**
     * Missing access gives an empty list, so one denied collection does not empty a merged list.
     * DATE_MODIFIED is in seconds; items carry milliseconds.
     */
    private static List<FileItem> query(ContentResolver resolver, Uri collection, int type) {
        List<FileItem> items = new ArrayList<>();
        String[] projection = type == 1
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DURATION};
        try (Cursor c = resolver.query(collection, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            if (c == null) return items;
            while (c.moveToNext()) {
                FileItem item = new FileItem(ContentUris.withAppendedId(collection, c.getLong(0)), c.getString(1),
                        c.getString(2), c.getLong(3), c.getLong(4) * 1000L, type, 0);
                if (type != 1) item.duration = c.getLong(5);
                items.add(item);
            }
        } catch (SecurityException denied) {
            items.clear();
        }
        return items;
    }
}
