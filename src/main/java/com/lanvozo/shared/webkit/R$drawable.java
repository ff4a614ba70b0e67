package com.lanvozo.shared.webkit;

/**
 * Drawable resource ids for the action button, menu items, labels and menu icons.
 */
public final class R$drawable {
    public static final int wk_action_button = 2131165328;
    public static final int wk_action_menu_item = 2131165329;
    public static final int wk_action_menu_label = 2131165330;
    public static final int wk_ic_downloads = 2131165331;
    public static final int wk_ic_home = 2131165332;
    public static final int wk_ic_refresh = 2131165333;
    public static final int wk_ic_settings = 2131165334;

    private R$drawable() {
    }
}
