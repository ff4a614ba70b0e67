package config;

import org.json.JSONException;
import org.json.JSONObject;

import app.update.UpdateInfo;

/** One config answer of the server. */
public class ConfigResult {
    /** Set by the app, never sent: the fetch failed and this is the answer stored before. */
    public boolean failed;
    /** 1 = the app is disabled. */
    public int code;
    public String message;
    /** The style value: the status bar colour of every screen. */
    public String style;
    /** The first page, absolute or relative to the server. */
    public String startUrl;
    private UpdateInfo update;

    /** The newest version, or null when the server names none. */
    public UpdateInfo updateInfo() {
        return update;
    }

    static ConfigResult parse(String answer) throws JSONException {
        JSONObject json = new JSONObject(answer);
        ConfigResult result = new ConfigResult();
        result.code = json.optInt("code");
        result.message = json.optString("message");
        result.style = json.optString("style");
        result.startUrl = json.optString("startUrl");
        JSONObject update = json.optJSONObject("update");
        if (update != null) {
            result.update = new UpdateInfo();
            result.update.version = update.optString("version");
            result.update.downloadUrl = update.optString("downloadUrl");
            result.update.releaseNotes = update.optString("releaseNotes");
            result.update.forced = update.optBoolean("forced");
        }
        return result;
    }
}
