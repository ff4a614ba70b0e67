package app.webview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Utility class for managing status bar appearance
 * Provides methods for transparent status bar and color customization
 * 
 * @see Activity
 * @see Window
 */
public final class StatusBarUtils {

    /**
     * Enables or disables display-cutout fullscreen layout for the window.
     */
    private static void setCutoutMode(Window window, boolean fullscreen) {
        // SHORT_EDGES lets the window extend into the display cutout; DEFAULT returns to system
        // placement.
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = fullscreen
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        window.setAttributes(params);
    }
    
    /**
     * Sets transparent status bar with light content
     * Draws the window edge to edge behind the status bar
     * 
     * @param activity The activity to set status bar for
     */
    public static void setTransparentStatusBar(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Window window = activity.getWindow();
        // Content is no longer inset by the window, so the caller must pad for the status bar
        // itself.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // The translucent flag would draw its own scrim; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setCutoutMode(window, true);
        
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(false);
        controller.show(WindowInsetsCompat.Type.statusBars());
        // The legacy flags are kept consistent with the controller calls: light-status and
        // FULLSCREEN bits removed, layout-stable and layout-fullscreen added.
        int flags = decorView.getSystemUiVisibility();
        flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_FULLSCREEN);
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
    }
    
    /**
     * Sets custom color for status bar
     * 
     * @param activity The activity to set status bar for
     * @param color The ARGB color to apply
     */
    public static void setStatusBarColor(Activity activity, int color) {
        applyStatusBarColor(activity, color, false);
    }

    /**
     * Applies a color to the status bar and optionally the navigation bar, keeping
     * the icons on both bars with the same (contrast-aware) style.
     */
    public static void applyStatusBarColor(Activity activity, int color, boolean includeNavBar) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Window window = activity.getWindow();
        // Reverses setTransparentStatusBar: content fits inside the system bars and cutout mode
        // returns to default.
        WindowCompat.setDecorFitsSystemWindows(window, true);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(color);
        if (includeNavBar) {
            window.setNavigationBarColor(color);
        }
        setCutoutMode(window, false);

        boolean isLight = isLightColor(color);
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(isLight);
        if (includeNavBar) {
            controller.setAppearanceLightNavigationBars(isLight);
        }
        int flags = decorView.getSystemUiVisibility();
        if (isLight) {
            // Both branches clear the layout-fullscreen and hide-navigation bits; only the
            // light-status bit differs.
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        decorView.setSystemUiVisibility(flags);
    }
    
    /**
     * Determines if color is light for appropriate status bar content
     * Uses luminance calculation to decide between light/dark icons
     * 
     * @param color The color to check
     * @return true if the color is considered light
     */
    public static boolean isLightColor(int color) {
        // Luma weights sum to 1, so darkness runs from 0 (white) to 1 (black). 0xFF808080 gives
        // about 0.498 and is light; 0xFF7F7F7F gives about 0.502 and is dark. Alpha is ignored.
        double darkness = 1 - (0.299 * Color.red(color) + 
                              0.587 * Color.green(color) + 
                              0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }

    /** Parses a color, returning {@code fallback} for null, blank or invalid input. */
    public static int parseColorOr(String pwaColor, int fallback) {
        if (pwaColor == null || pwaColor.trim().isEmpty()) {
            return fallback;
        }
        String value = pwaColor.trim();
        // Six or eight bare hex digits get a '#', so "1a2b3c" becomes "#1a2b3c"; color names such
        // as "red" reach Color.parseColor unchanged.
        if (value.charAt(0) != '#' && value.matches("(?i)[0-9a-f]{6}([0-9a-f]{2})?")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (Exception ex) {
            return fallback;
        }
    }

    /** Shows the system bars, clears the legacy UI flags and applies the status bar color. */
    public static void resetStatusBar(Activity activity, int color) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        new WindowInsetsControllerCompat(window, decorView).show(WindowInsetsCompat.Type.systemBars());
        // All legacy flags are cleared so setStatusBarColor starts from zero.
        decorView.setSystemUiVisibility(0);
        setStatusBarColor(activity, color);
    }

    /** Returns the current top system-bar inset, falling back to the status_bar_height dimension. */
    public static int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsetsCompat windowInsets = ViewCompat.getRootWindowInsets(decor);
        // A live inset is used only when positive; before insets are dispatched it can be 0, and
        // the system dimension is used instead.
        if (windowInsets != null) {
            int inset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            if (inset > 0) {
                return inset;
            }
        }
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

}
