package permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Runtime permission checks for the file picker's media categories. */
public final class MediaPermissions {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) return false;
        }
        return true;
    }

    public static boolean anyGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (hasPermission(context, permission)) return true;
        }
        return false;
    }

    /**
     * Per-type permissions from API 33, READ_EXTERNAL_STORAGE below. The partial visual grant is not
     * asked for, so a granted array always means the whole collection.
     */
    public static String[] buildPermissions(boolean images, boolean video, boolean audio) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> permissions = new ArrayList<>();
        if (images) permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
        if (video) permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        if (audio) permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
        return permissions.toArray(new String[0]);
    }
}
