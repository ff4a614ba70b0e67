/*
 * Derives a fixed colour set for the picker from two inputs: whether dark mode applies, and the
 * accent colour from PickerOptions. Every field is final and computed once in the private
 * constructor, so a change of theme needs a new instance from create.
 */
package app.picker.ui;

import android.content.res.Configuration;
import android.graphics.Color;

import mediapicker.PickerOptions;

public final class ThemeColors {
    public final boolean dark;
    public final int surfaceColor;
    public final int toolbarColor;
    public final int textPrimary;
    public final int textSecondary;
    public final int cardColor;
    public final int thumbBackground;
    public final int dimColor;
    public final int primaryColor;
    public final int overlayTextColor;
    public final int scrimColor;

    public static ThemeColors create(PickerOptions options, Configuration newConfig) {
        // options.getThemeMode() selects a forced theme or the system one; see isNightMode.
        return new ThemeColors(isNightMode(options.getThemeMode(), newConfig), options.getAccentColor());
    }

    private ThemeColors(boolean dark, int primaryColor) {
        this.dark = dark;
        this.surfaceColor = dark ? 0xFF121212 : 0xFFFFFFFF;
        this.toolbarColor = dark ? 0xFF1C1C1C : 0xFFFFFFFF;
        this.textPrimary = dark ? 0xFFEDEDED : 0xFF1A1A1A;
        this.textSecondary = dark ? 0xFFB0B0B0 : 0xFF666666;
        this.cardColor = dark ? 0xFF2A2A2A : 0xFFEBEDF0;
        this.thumbBackground = dark ? 0xFF242424 : 0xFFF2F2F2;
        this.dimColor = dark ? 0x33000000 : 0x1F000000;
        this.primaryColor = primaryColor;
        // dark text on light accents, white text otherwise
        this.overlayTextColor = luminance(primaryColor) > 0.6 ? 0xFF1A1A1A : 0xFFFFFFFF;
        this.scrimColor = dark ? 0x99000000 : 0x66000000;
    }

    public static boolean isNightMode(int themeMode, Configuration newConfig) {
        // 2 forces the dark theme, 1 forces the light theme, anything else follows the system
        if (themeMode == 2) {
            return true;
        }
        if (themeMode == 1) {
            return false;
        }
        // A null configuration counts as undefined, which leads to the light theme.
        int nightMode = newConfig == null
                ? Configuration.UI_MODE_NIGHT_UNDEFINED
                : newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Weighted channel sum scaled to 0..1. An accent with red and green at 255 and blue at 0 gives
     * (0.299 + 0.587) * 255 / 255 = 0.886, above 0.6, so it gets dark text; black gives 0 and gets
     * white text.
     */
    private static double luminance(int color) {
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
    }
}
