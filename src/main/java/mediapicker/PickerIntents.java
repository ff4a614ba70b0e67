/*
 * Builds the intent that starts the picker activity with its options and reads the activity's
 * reply back into a PickerResult; the reply uses the "mp_canceled" flag and the "mp_items" list.
 */
package mediapicker;

import android.content.Context;
import android.content.Intent;

import com.lanvozo.shared.mediapicker.internal.PickerActivity;

import java.util.ArrayList;

public final class PickerIntents {
    public static Intent createIntent(Context context, PickerOptions options) {
        // A null options argument falls back to builder defaults, so the activity always receives
        // an options extra.
        PickerOptions safeOptions = options == null ? PickerOptions.builder().build() : options;
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra("mp_request", safeOptions);
        return intent;
    }

    // Reports whether the intent carries a picker result at all; the flag's value tells if it was canceled.
    public static boolean hasResult(Intent intent) {
        if (intent == null) {
            return false;
        }
        return intent.hasExtra("mp_canceled");
    }

    public static PickerResult resultFrom(Intent intent) {
        if (!hasResult(intent)) {
            return PickerResult.canceled();
        }
        // The default of true never applies, because hasResult has confirmed the extra is present;
        // only an explicit false leads on to the items.
        if (intent.getBooleanExtra("mp_canceled", true)) {
            return PickerResult.canceled();
        }
        // This is null when the items extra is missing, and ofItems turns that into an empty
        // result that is not canceled.
        ArrayList<PickedItem> items = intent.getParcelableArrayListExtra("mp_items");
        return PickerResult.ofItems(items);
    }
}
