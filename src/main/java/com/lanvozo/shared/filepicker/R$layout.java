package com.lanvozo.shared.filepicker;

/** Layout resource identifiers. */
public final class R$layout {
    /**
     * Never instantiated; each value must match its layout's built ID.
     */
    private R$layout() {}

    /** Main picker layout. */
    public static final int fp_activity_picker = 0x7f0b0022;

    /** File row layout. */
    public static final int fp_item_file = 0x7f0b0023;

    /** Grid cell layout. */
    public static final int fp_item_grid = 0x7f0b0024;
}
