package com.lanvozo.app;

/**
 * Resource ids of this package; each value is pinned in res/values/public.xml.
 */
public final class R {
    private R() {}

    /**
     * Color resource IDs passed to the framework lookups. Each value must match the packaged
     * resources; a hand-edited number resolves to the wrong color or none.
     */
    public static final class color {
        public static final int brand_accent = 2131034145;
        public static final int brand_primary = 2131034146;
        public static final int brand_primary_dark = 2131034147;
        public static final int danger = 2131034158;
        public static final int divider = 2131034163;
        public static final int file_badge_apk = 2131034166;
        public static final int file_badge_file = 2131034167;
        public static final int file_badge_image = 2131034168;
        public static final int file_badge_video = 2131034169;
        public static final int search_hint = 2131034216;
        public static final int splash_bg = 2131034221;
        public static final int text_primary = 2131034228;
        public static final int text_secondary = 2131034229;

        /**
         * Holder for constants only; the private constructor prevents instances.
         */
        private color() {}
    }

    /**
     * Drawable resource IDs. The values must match the packaged resources, so they are not edited by
     * hand.
     */
    public static final class drawable {
        public static final int bg_btn_ghost = 2131165263;
        public static final int bg_btn_primary = 2131165264;
        public static final int bg_dialog_card = 2131165265;
        public static final int bg_download_status = 2131165266;
        public static final int bg_file_badge = 2131165267;
        public static final int bg_search = 2131165268;
        public static final int ic_back = 2131165285;
        public static final int ic_close = 2131165292;
        public static final int ic_empty_downloads = 2131165293;
        public static final int ic_error = 2131165294;
        public static final int ic_more_vert = 2131165295;
        public static final int ic_search = 2131165296;
        public static final int ic_sort = 2131165297;

        /**
         * Constants only; the private constructor prevents instances.
         */
        private drawable() {}
    }

    /**
     * View IDs for findViewById. A view missing from the layout set on that screen returns null, and
     * setting a listener on it then throws. The splash_* IDs belong to the activity_splash layout. The
     * settings_back, cache_size_text and row_* IDs belong to activity_settings.
     */
    public static final class id {
        public static final int action_button = 2131230766;
        public static final int cache_size_text = 2131230787;
        public static final int download_file_badge = 2131230801;
        public static final int download_file_meta = 2131230802;
        public static final int download_file_more = 2131230803;
        public static final int download_file_name = 2131230804;
        public static final int download_file_path = 2131230805;
        public static final int download_list = 2131230806;
        public static final int download_list_back = 2131230807;
        public static final int download_list_empty = 2131230808;
        public static final int download_list_empty_hint = 2131230809;
        public static final int download_list_empty_title = 2131230810;
        public static final int download_list_loading = 2131230811;
        public static final int download_list_search = 2131230812;
        public static final int download_list_search_clear = 2131230813;
        public static final int download_list_sort = 2131230814;
        public static final int download_list_summary = 2131230815;
        public static final int download_status = 2131230816;
        public static final int download_status_action = 2131230817;
        public static final int download_status_detail = 2131230818;
        public static final int download_status_progress = 2131230819;
        public static final int download_status_title = 2131230820;
        public static final int error_exit = 2131230824;
        public static final int error_overlay = 2131230825;
        public static final int error_retry = 2131230826;
        public static final int error_text = 2131230827;
        public static final int float_alpha_value = 2131230830;
        public static final int float_button_back = 2131230831;
        public static final int float_button_preview = 2131230832;
        public static final int float_size_value = 2131230833;
        public static final int fullscreen_container = 2131230851;
        public static final int main_root = 2131230868;
        public static final int row_about = 2131230936;
        public static final int row_check_update = 2131230937;
        public static final int row_clear_cache = 2131230938;
        public static final int row_float_button = 2131230939;
        public static final int row_logout = 2131230940;
        public static final int seek_float_alpha = 2131230955;
        public static final int seek_float_size = 2131230956;
        public static final int settings_back = 2131230958;
        /**
         * SplashActivity toggles splash_loading and splash_error so that exactly one panel is visible
         * at a time.
         */
        public static final int splash_error = 2131230965;
        public static final int splash_error_text = 2131230966;
        public static final int splash_error_title = 2131230967;
        public static final int splash_exit = 2131230968;
        public static final int splash_loading = 2131230969;
        public static final int splash_retry = 2131230970;
        public static final int top_progress = 2131231001;
        public static final int webview_container = 2131231022;

        /**
         * Constants only; the private constructor prevents instances.
         */
        private id() {}
    }

    /**
     * Layout IDs passed to setContentView.
     */
    public static final class layout {
        public static final int activity_download_list = 2131427356;
        public static final int activity_float_button = 2131427357;
        public static final int activity_main = 2131427358;
        public static final int activity_settings = 2131427359;
        public static final int activity_splash = 2131427360;
        public static final int item_download_file = 2131427367;

        /**
         * Constants only; no instances.
         */
        private layout() {}
    }

    /**
     * Launcher icon resource IDs.
     */
    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int ic_launcher_foreground = 2131492865;
        public static final int ic_launcher_round = 2131492866;

