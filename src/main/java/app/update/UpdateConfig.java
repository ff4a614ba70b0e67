package app.update;

/** What the update module needs from the app, handed to UpdateManager.init. */
public class UpdateConfig {
    /** The installed versionName. */
    public String version;
    /** The server that relative download links are resolved against. */
    public String baseUrl;
    public boolean debug;
    /** Sent with the APK download. */
    public String userAgent;
}
