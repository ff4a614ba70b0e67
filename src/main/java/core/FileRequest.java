package core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable file picker settings, passed to FilePickerActivity as the "fp_request" extra.
 * Theme: 0 follows the system, 1 light, 2 dark. mimeTypes may hold MIME types, "type/*",
 * ".ext" or "*.ext".
 */
public final class FileRequest implements Parcelable {
    private final String[] mimeTypes;
    private final boolean multiSelect;
    private final int maxCount;
    private final int accentColor;
    private final int theme;
    private final boolean showSystemPicker;

    private FileRequest(String[] mimeTypes, boolean multiSelect, int maxCount, int accentColor, int theme, boolean showSystemPicker) {
        this.mimeTypes = mimeTypes;
        this.multiSelect = multiSelect;
        this.maxCount = maxCount;
        this.accentColor = accentColor;
        this.theme = theme;
        this.showSystemPicker = showSystemPicker;
    }

    private FileRequest(Parcel in) {
        this(in.createStringArray(), in.readInt() == 1, in.readInt(), in.readInt(), in.readInt(), in.readInt() == 1);
    }

    /** Every type, single choice, system theme, with the system picker offered. */
    public static FileRequest defaults() {
        return builder().build();
    }

    public static RequestBuilder builder() {
        return new RequestBuilder();
    }

    /**
     * maxCount is at least 1, and exactly 1 in single choice; null mimeTypes become empty; a theme
     * outside 0..2 becomes 0.
     */
    public FileRequest normalized() {
        return new FileRequest(mimeTypes == null ? new String[0] : mimeTypes, multiSelect,
                multiSelect ? Math.max(1, maxCount) : 1, accentColor,
                theme >= 0 && theme <= 2 ? theme : 0, showSystemPicker);
    }

    public static final class RequestBuilder {
        private String[] mimeTypes = new String[0];
        private boolean multiSelect;
        private int maxCount = 1;
        private int accentColor = 0xFF2196F3;

        public RequestBuilder setMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        public RequestBuilder setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public RequestBuilder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public RequestBuilder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public FileRequest build() {
            return new FileRequest(mimeTypes, multiSelect, maxCount, accentColor, 0, true);
        }
    }

    public String[] mimeTypes() {
        return mimeTypes;
    }

    public boolean multiSelect() {
        return multiSelect;
    }

    public int maxCount() {
        return maxCount;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int theme() {
        return theme;
    }

    /** The same value as theme(). */
    public int getNightMode() {
        return theme;
    }

    public boolean showSystemPicker() {
        return showSystemPicker;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mimeTypes);
        dest.writeInt(multiSelect ? 1 : 0);
        dest.writeInt(maxCount);
        dest.writeInt(accentColor);
        dest.writeInt(theme);
        dest.writeInt(showSystemPicker ? 1 : 0);
    }

    public static final Creator<FileRequest> CREATOR = new Creator<FileRequest>() {
        @Override
        public FileRequest createFromParcel(Parcel in) {
            return new FileRequest(in);
        }

        @Override
        public FileRequest[] newArray(int size) {
            return new FileRequest[size];
        }
    };
}
