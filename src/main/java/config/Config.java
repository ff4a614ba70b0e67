package config;

/** The stored config as the download list and the floating-button screen read it. */
public class Config {
    /** The style value, the same as config.ConfigResult.style. */
    public final String style;

    Config(String style) {
        this.style = style;
    }
}
