package com.lanvozo.app;

/**
 * IDs of XML resources; values must match the packaged resources.
 */
public final class R$xml {
    public static final int backup_rules = 2131755008;
    public static final int data_extraction_rules = 2131755009;
    public static final int file_paths = 2131755010;
    public static final int network_security_config = 2131755011;

    /**
     * Constants only; no instances.
     */
    private R$xml() {}
}
