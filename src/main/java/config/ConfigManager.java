package config;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uiutil.AppExecutors;

/**
 * Fetches the site's config (GET api/config on the server) and keeps the last answer. That one stored
 * answer is what ConfigResult.style, SessionInfo.style and Config.style read.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private static final String PREFS = "app_config";
    private static final String KEY_ANSWER = "answer";
    private static final int TIMEOUT_MS = 15000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface Callback {
        void onResult(ConfigResult result);

        void onError(String message);
    }

    private ConfigManager() {}

    public static ConfigManager instance() {
        return INSTANCE;
    }

    /** The last answer stored, or null before the first one. */
    public ConfigResult getCached(Context context) {
        String answer = prefs(context).getString(KEY_ANSWER, null);
        if (answer == null) {
            return null;
        }
        try {
            return ConfigResult.parse(answer);
        } catch (JSONException e) {
            // parse declares it, but only an answer that parsed is stored.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fetches off the main thread and answers on it. When the fetch fails, the stored answer comes back
     * marked failed; with none stored, onError gets the reason.
     */
    public void fetch(Context context, Callback callback) {
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            ConfigResult result;
            String error = null;
            try {
                String answer = download(AppConfig.buildUrl("api/config"));
                result = ConfigResult.parse(answer);
                prefs(app).edit().putString(KEY_ANSWER, answer).commit();
            } catch (Exception e) {
                error = e.getMessage() != null ? e.getMessage() : e.toString();
                result = getCached(app);
                if (result != null) {
                    result.failed = true;
                }
            }
            ConfigResult answered = result;
            String message = error;
            AppExecutors.postToMain(() -> {
                if (answered != null) {
                    callback.onResult(answered);
                } else {
                    callback.onError(message);
                }
            });
        });
    }

    private static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
