package com.lanvozo.shared.update;

public final class R$style {
    /**
     * Theme applied to the update dialog.
     */
    public static final int UpdDialogTheme = 2131624218;

    private R$style() {
    }
}
