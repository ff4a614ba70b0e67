package com.lanvozo.shared.update;

/**
 * Colour resource ids for the update dialog. The values come from the resource build and must
 * match it.
 */
public final class R$color {
    public static final int upd_accent = 2131034232;
    public static final int upd_btn_ghost_bg = 2131034233;
    public static final int upd_btn_primary_bg = 2131034234;
    public static final int upd_btn_primary_text = 2131034235;
    public static final int upd_card_bg = 2131034236;
    public static final int upd_danger = 2131034237;
    public static final int upd_divider = 2131034238;
    public static final int upd_text_primary = 2131034239;
    public static final int upd_text_secondary = 2131034240;

    /**
     * No instances; the class only holds constants.
     */
    private R$color() {
    }
}
