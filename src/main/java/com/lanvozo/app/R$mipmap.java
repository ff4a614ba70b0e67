package com.lanvozo.app;

/**
 * Launcher icon resource IDs.
 */
public final class R$mipmap {
    public static final int ic_launcher = 2131492864;
    public static final int ic_launcher_foreground = 2131492865;
    public static final int ic_launcher_round = 2131492866;

    /**
     * Constants only; no instances.
     */
    private R$mipmap() {}
}
