package com.lanvozo.shared.filepicker;

/** View ID resource identifiers. */
public final class R$id {
    /**
     * This class holds constants only, so no instance is made. Each value must equal the ID the
     * resource build assigned to that view. A value that differs points at no view or at a
     * different one.
     */
    private R$id() {}

    /** Picker bottom bar. */
    public static final int fp_bottom = 0x7f080073;

    /** Category row. */
    public static final int fp_categories = 0x7f080074;

    /** Grid cell badge. */
    public static final int fp_cell_badge = 0x7f080075;

    /** Grid cell icon. */
    public static final int fp_cell_icon = 0x7f080076;

    /** Grid cell metadata. */
    public static final int fp_cell_meta = 0x7f080077;

    /** Grid cell thumbnail. */
    public static final int fp_cell_thumb = 0x7f080078;

    /** Content container. */
    public static final int fp_content = 0x7f080079;

    /** Picker list. */
    public static final int fp_list = 0x7f08007A;

    /** Picker root. */
    public static final int fp_root = 0x7f08007B;

    /** List row badge. */
    public static final int fp_row_badge = 0x7f08007C;

    /** List row icon. */
    public static final int fp_row_icon = 0x7f08007D;

    /** List row metadata. */
    public static final int fp_row_meta = 0x7f08007E;

    /** List row name. */
    public static final int fp_row_name = 0x7f08007F;

    /** State container. */
    public static final int fp_state = 0x7f080080;

    /** Picker top bar. */
    public static final int fp_top = 0x7f080081;
}
