package com.lanvozo.shared.update;

/**
 * View ids in the update dialog layout: title, versions, changelog, status, progress block and the
 * two buttons.
 */
public final class R$id {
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

    private R$id() {
    }
}
