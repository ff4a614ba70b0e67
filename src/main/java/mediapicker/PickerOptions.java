/*
 * Holds the picker's configuration, built through OptionsBuilder and sent to the picker activity
 * as a Parcelable. The builder constructor clamps and normalizes the raw values, so every instance
 * made from a builder keeps the ranges enforced there. The parcel constructor copies values back
 * unchanged and relies on them having been normalized before they were written. Getters derive
 * byte and millisecond limits and the fallback accent from the stored values.
 */
package mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

public final class PickerOptions implements Parcelable {
    /**
     * Mode codes; the constructor turns any other value given to the builder into MODE_IMAGE.
     */
    public static final int MODE_IMAGE = 1;
    public static final int MODE_VIDEO = 2;
    public static final int MODE_MIXED = 3;

    private final int mode;
    private final int maxCount;
    private final int maxVideoCount;
    private final int maxSizeMb;
    private final int maxDurationSec;
    private final boolean singleChoice;
    private final boolean cameraAllowed;
    private final boolean previewAllowed;
    private final int accentColor;
    private final int themeMode;

    private PickerOptions(OptionsBuilder builder) {
        this.mode = builder.mode == MODE_VIDEO || builder.mode == MODE_MIXED
                ? builder.mode
                : MODE_IMAGE;
        // Single choice forces a count of one whatever setMaxCount received; otherwise zero or
        // negative counts become one, so the limit is always at least one.
        this.maxCount = builder.singleChoice ? 1 : Math.max(1, builder.maxCount);
        this.maxVideoCount = Math.max(1, builder.maxVideoCount);
        // Negative size and duration limits are clamped to zero.
        this.maxSizeMb = Math.max(0, builder.maxSizeMb);
        this.maxDurationSec = Math.max(0, builder.maxDurationSec);
        this.singleChoice = builder.singleChoice;
        // Single choice always turns the camera on, even after setCameraAllowed(false).
        this.cameraAllowed = builder.cameraAllowed || builder.singleChoice;
        this.previewAllowed = builder.previewAllowed;
        this.accentColor = builder.accentColor;
        this.themeMode = builder.themeMode;
    }

    /**
     * Field order here must match writeToParcel exactly; cameraAllowed is read before
     * singleChoice, which differs from the order the fields are declared in.
     */
    private PickerOptions(Parcel in) {
        this.mode = in.readInt();
        this.maxCount = in.readInt();
        this.maxVideoCount = in.readInt();
        this.maxSizeMb = in.readInt();
        this.maxDurationSec = in.readInt();
        this.cameraAllowed = in.readInt() == 1;
        this.singleChoice = in.readInt() == 1;
        this.previewAllowed = in.readInt() == 1;
        this.accentColor = in.readInt();
        this.themeMode = in.readInt();
    }

    public static OptionsBuilder builder() {
        return new OptionsBuilder();
    }

    /**
     * Defaults are image mode, nine items, one video, size and duration limits of zero, and camera
     * and preview both on.
     */
    public static final class OptionsBuilder {
        private int mode = MODE_IMAGE;
        private int maxCount = 9;
        private int maxVideoCount = 1;
        private int maxSizeMb;
        private int maxDurationSec;
        private boolean singleChoice;
        private boolean cameraAllowed = true;
        private boolean previewAllowed = true;
        private int accentColor;
        private int themeMode = 0;

        public OptionsBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public OptionsBuilder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public OptionsBuilder setMaxVideoCount(int maxVideoCount) {
            this.maxVideoCount = maxVideoCount;
            return this;
        }

        public OptionsBuilder setMaxSizeMb(int maxSizeMb) {
            this.maxSizeMb = maxSizeMb;
            return this;
        }

        public OptionsBuilder setMaxDurationSec(int maxDurationSec) {
            this.maxDurationSec = maxDurationSec;
            return this;
        }

        public OptionsBuilder setSingleChoice(boolean singleChoice) {
            this.singleChoice = singleChoice;
            return this;
        }

        public OptionsBuilder setCameraAllowed(boolean cameraAllowed) {
            this.cameraAllowed = cameraAllowed;
            return this;
        }

        public OptionsBuilder setPreviewAllowed(boolean previewAllowed) {
            this.previewAllowed = previewAllowed;
            return this;
        }

        public OptionsBuilder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public OptionsBuilder setThemeMode(int themeMode) {
            this.themeMode = themeMode;
            return this;
        }

        public PickerOptions build() {
            return new PickerOptions(this);
        }
    }

    public int getMode() {
        return mode;
    }

    public boolean allowsImages() {
        return mode == MODE_IMAGE || mode == MODE_MIXED;
    }

    public boolean allowsVideos() {
        return mode == MODE_VIDEO || mode == MODE_MIXED;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getMaxVideoCount() {
        return maxVideoCount;
    }

    public int getMaxSizeMb() {
        return maxSizeMb;
    }

    public long getMaxSizeBytes() {
        // The long literals make the product 64-bit, so 5000 MB gives 5242880000 bytes instead of
        // overflowing an int; zero, the clamped value for any non-positive input, maps to 0.
        return maxSizeMb <= 0 ? 0L : maxSizeMb * 1024L * 1024L;
    }

    public int getMaxDurationSec() {
        return maxDurationSec;
    }

    public long getMaxDurationMillis() {
        // For example, 30 seconds becomes 30000 ms, and a zero limit stays 0.
        return maxDurationSec <= 0 ? 0L : maxDurationSec * 1000L;
    }

    public boolean isSingleChoice() {
        return singleChoice;
    }

    public boolean isCameraAllowed() {
        return cameraAllowed;
    }

    public boolean isPreviewAllowed() {
        return previewAllowed;
    }

    // Falls back to the default accent when none was set.
    public int getAccentColor() {
        return accentColor == 0 ? 0xFF07C160 : accentColor;
    }

    public int getThemeMode() {
        return themeMode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the parcel constructor field for field.
        dest.writeInt(mode);
        dest.writeInt(maxCount);
        dest.writeInt(maxVideoCount);
        dest.writeInt(maxSizeMb);
        dest.writeInt(maxDurationSec);
        dest.writeInt(cameraAllowed ? 1 : 0);
        dest.writeInt(singleChoice ? 1 : 0);
        dest.writeInt(previewAllowed ? 1 : 0);
        dest.writeInt(accentColor);
        dest.writeInt(themeMode);
    }

    public static final Creator<PickerOptions> CREATOR = new Creator<PickerOptions>() {
        @Override
        public PickerOptions createFromParcel(Parcel in) {
            return new PickerOptions(in);
        }

        @Override
        public PickerOptions[] newArray(int size) {
            return new PickerOptions[size];
        }
    };
}
