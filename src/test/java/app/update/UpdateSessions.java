package app.update;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Test help: the update dialog keeps its session in statics, which outlive a test. */
public final class UpdateSessions {
    private UpdateSessions() {}

    /** Ends any update session, a forced one too, so that the next test starts without one. */
    public static void end() {
        ReflectionHelpers.<AtomicBoolean>getStaticField(UpdateDialog.class, "sCancelToken").set(true);
        ReflectionHelpers.setStaticField(UpdateDialog.class, "sActive", false);
        ReflectionHelpers.setStaticField(UpdateDialog.class, "sFinished", true);
        ReflectionHelpers.setStaticField(UpdateDialog.class, "sForced", false);
        ReflectionHelpers.setStaticField(UpdateDialog.class, "sInstance", null);
        ReflectionHelpers.setStaticField(UpdateDialog.class, "sState", 0);
        ApkUpdater.resetInstallPending();
        // FileProvider keeps each authority's folders, and every test has its own files folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
