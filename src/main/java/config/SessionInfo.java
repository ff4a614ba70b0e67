package config;

/** The stored config as the main screen reads it. */
public class SessionInfo {
    /** The style value, the same as ConfigResult.style. */
    public final String style;

    SessionInfo(String style) {
        this.style = style;
    }
}
