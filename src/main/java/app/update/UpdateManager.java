package app.update;

import android.app.Activity;
import android.content.Context;

import java.net.URI;

/** The update module's entry points; the dialog behind them keeps the update's state. */
public final class UpdateManager {
    private static Context appContext;
    private static UpdateConfig config;

    private UpdateManager() {}

    public static void init(Context context, UpdateConfig updateConfig) {
        appContext = context.getApplicationContext();
        config = updateConfig;
    }

    static Context getContext() {
        return appContext;
    }

    static UpdateConfig getConfig() {
        return config;
    }

    /** The installed version. */
    public static String getVersion() {
        return config.version;
    }

    /** True when info names a version newer than the installed one, link or not. */
    public static boolean isUpdateAvailable(UpdateInfo info) {
        return info != null && compareVersions(info.version, config.version) > 0;
    }

    /** Shows the update dialog; onFinished runs once when a non-forced update is skipped. */
    public static void promptUpdate(Activity activity, UpdateInfo info, Runnable onFinished) {
        UpdateDialog.show(activity, info, onFinished);
    }

    /** Call from onResume: shows a pending update's dialog again and resumes a pending install. */
    public static void onResume(Activity activity) {
        UpdateDialog.onResume(activity);
    }

    /** Call from onActivityResult; acts on the installer's and the settings' return. */
    public static void handleRequestCode(int requestCode) {
        UpdateDialog.onActivityResult(requestCode);
    }

    /**
     * Call from back handling: true when the update consumed back. A shown optional update is skipped
     * by it; a forced one swallows it.
     */
    public static boolean onBackPressed() {
        return UpdateDialog.onBackPressed();
    }

    /** The link resolved against the server, or "" when it is empty, invalid or not http(s). */
    public static String normalizeUrl(String raw) {
        if (raw == null || raw.trim().isEmpty()) {
            return "";
        }
        try {
            URI uri = URI.create(config.baseUrl).resolve(raw.trim());
            String scheme = uri.getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) ? uri.toString() : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Compares the numbers of two versions segment by segment: 1.10 is newer than 1.9, 1.0 equals 1. */
    static int compareVersions(String a, String b) {
        String[] left = numbers(a);
        String[] right = numbers(b);
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int diff = Long.compare(number(left, i), number(right, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static String[] numbers(String version) {
        return version == null ? new String[0] : version.trim().replaceFirst("^\\D+", "").split("\\D+");
    }

    private static long number(String[] parts, int index) {
        if (index >= parts.length || parts[index].isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(parts[index]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
