/*
 * Returns the version name straight from Bootstrap, adding nothing of its own.
 */
package appinfo;

import core.Bootstrap;

public final class BuildInfo {
    private BuildInfo() {}

    public static String versionName() {
        return Bootstrap.getVersion();
    }
}
