package com.lanvozo.shared.update;

/**
 * String resource ids for the update flow. They cover the prompt, download progress and failure,
 * install and permission hints, and the missing-URL message.
 */
public final class R$string {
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
    private R$string() {
    }
}
