package files;

import android.content.Context;
import android.content.Intent;

import com.lanvozo.shared.filepicker.internal.FilePickerActivity;

import core.FileRequest;

public final class FileIntents {
    /** The picker reads the request from "fp_request". */
    public static Intent createIntent(Context context, FileRequest request) {
        return new Intent(context, FilePickerActivity.class).putExtra("fp_request", request);
    }
}
