package com.lanvozo.app.shell;

/** Launcher icon resource identifiers. */
public final class R$mipmap {
    /**
     * Only static constants live here, so no instance is ever created.
     */
    private R$mipmap() {}

    /** Launcher icon. */
    public static final int ic_launcher = 0x7f0c0000;

    /** Launcher icon foreground. */
    public static final int ic_launcher_foreground = 0x7f0c0001;

    /** Round launcher icon. */
    public static final int ic_launcher_round = 0x7f0c0002;
}
