package com.lanvozo.shared.filepicker;

/** Drawable resource identifiers. */
public final class R$drawable {
    /**
     * Never instantiated. Each value must match the drawable's ID in the built resource table, not
     * merely be unique.
     */
    private R$drawable() {}

    /** Folder icon. */
    public static final int fp_ic_folder = 0x7f070060;

    /** File icon. */
    public static final int fp_ic_file = 0x7f07005F;

    /** Image icon. */
    public static final int fp_ic_image = 0x7f070061;

    /** Microphone icon. */
    public static final int fp_ic_mic = 0x7f070062;

    /** Play icon. */
    public static final int fp_ic_play = 0x7f070063;

    /** Close icon. */
    public static final int fp_ic_close = 0x7f07005E;

    /** Check mark icon. */
    public static final int fp_ic_check = 0x7f07005D;

    /** System icon. */
    public static final int fp_ic_system = 0x7f070064;
}
