package com.lanvozo.shared.filepicker;

/** String resource identifiers. */
public final class R$string {
    /**
     * This class holds constants only and is never instantiated. The values are inlined into
     * reading classes at compile time, so a renumbered string needs those classes rebuilt. Each
     * value must equal the ID the resource build assigned. A mismatch shows some other string or
     * fails to resolve. Field order carries no meaning and does not follow the numeric order.
     */
    private R$string() {}

    /** Picker title. */
    public static final int fp_title = 0x7f0d0095;

    /** Cancel action. */
    public static final int fp_cancel = 0x7f0d0079;

    /** System action. */
    public static final int fp_system = 0x7f0d008E;

    /** Document tab title. */
    public static final int fp_tab_document = 0x7f0d0090;

    /** Image tab title. */
    public static final int fp_tab_image = 0x7f0d0092;

    /** Video tab title. */
    public static final int fp_tab_video = 0x7f0d0094;

    /** Audio tab title. */
    public static final int fp_tab_audio = 0x7f0d008F;

    /** Download tab title. */
    public static final int fp_tab_download = 0x7f0d0091;

    /** Recent tab title. */
    public static final int fp_tab_recent = 0x7f0d0093;

    /** Document kind label. */
    public static final int fp_kind_document = 0x7f0d0084;

    /** Selected content description. */
    public static final int fp_cd_selected = 0x7f0d007B;

    /** Unselected content description. */
    public static final int fp_cd_unselected = 0x7f0d007C;

    /** Close content description. */
    public static final int fp_close = 0x7f0d007D;

    /** Done button text with selection count. */
    public static final int fp_done_count = 0x7f0d007E;

    /** Empty state text. */
    public static final int fp_empty = 0x7f0d007F;

    /** Error state text. */
    public static final int fp_error = 0x7f0d0082;

    /** Image kind label. */
    public static final int fp_kind_image = 0x7f0d0085;

    /** Video kind label. */
    public static final int fp_kind_video = 0x7f0d0086;

    /** Selection limit message. */
    public static final int fp_limit_total = 0x7f0d0087;

    /** Loading state text. */
    public static final int fp_loading = 0x7f0d0088;

    /** Permission prompt title. */
    public static final int fp_permission_title = 0x7f0d008C;

    /** Permission prompt action. */
    public static final int fp_permission_allow = 0x7f0d0089;

    /** Permission prompt settings action. */
    public static final int fp_permission_settings = 0x7f0d008B;

    /** Retry action. */
    public static final int fp_retry = 0x7f0d008D;

    /** Kind content description. */
    public static final int fp_cd_kind = 0x7f0d007A;

    /** Permission prompt description. */
    public static final int fp_permission_desc = 0x7f0d008A;

    /** Empty document state. */
    public static final int fp_empty_docs = 0x7f0d0080;

    /** Empty recent state. */
    public static final int fp_empty_recent = 0x7f0d0081;

    /** Audio kind label. */
    public static final int fp_kind_audio = 0x7f0d0083;

    /** Add folder action. */
    public static final int fp_add_folder = 0x7f0d0077;

    /** Add folder hint. */
    public static final int fp_add_folder_hint = 0x7f0d0078;

    /** Fallback file display name. */
    public static final int fp_unnamed = 0x7f0d0096;
}
