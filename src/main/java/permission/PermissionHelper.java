package permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediapicker.PickerOptions;

/**
 * Media read permissions for the picker's options. checkState: 1 = full access, 2 = partial
 * (API 34+, only the photos the user picked), 0 = none.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static int checkState(Context context, PickerOptions options) {
        if (MediaPermissions.hasAllPermissions(context, mediaPermissions(options))) return 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && isGranted(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            return 2;
        }
        return 0;
    }

    /** What to ask for; on API 34+ this includes the partial-access permission. */
    public static String[] requiredPermissions(PickerOptions options) {
        List<String> list = new ArrayList<>(Arrays.asList(mediaPermissions(options)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            list.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        }
        return list.toArray(new String[0]);
    }

    public static boolean isGranted(Context context, String permission) {
        return MediaPermissions.hasPermission(context, permission);
    }

    private static String[] mediaPermissions(PickerOptions options) {
        return MediaPermissions.buildPermissions(options.allowsImages(), options.allowsVideos(), false);
    }
}
