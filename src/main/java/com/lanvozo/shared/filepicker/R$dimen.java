package com.lanvozo.shared.filepicker;

/** Dimension resource identifiers. */
public final class R$dimen {
    /**
     * This class holds constants only and is never instantiated. The fields are compile-time
     * constants, so Java copies their values into every class that reads them. Changing a number
     * here has no effect on those classes until they are recompiled too. Field order is free and
     * need not follow the numeric order.
     */
    private R$dimen() {}

    /** Icon size. */
    public static final int fp_icon_size = 0x7f06006B;

    /** Icon corner radius. */
    public static final int fp_icon_radius = 0x7f06006A;

    /** Item row height. */
    public static final int fp_row_height = 0x7f06006E;

    /** Minimum touch target. */
    public static final int fp_touch_min = 0x7f060070;

    /** Category chip height. */
    public static final int fp_chip_height = 0x7f060064;

    /** Category chip padding. */
    public static final int fp_chip_padding = 0x7f060065;

    /** Bottom bar height. */
    public static final int fp_bottom_height = 0x7f060060;

    /** Done button height. */
    public static final int fp_done_height = 0x7f060066;

    /** Done button padding. */
    public static final int fp_done_padding = 0x7f060067;

    /** Done button corner radius. */
    public static final int fp_done_radius = 0x7f060068;

    /** Grid cell corner radius. */
    public static final int fp_cell_radius = 0x7f060063;

    /** Grid cell spacing. */
    public static final int fp_grid_gap = 0x7f060069;

    /** Item name text size. */
    public static final int fp_name_text = 0x7f06006D;

    /** Metadata text size. */
    public static final int fp_meta_text = 0x7f06006C;

    /** Title text size. */
    public static final int fp_title_text = 0x7f06006F;

    /** Bar height. */
    public static final int fp_bar_height = 0x7f06005F;

    /** Category height. */
    public static final int fp_category_height = 0x7f060062;

    /** Button text size. */
    public static final int fp_button_text = 0x7f060061;

    /** Badge size. */
    public static final int fp_badge_size = 0x7f06005D;

    /** Badge text size. */
    public static final int fp_badge_text = 0x7f06005E;
}