        /**
         * Constants only; no instances.
         */
        private mipmap() {}
    }

    /**
     * String resource IDs. Some are format strings, and their placeholders must match the arguments
     * passed to getString, or formatting fails at runtime.
     */
    public static final class string {
        /**
         * about_message takes three arguments in this order: the app name, BuildInfo.versionName(),
         * and AppConfig.companyName().
         */
        public static final int about = 2131558427;
        public static final int about_message = 2131558428;
        public static final int action_button = 2131558429;
        public static final int allow = 2131558430;
        public static final int allow_location = 2131558431;
        public static final int already_latest = 2131558432;
        /**
         * Also used as the fallback message when a disabled-app response carries an empty message.
         */
        public static final int app_disabled_title = 2131558434;
        public static final int app_name = 2131558435;
        public static final int back = 2131558436;
        public static final int blob_download_unsupported = 2131558437;
        public static final int cache_cleared = 2131558438;
        /**
         * Takes one argument, the cache size already formatted by SizeFormatter.
         */
        public static final int cache_size_format = 2131558439;
        public static final int cancel = 2131558447;
        public static final int checking_update = 2131558449;
        public static final int check_update = 2131558448;
        public static final int choose_file = 2131558450;
        public static final int clear_cache = 2131558451;
        /**
         * Used as the positive button in both the about and logout dialogs.
         */
        public static final int confirm = 2131558452;
        public static final int confirm_logout = 2131558453;
        public static final int deny = 2131558454;
        public static final int download_browser_action = 2131558455;
        public static final int download_browser_opened = 2131558456;
        public static final int download_browser_unavailable = 2131558457;
        public static final int download_cancelled = 2131558458;
        public static final int download_completed = 2131558459;
        public static final int download_continue = 2131558460;
        public static final int download_failed = 2131558461;
        public static final int download_failed_content = 2131558462;
        public static final int download_failed_incomplete = 2131558463;
        public static final int download_failed_network = 2131558464;
        public static final int download_failed_server = 2131558465;
        public static final int download_failed_space = 2131558466;
        public static final int download_file_badge_file = 2131558467;
        public static final int download_file_delete = 2131558468;
        public static final int download_file_delete_failed = 2131558469;
        public static final int download_file_delete_message = 2131558470;
        public static final int download_file_delete_title = 2131558471;
        public static final int download_file_deleted = 2131558472;
        public static final int download_file_meta = 2131558473;
        public static final int download_file_missing = 2131558474;
        public static final int download_file_more = 2131558475;
        public static final int download_file_share = 2131558476;
        public static final int download_list_empty = 2131558477;
        public static final int download_list_empty_hint = 2131558478;
        public static final int download_list_no_result = 2131558479;
        public static final int download_list_no_result_hint = 2131558480;
        public static final int download_list_path = 2131558481;
        public static final int download_list_search_clear = 2131558482;
        public static final int download_list_search_hint = 2131558483;
        public static final int download_list_sort = 2131558484;
        public static final int download_list_sort_current = 2131558485;
        public static final int download_list_sort_name = 2131558486;
        public static final int download_list_sort_name_short = 2131558487;
        public static final int download_list_sort_size = 2131558488;
        public static final int download_list_sort_size_short = 2131558489;
        public static final int download_list_sort_time = 2131558490;
        public static final int download_list_sort_time_short = 2131558491;
        public static final int download_list_summary = 2131558492;
        public static final int download_list_title = 2131558493;
        public static final int download_notification_cancel = 2131558494;
        public static final int download_notification_channel = 2131558495;
        public static final int download_notification_downloading = 2131558496;
        public static final int download_notification_preparing = 2131558497;
        public static final int download_notify_enable = 2131558498;
        public static final int download_notify_message = 2131558499;
        public static final int download_notify_title = 2131558500;
        public static final int download_open = 2131558501;
        public static final int download_open_failed = 2131558502;
        public static final int download_saved_album = 2131558503;
        public static final int download_saved_downloads = 2131558504;
        public static final int download_share_chooser = 2131558505;
        public static final int download_share_failed = 2131558506;
        public static final int download_started = 2131558507;
        public static final int download_started_no_notification = 2131558508;
        public static final int download_status_downloading = 2131558509;
        public static final int download_status_progress = 2131558510;
        public static final int download_status_progress_unknown = 2131558511;
        public static final int download_unsupported_hls = 2131558512;
        public static final int download_view_list = 2131558513;
        public static final int exit_app = 2131558514;
        public static final int float_button = 2131558515;
        public static final int float_button_alpha = 2131558516;
        public static final int float_button_percent = 2131558517;
        public static final int float_button_size = 2131558518;
        public static final int image_saved = 2131558551;
        /**
         * Shown for a failed update check in settings and as the title of the retryable splash error.
         */
        public static final int load_failed = 2131558552;
        public static final int loading = 2131558553;
        public static final int logout = 2131558554;
        public static final int page_load_failed = 2131558589;
        public static final int press_again_to_exit = 2131558590;
        public static final int retry = 2131558591;
        public static final int settings_title = 2131558593;

        /**
         * Constants only; the private constructor prevents instances.
         */
        private string() {}
    }

    /**
     * Style resource IDs; the values must match the packaged resources.
     */
    public static final class style {
        public static final int AppTheme = 2131623941;

        /**
         * Constants only; no instances.
         */
        private style() {}
    }

    /**
     * IDs of XML resources; values must match the packaged resources.
     */
    public static final class xml {
        public static final int backup_rules = 2131755008;
        public static final int data_extraction_rules = 2131755009;
        public static final int file_paths = 2131755010;
        public static final int network_security_config = 2131755011;

        /**
         * Constants only; no instances.
         */
        private xml() {}
    }
}
