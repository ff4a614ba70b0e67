package config;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;

/** The main screen's view of the stored config. */
public final class SessionStore {
    private static final SessionStore INSTANCE = new SessionStore();

    private SessionStore() {}

    public static SessionStore getInstance() {
        return INSTANCE;
    }

    /** Null before the first config answer. */
    public SessionInfo getInfo(Context context) {
        ConfigResult config = ConfigManager.instance().getCached(context);
        return config == null ? null : new SessionInfo(config.style);
    }

    /** The config's start page resolved against the server, else the home page. */
    public String getStartUrl(Context context) {
        ConfigResult config = ConfigManager.instance().getCached(context);
        if (config == null || TextUtils.isEmpty(config.startUrl)) {
            return AppConfig.homeUrl();
        }
        try {
            return URI.create(AppConfig.getBaseUrl()).resolve(config.startUrl.trim()).toString();
        } catch (IllegalArgumentException e) {
            return AppConfig.homeUrl();
        }
    }
}
