package com.lanvozo.shared.update;

/**
 * Drawable resource ids for the update dialog's card and buttons.
 */
public final class R$drawable {
    public static final int upd_bg_btn_ghost = 2131165325;
    public static final int upd_bg_btn_primary = 2131165326;
    public static final int upd_bg_card = 2131165327;

    private R$drawable() {
    }
}
