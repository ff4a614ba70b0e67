/*
 * Turns a list of accept strings, given as MIME types or file extensions, into picker options.
 * Each entry is classed as image or video, and the classes found choose the picker mode, while the
 * multiple and single-choice flags set the item limit. One entry that is neither image nor video
 * makes the whole request unsupported, and so does a list with no usable entries; an unsupported
 * result carries no options.
 */
package mediapicker;

import java.util.Locale;

public final class MimeFilter {
    private static final String[] IMAGE_EXTENSIONS = {
            ".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp", ".heic", ".heif"
    };
    private static final String[] VIDEO_EXTENSIONS = {
            ".mp4", ".mov", ".m4v", ".3gp", ".avi", ".mkv", ".webm"
    };

    public static FilterResult createOptions(String[] acceptMimeTypes,
                                             boolean allowMultiple,
                                             boolean singleChoice) {
        boolean acceptsImages = false;
        boolean acceptsVideos = false;
        if (acceptMimeTypes != null) {
            for (String accept : acceptMimeTypes) {
                if (accept == null) {
                    continue;
                }
                // Trimming and lower-casing first means an entry such as " Image/PNG " is matched
                // as an image.
                String normalized = accept.trim().toLowerCase(Locale.ROOT);
                if (normalized.isEmpty()) {
                    continue;
                }
                if (isImage(normalized)) {
                    acceptsImages = true;
                } else if (isVideo(normalized)) {
                    acceptsVideos = true;
                } else {
                    // One unrecognized entry rejects the whole list at once, even if earlier
                    // entries matched, so {"image/png", "application/pdf"} is unsupported.
                    return FilterResult.unsupported();
                }
            }
        }

        // Both flags are still false here when the array is null or empty, or holds only null or
        // blank entries.
        if (!acceptsImages && !acceptsVideos) {
            return FilterResult.unsupported();
        }

        int mode;
        if (acceptsImages && acceptsVideos) {
            mode = PickerOptions.MODE_MIXED;
        } else if (acceptsImages) {
            mode = PickerOptions.MODE_IMAGE;
        } else {
            mode = PickerOptions.MODE_VIDEO;
        }

        // The limit is nine only when multiple selection is allowed and single choice is off;
        // every other combination allows one item.
        int maxCount = singleChoice || !allowMultiple ? 1 : 9;
        PickerOptions.OptionsBuilder builder = PickerOptions.builder()
                .setMode(mode)
                .setMaxCount(maxCount)
                .setCameraAllowed(true)
                .setPreviewAllowed(true);
        if (mode == PickerOptions.MODE_MIXED) {
            // Only mixed mode raises the video limit above the builder's default of one, so a
            // mixed pick may hold up to nine videos.
            builder.setMaxVideoCount(9);
        }
        if (singleChoice) {
            builder.setSingleChoice(true);
        }
        return new FilterResult(true, builder.build());
    }

    private static boolean isImage(String mime) {
        if (mime.startsWith("image/")) {
            return true;
        }
        for (String extension : IMAGE_EXTENSIONS) {
            // Matches a bare extension such as ".png" or any string ending in one, such as
            // "a.png"; the caller has already lower-cased the string.
            if (mime.equals(extension) || mime.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVideo(String mime) {
        if (mime.startsWith("video/")) {
            return true;
        }
        for (String extension : VIDEO_EXTENSIONS) {
            if (mime.equals(extension) || mime.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Options are null exactly when supported is false, since the private constructor is called
     * with false only from unsupported() and otherwise gets built options.
     */
    public static final class FilterResult {
        private final boolean supported;
        private final PickerOptions options;

        private FilterResult(boolean supported, PickerOptions options) {
            this.supported = supported;
            this.options = options;
        }

        static FilterResult unsupported() {
            return new FilterResult(false, null);
        }

        public boolean isSupported() {
            return supported;
        }

        public PickerOptions getOptions() {
            return options;
        }
    }
}
