package config;

import android.content.Context;

/** Reads the config that ConfigManager stored. */
public final class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();

    private ConfigStore() {}

    public static ConfigStore instance() {
        return INSTANCE;
    }

    /** Null before the first config answer. */
    public Config load(Context context) {
        ConfigResult config = ConfigManager.instance().getCached(context);
        return config == null ? null : new Config(config.style);
    }
}
