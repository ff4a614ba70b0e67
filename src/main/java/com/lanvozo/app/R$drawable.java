package com.lanvozo.app;

/**
 * Drawable resource IDs. The values must match the packaged resources, so they are not edited by
 * hand.
 */
public final class R$drawable {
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
    private R$drawable() {}
}
