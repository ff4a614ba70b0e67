package com.lanvozo.app;

/**
 * Style resource IDs; the values must match the packaged resources.
 */
public final class R$style {
    public static final int AppTheme = 2131623941;

    /**
     * Constants only; no instances.
     */
    private R$style() {}
}
