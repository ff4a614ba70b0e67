package com.lanvozo.shared.webkit;

/**
 * Colour resource ids for the action button and its menu: fill, inner circle, stroke, dim layer,
 * icons, labels and ripple.
 */
public final class R$color {
    public static final int wk_action_button_bg = 2131034241;
    public static final int wk_action_button_inner = 2131034242;
    public static final int wk_action_button_stroke = 2131034243;
    public static final int wk_action_menu_dim = 2131034244;
    public static final int wk_action_menu_icon = 2131034245;
    public static final int wk_action_menu_item_bg = 2131034246;
    public static final int wk_action_menu_item_stroke = 2131034247;
    public static final int wk_action_menu_label = 2131034248;
    public static final int wk_action_menu_label_bg = 2131034249;
    public static final int wk_action_menu_label_stroke = 2131034250;
    public static final int wk_action_menu_ripple = 2131034251;

    private R$color() {
    }
}
