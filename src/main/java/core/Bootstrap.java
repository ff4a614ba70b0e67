package core;

import android.app.Application;
import android.content.pm.PackageManager;

/** Keeps the application for the modules that have no context of their own. */
public final class Bootstrap {
    private static Application application;

    private Bootstrap() {}

    public static void init(Application app) {
        application = app;
    }

    /** The app's versionName, as the manifest gives it. */
    public static String getVersion() {
        try {
            return application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
