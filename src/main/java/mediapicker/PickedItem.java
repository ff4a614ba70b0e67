/*
 * Immutable record of one picked media file, passed between components as a Parcelable. Text
 * fields are stored as non-null strings, and the URI stays a string until getUri parses it. The
 * parcel constructor reads the fields in the order writeToParcel writes them, so the two must
 * change together.
 */
package mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class PickedItem implements Parcelable {
    private final String uri;
    private final String displayName;
    private final String mimeType;
    private final long durationMs;
    private final int width;
    private final int height;
    private final long size;
    private final boolean isVideo;

    public PickedItem(String uri,
                      String displayName,
                      String mimeType,
                      long durationMs,
                      int width,
                      int height,
                      long size,
                      boolean isVideo) {
        // Nulls become empty strings here and in the parcel constructor, so writeToParcel never
        // writes a null text field.
        this.uri = uri == null ? "" : uri;
        this.displayName = displayName == null ? "" : displayName;
        this.mimeType = mimeType == null ? "" : mimeType;
        this.durationMs = durationMs;
        this.width = width;
        this.height = height;
        this.size = size;
        this.isVideo = isVideo;
    }

    private PickedItem(Parcel in) {
        String uriValue = in.readString();
        String displayNameValue = in.readString();
        String mimeTypeValue = in.readString();
        this.uri = uriValue == null ? "" : uriValue;
        this.displayName = displayNameValue == null ? "" : displayNameValue;
        this.mimeType = mimeTypeValue == null ? "" : mimeTypeValue;
        this.durationMs = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.size = in.readLong();
        // The flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
        this.isVideo = in.readInt() == 1;
    }

    /**
     * Parses on every call; the stored string is empty when the item was built with a null URI.
     */
    public Uri getUri() {
        return Uri.parse(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(displayName);
        dest.writeString(mimeType);
        dest.writeLong(durationMs);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeInt(isVideo ? 1 : 0);
    }

    /**
     * Parcel readers such as readTypedList rebuild items through this creator and the private
     * parcel constructor.
     */
    public static final Creator<PickedItem> CREATOR = new Creator<PickedItem>() {
        @Override
        public PickedItem createFromParcel(Parcel in) {
            return new PickedItem(in);
        }

        @Override
        public PickedItem[] newArray(int size) {
            return new PickedItem[size];
        }
    };
}
