/*
 * Holds one album row for the picker: its id, its name with null stored as an empty string, its
 * item count, cover Uri and date. An id of -1 marks the all-items entry that MediaStoreReader puts
 * first.
 */
package app.picker;

import android.net.Uri;

public final class MediaBucket {
    private final long id;
    private final String name;
    private final int count;
    private final Uri coverUri;
    private final long date;

    public MediaBucket(long id, String name, int count, Uri coverUri, long date) {
        this.id = id;
        this.name = name == null ? "" : name;
        this.count = count;
        this.coverUri = coverUri;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    public long getDate() {
        return date;
    }

    public boolean isHeader() {
        return id == -1;
    }
}
