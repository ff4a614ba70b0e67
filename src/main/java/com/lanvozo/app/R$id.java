package com.lanvozo.app;

/**
 * View IDs for findViewById. A view missing from the layout set on that screen returns null, and
 * setting a listener on it then throws. The splash_* IDs belong to the activity_splash layout. The
 * settings_back, cache_size_text and row_* IDs belong to activity_settings.
 */
public final class R$id {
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
    private R$id() {}
}
