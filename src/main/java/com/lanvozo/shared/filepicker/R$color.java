package com.lanvozo.shared.filepicker;

/** Color resource identifiers. */
public final class R$color {
    /**
     * This class holds constants only, so it is never instantiated. Each value must equal the ID
     * the built resource table gives that color. A hand-edited number resolves to a different
     * resource at runtime, or to none.
     */
    private R$color() {}

    /** Light mode picker background. */
    public static final int fp_bg_light = 0x7f05003F;

    /** Dark mode picker background. */
    public static final int fp_bg_dark = 0x7f05003E;

    /** Light mode bar color. */
    public static final int fp_bar_light = 0x7f05003D;

    /** Dark mode bar color. */
    public static final int fp_bar_dark = 0x7f05003C;

    /** Generic file kind color. */
    public static final int fp_kind_file = 0x7f050041;

    /** Image kind color. */
    public static final int fp_kind_image = 0x7f050042;

    /** Video kind color. */
    public static final int fp_kind_video = 0x7f050047;

    /** Audio kind color. */
    public static final int fp_kind_audio = 0x7f050040;

    /** PDF kind color. */
    public static final int fp_kind_pdf = 0x7f050043;

    /** Spreadsheet kind color. */
    public static final int fp_kind_sheet = 0x7f050044;

    /** Presentation kind color. */
    public static final int fp_kind_slide = 0x7f050045;

    /** Text kind color. */
    public static final int fp_kind_text = 0x7f050046;

    /** Word kind color. */
    public static final int fp_kind_word = 0x7f050048;

    /** Archive kind color. */
    public static final int fp_kind_zip = 0x7f050049;
}
