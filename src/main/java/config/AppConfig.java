package config;

/**
 * The site the app wraps. Its address is one setting: the system property {@code lanvozo.server},
 * else {@link #DEFAULT_SERVER} (the stub server in stubs/ on this machine).
 */
public final class AppConfig {
    public static final String DEFAULT_SERVER = "http://localhost:8765/";
    private static final String COMPANY = "Lanvozo";

    private AppConfig() {}

    /** The server's address, always ending in '/'. */
    public static String getBaseUrl() {
        String url = System.getProperty("lanvozo.server", DEFAULT_SERVER).trim();
        return url.endsWith("/") ? url : url + "/";
    }

    public static boolean isDebug() {
        return Boolean.getBoolean("lanvozo.debug");
    }

    public static String companyName() {
        return COMPANY;
    }

    /** A path relative to the server, such as "plugin.php?id=dzim_login". */
    public static String buildUrl(String relative) {
        String path = relative == null ? "" : relative;
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The site's home page: the host that the app trusts as its own. */
    public static String homeUrl() {
        return getBaseUrl();
    }

    /** No host is exempt from certificate checks. */
    public static boolean isSslExempt(String url) {
        return false;
    }

    public static boolean isSslExemptWithoutUrl() {
        return false;
    }
}
