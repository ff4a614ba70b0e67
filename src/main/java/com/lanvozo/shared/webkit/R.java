package com.lanvozo.shared.webkit;

/**
 * Resource ids of this package; each value is pinned in res/values/public.xml.
 */
public final class R {
    private R() {}

    /**
     * Colour resource ids for the action button and its menu: fill, inner circle, stroke, dim layer,
     * icons, labels and ripple.
     */
    public static final class color {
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

        private color() {
        }
    }

    /**
     * Drawable resource ids for the action button, menu items, labels and menu icons.
     */
    public static final class drawable {
        public static final int wk_action_button = 2131165328;
        public static final int wk_action_menu_item = 2131165329;
        public static final int wk_action_menu_label = 2131165330;
        public static final int wk_ic_downloads = 2131165331;
        public static final int wk_ic_home = 2131165332;
        public static final int wk_ic_refresh = 2131165333;
        public static final int wk_ic_settings = 2131165334;

        private drawable() {
        }
    }

    /**
     * String resource ids for the web module. They include the action button description and download
     * states and failure reasons. They also include notification and share texts, install hints and
     * menu labels.
     */
    public static final class string {
        /**
         * Also the default content description of ActionButton.
         */
        public static final int wk_action_button = 2131558613;
        public static final int wk_download_browser_action = 2131558614;
        public static final int wk_download_browser_opened = 2131558615;
        public static final int wk_download_browser_unavailable = 2131558616;
        public static final int wk_download_cancelled = 2131558617;
        public static final int wk_download_completed = 2131558618;
        public static final int wk_download_continue = 2131558619;
        public static final int wk_download_failed = 2131558620;
        public static final int wk_download_failed_content = 2131558621;
        public static final int wk_download_failed_incomplete = 2131558622;
        public static final int wk_download_failed_network = 2131558623;
        public static final int wk_download_failed_server = 2131558624;
        public static final int wk_download_failed_space = 2131558625;
        public static final int wk_download_file_missing = 2131558626;
        public static final int wk_download_notification_cancel = 2131558627;
        public static final int wk_download_notification_channel = 2131558628;
        public static final int wk_download_notification_downloading = 2131558629;
        public static final int wk_download_notification_preparing = 2131558630;
        public static final int wk_download_notify_enable = 2131558631;
        public static final int wk_download_notify_message = 2131558632;
        public static final int wk_download_notify_title = 2131558633;
        public static final int wk_download_open_failed = 2131558634;
        public static final int wk_download_progress_size = 2131558635;
        public static final int wk_download_saved_album = 2131558636;
        public static final int wk_download_saved_downloads = 2131558637;
        public static final int wk_download_share_chooser = 2131558638;
        public static final int wk_download_share_failed = 2131558639;
        public static final int wk_download_started = 2131558640;
        public static final int wk_download_started_no_notification = 2131558641;
        public static final int wk_download_unsupported_hls = 2131558642;
        public static final int wk_install_launch_failed = 2131558643;
        public static final int wk_install_permission_hint = 2131558644;
        public static final int wk_menu_downloads = 2131558645;
        public static final int wk_menu_home = 2131558646;
        public static final int wk_menu_refresh = 2131558647;
        public static final int wk_menu_settings = 2131558648;

        private string() {
        }
    }
}
