/*
 * Derives a fixed set of UI colours from two inputs: a dark-mode flag and an accent colour.
 * fromSettings resolves the flag from the request's night-mode setting and the device
 * configuration, then builds the palette. All fields are final, so a theme change needs a new
 * instance.
 */
package filepicker.ui;

import android.content.res.Configuration;
import android.graphics.Color;

import core.FileRequest;

public final class ThemePalette {
    public final boolean dark;
    public final int background;
    public final int surface;
    public final int textPrimary;
    public final int textSecondary;
    public final int divider;
    public final int selection;
    public final int accent;
    public final int onAccent;
    public final int chip;
    public final int scrim;

    private ThemePalette(boolean dark, int accent) {
        this.dark = dark;
        this.background = dark ? 0xFF121212 : 0xFFFFFFFF;
        this.surface = dark ? 0xFF1C1C1C : 0xFFFFFFFF;
        this.textPrimary = dark ? 0xFFEDEDED : 0xFF1A1A1A;
        this.textSecondary = dark ? 0xFFB0B0B0 : 0xFF666666;
        this.divider = dark ? 0xFF2A2A2A : 0xFFEBEDF0;
        this.selection = dark ? 0xFF242424 : 0xFFF2F2F2;
        this.accent = accent;
        // Chooses dark or white text by accent brightness. White 0xFFFFFFFF scores 1.0 and gets
        // 0xFF1A1A1A, while pure blue 0xFF0000FF scores 0.114 and gets white.
        this.onAccent = luminance(accent) > 0.6 ? 0xFF1A1A1A : 0xFFFFFFFF;
        this.chip = dark ? 0xFF2A2A2A : 0xFFF2F3F5;
        this.scrim = dark ? 0xFFE0E0E0 : 0xFF333333;
    }

    public static boolean isNightMode(int nightMode, Configuration configuration) {
        // 2 forces dark, 1 forces light, anything else follows the system
        if (nightMode == 2) return true;
        if (nightMode == 1) return false;
        // A null configuration counts as not night, so the result is light.
        int uiMode = configuration == null
                ? android.content.res.Configuration.UI_MODE_NIGHT_NO
                : configuration.uiMode;
        return (uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Weighted average of the red, green and blue channels, scaled to 0..1. Alpha is ignored.
     */
    private static double luminance(int c) {
        return (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255.0;
    }

    public static ThemePalette fromSettings(FileRequest request,
                                            Configuration configuration) {
        return new ThemePalette(isNightMode(request.getNightMode(), configuration), request.getAccentColor());
    }

    /**
     * Keeps the accent's RGB and replaces its alpha. For example, accent 0xFF2196F3 becomes
     * 0x1F2196F3 in light mode and 0x332196F3 in dark mode.
     */
    public int getAccentTint() {
        int alpha = dark ? 0x33 : 0x1F;
        return (accent & 0x00FFFFFF) | (alpha << 24);
    }
}
