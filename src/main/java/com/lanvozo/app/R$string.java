package com.lanvozo.app;

/**
 * String resource IDs. Some are format strings, and their placeholders must match the arguments
 * passed to getString, or formatting fails at runtime.
 */
public final class R$string {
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
    private R$string() {}
}
