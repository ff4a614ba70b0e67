package com.lanvozo.app;

/**
 * Color resource IDs passed to the framework lookups. Each value must match the packaged
 * resources; a hand-edited number resolves to the wrong color or none.
 */
public final class R$color {
    public static final int brand_accent = 2131034145;
    public static final int brand_primary = 2131034146;
    public static final int brand_primary_dark = 2131034147;
    public static final int danger = 2131034158;
    public static final int divider = 2131034163;
    public static final int file_badge_apk = 2131034166;
    public static final int file_badge_file = 2131034167;
    public static final int file_badge_image = 2131034168;
    public static final int file_badge_video = 2131034169;
    public static final int search_hint = 2131034216;
    public static final int splash_bg = 2131034221;
    public static final int text_primary = 2131034228;
    public static final int text_secondary = 2131034229;

    /**
     * Holder for constants only; the private constructor prevents instances.
     */
    private R$color() {}
}
