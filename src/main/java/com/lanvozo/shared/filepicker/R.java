package com.lanvozo.shared.filepicker;

/**
 * Resource ids of this package; each value is pinned in res/values/public.xml.
 */
public final class R {
    private R() {}

    /** Color resource identifiers. */
    public static final class color {
        /**
         * This class holds constants only, so it is never instantiated. Each value must equal the ID
         * the built resource table gives that color. A hand-edited number resolves to a different
         * resource at runtime, or to none.
         */
        private color() {}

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

    /** Dimension resource identifiers. */
    public static final class dimen {
        /**
         * This class holds constants only and is never instantiated. The fields are compile-time
         * constants, so Java copies their values into every class that reads them. Changing a number
         * here has no effect on those classes until they are recompiled too. Field order is free and
         * need not follow the numeric order.
         */
        private dimen() {}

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

    /** Drawable resource identifiers. */
    public static final class drawable {
        /**
         * Never instantiated. Each value must match the drawable's ID in the built resource table, not
         * merely be unique.
         */
        private drawable() {}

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

    /** View ID resource identifiers. */
    public static final class id {
        /**
         * This class holds constants only, so no instance is made. Each value must equal the ID the
         * resource build assigned to that view. A value that differs points at no view or at a
         * different one.
         */
        private id() {}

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

    /** Layout resource identifiers. */
    public static final class layout {
        /**
         * Never instantiated; each value must match its layout's built ID.
         */
        private layout() {}

        /** Main picker layout. */
        public static final int fp_activity_picker = 0x7f0b0022;

        /** File row layout. */
        public static final int fp_item_file = 0x7f0b0023;

        /** Grid cell layout. */
        public static final int fp_item_grid = 0x7f0b0024;
    }

    /** String resource identifiers. */
    public static final class string {
        /**
         * This class holds constants only and is never instantiated. The values are inlined into
         * reading classes at compile time, so a renumbered string needs those classes rebuilt. Each
         * value must equal the ID the resource build assigned. A mismatch shows some other string or
         * fails to resolve. Field order carries no meaning and does not follow the numeric order.
         */
        private string() {}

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

    /** Style resource identifiers. */
    public static final class style {
        /**
         * Never instantiated; each value must match its theme's built style ID.
         */
        private style() {}

        /** Picker theme. */
        public static final int Theme_FpPicker = 0x7f0e010B;

        /** Dark picker theme. */
        public static final int Theme_FpPicker_Dark = 0x7f0e010C;

        /** Light picker theme. */
        public static final int Theme_FpPicker_Light = 0x7f0e010D;
    }
}
