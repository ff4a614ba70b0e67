package com.lanvozo.shared.update;

public final class R$xml {
    /**
     * XML resource id listing the paths the update file provider may share.
     */
    public static final int upd_file_paths = 2131755012;

    private R$xml() {
    }
}
