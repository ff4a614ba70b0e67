package config;

/** The stored config as the main screen reads it. */
public class SessionInfo {
    /** The style value, the same as ConfigResult.extra. */
    public final String text;

    SessionInfo(String text) {
        this.text = text;
    }
}
