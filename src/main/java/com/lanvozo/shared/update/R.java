package com.lanvozo.shared.update;

/**
 * Resource ids of this package; each value is pinned in res/values/public.xml.
 */
public final class R {
    private R() {}

    /**
     * Colour resource ids for the update dialog. The values come from the resource build and must
     * match it.
     */
    public static final class color {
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
        private color() {
        }
    }

    /**
     * Drawable resource ids for the update dialog's card and buttons.
     */
    public static final class drawable {
        public static final int upd_bg_btn_ghost = 2131165325;
        public static final int upd_bg_btn_primary = 2131165326;
        public static final int upd_bg_card = 2131165327;

        private drawable() {
        }
    }

    /**
     * View ids in the update dialog layout: title, versions, changelog, status, progress block and the
     * two buttons.
     */
    public static final class id {
        public static final int upd_btn_primary = 2131231005;
        public static final int upd_btn_secondary = 2131231006;
        public static final int upd_changelog = 2131231007;
        public static final int upd_changelog_label = 2131231008;
        public static final int upd_progress = 2131231009;
        public static final int upd_progress_block = 2131231010;
        public static final int upd_progress_percent = 2131231011;
        public static final int upd_progress_text = 2131231012;
        public static final int upd_status = 2131231013;
        public static final int upd_title = 2131231014;
        public static final int upd_versions = 2131231015;

        private id() {
        }
    }

    /**
     * Layout resource id of the update dialog.
     */
    public static final class layout {
        public static final int upd_dialog_update = 2131427386;

        private layout() {
        }
    }

    /**
     * String resource ids for the update flow. They cover the prompt, download progress and failure,
     * install and permission hints, and the missing-URL message.
     */
    public static final class string {
        public static final int upd_update_cancel = 2131558595;
        public static final int upd_update_changelog = 2131558596;
        public static final int upd_update_download_failed = 2131558597;
        public static final int upd_update_downloading = 2131558598;
        public static final int upd_update_found = 2131558599;
        public static final int upd_update_go_settings = 2131558600;
        public static final int upd_update_install = 2131558601;
        public static final int upd_update_install_failed = 2131558602;
        public static final int upd_update_install_permission = 2131558603;
        public static final int upd_update_later = 2131558604;
        public static final int upd_update_message = 2131558605;
        public static final int upd_update_now = 2131558606;
        public static final int upd_update_open_settings_failed = 2131558607;
        public static final int upd_update_progress_percent = 2131558608;
        public static final int upd_update_progress_size = 2131558609;
        public static final int upd_update_ready = 2131558610;
        public static final int upd_update_retry = 2131558611;
        public static final int upd_update_url_missing = 2131558612;

        /**
         * No instances; the class only holds constants.
         */
        private string() {
        }
    }

    public static final class style {
        /**
         * Theme applied to the update dialog.
         */
        public static final int UpdDialogTheme = 2131624218;

        private style() {
        }
    }

    public static final class xml {
        /**
         * XML resource id listing the paths the update file provider may share.
         */
        public static final int upd_file_paths = 2131755012;

        private xml() {
        }
    }
}
