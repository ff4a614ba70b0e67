package com.lanvozo.app.shell;

/** App-level string resources. */
public final class R$string {
    /**
     * Blocks instantiation; the class only holds one constant.
     */
    private R$string() {}

    /** Application label. */
    public static final int app_name = 0x7f0d0023;
}
