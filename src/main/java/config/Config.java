package config;

/** The stored config as the download list and the floating-button screen read it. */
public class Config {
    /** The style value, the same as config.ConfigResult.extra. */
    public final String value;

    Config(String value) {
        this.value = value;
    }
}
