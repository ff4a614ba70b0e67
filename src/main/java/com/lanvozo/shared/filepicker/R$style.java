package com.lanvozo.shared.filepicker;

/** Style resource identifiers. */
public final class R$style {
    /**
     * Never instantiated; each value must match its theme's built style ID.
     */
    private R$style() {}

    /** Picker theme. */
    public static final int Theme_FpPicker = 0x7f0e010B;

    /** Dark picker theme. */
    public static final int Theme_FpPicker_Dark = 0x7f0e010C;

    /** Light picker theme. */
    public static final int Theme_FpPicker_Light = 0x7f0e010D;
}
