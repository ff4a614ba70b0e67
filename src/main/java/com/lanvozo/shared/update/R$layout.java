package com.lanvozo.shared.update;

/**
 * Layout resource id of the update dialog.
 */
public final class R$layout {
    public static final int upd_dialog_update = 2131427386;

    private R$layout() {
    }
}
