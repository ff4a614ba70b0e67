/*
 * Outcome of one picker session, made of a canceled flag and the picked items, and parcelable so
 * it can cross components. The public constructor, and both factory methods through it, copy the
 * given items into a private list, and a null list becomes an empty one.
 */
package mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PickerResult implements Parcelable {
    private final boolean canceled;
    private final ArrayList<PickedItem> items;

    public PickerResult(boolean canceled, List<PickedItem> items) {
        this.canceled = canceled;
        // Copying into a new list means later additions to or removals from the caller's list do
        // not change this result.
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    private PickerResult(Parcel in) {
        this.canceled = in.readInt() == 1;
        this.items = new ArrayList<>();
        // Items are read with PickedItem's creator after the flag, matching the order in
        // writeToParcel.
        in.readTypedList(this.items, PickedItem.CREATOR);
    }

    public static PickerResult canceled() {
        return new PickerResult(true, Collections.<PickedItem>emptyList());
    }

    public static PickerResult ofItems(List<PickedItem> items) {
        return new PickerResult(false, items);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Builds a fresh list on every call, with one entry for each item whose parsed URI is
     * non-null; a result from canceled() gives an empty list.
     */
    public ArrayList<Uri> getUris() {
        ArrayList<Uri> uris = new ArrayList<>(items.size());
        for (PickedItem item : items) {
            Uri uri = item.getUri();
            if (uri != null) {
                uris.add(uri);
            }
        }
        return uris;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(canceled ? 1 : 0);
        dest.writeTypedList(items);
    }

    public static final Creator<PickerResult> CREATOR = new Creator<PickerResult>() {
        @Override
        public PickerResult createFromParcel(Parcel in) {
            return new PickerResult(in);
        }

        @Override
        public PickerResult[] newArray(int size) {
            return new PickerResult[size];
        }
    };
}
