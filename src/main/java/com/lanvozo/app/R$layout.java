package com.lanvozo.app;

/**
 * Layout IDs passed to setContentView.
 */
public final class R$layout {
    public static final int activity_download_list = 2131427356;
    public static final int activity_float_button = 2131427357;
    public static final int activity_main = 2131427358;
    public static final int activity_settings = 2131427359;
    public static final int activity_splash = 2131427360;
    public static final int item_download_file = 2131427367;

    /**
     * Constants only; no instances.
     */
    private R$layout() {}
}
