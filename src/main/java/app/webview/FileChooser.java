package app.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import core.FileRequest;
import mediapicker.MimeFilter;
import mediapicker.PickerIntents;
import mediapicker.PickerOptions;
import mediapicker.PickerResult;

/**
 * Answers a page's file input: image and video types open the media picker, anything else the
 * file picker, with the page's selection mode and the app's accent colour.
 */
public final class FileChooser {
    private static final int MAX_MULTIPLE = 9;

    public interface FileChooserCallbacks {
        int accentColor();

        void launchFileRequest(FileRequest request);

        void launchPicker(PickerOptions options);

        int maxCount();
    }

    private FileChooser() {
    }

    /** The most items a chooser mode allows: several for MODE_OPEN_MULTIPLE, else one. */
    public static int selectionLimit(int mode) {
        return mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE ? MAX_MULTIPLE : 1;
    }

    public static void launch(WebChromeClient.FileChooserParams params, FileChooserCallbacks callbacks) {
        int limit = Math.min(selectionLimit(params.getMode()), callbacks.maxCount());
        boolean multiple = limit > 1;
        // Capture asks for the camera first, which the picker offers in single choice.
        MimeFilter.FilterResult filter = MimeFilter.createOptions(params.getAcceptTypes(), multiple,
                params.isCaptureEnabled());
        if (filter.isSupported()) {
            PickerOptions options = filter.getOptions();
            callbacks.launchPicker(PickerOptions.builder()
                    .setMode(options.getMode())
                    .setMaxCount(Math.min(options.getMaxCount(), limit))
                    .setMaxVideoCount(options.getMaxVideoCount())
                    .setMaxSizeMb(options.getMaxSizeMb())
                    .setMaxDurationSec(options.getMaxDurationSec())
                    .setSingleChoice(options.isSingleChoice())
                    .setCameraAllowed(options.isCameraAllowed())
                    .setPreviewAllowed(options.isPreviewAllowed())
                    .setAccentColor(callbacks.accentColor())
                    .setThemeMode(options.getThemeMode())
                    .build());
            return;
        }
        callbacks.launchFileRequest(FileRequest.builder()
                .setMimeTypes(params.getAcceptTypes())
                .setMultiSelect(multiple)
                .setMaxCount(limit)
                .setAccentColor(callbacks.accentColor())
                .build());
    }

    /** The URIs a picker returned, or null when it was cancelled or returned none. */
    public static Uri[] parseResult(Intent data) {
        if (data == null) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        if (data.hasExtra("mp_canceled")) {
            PickerResult result = PickerIntents.resultFrom(data);
            if (!result.isCanceled()) {
                uris = result.getUris();
            }
        } else if (data.hasExtra("fp_canceled")) {
            if (!data.getBooleanExtra("fp_canceled", true)) {
                uris = data.getParcelableArrayListExtra("fp_uris");
            }
        }
        return uris == null || uris.isEmpty() ? null : uris.toArray(new Uri[0]);
    }
}
