package app.update;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Test help: the update dialog keeps its session in statics, which outlive a test. */
public final class UpdateSessions {
    private UpdateSessions() {}

    /** Ends any update session, a forced one too, so that the next test starts without one. */
    public static void end() throws ReflectiveOperationException {
        ((AtomicBoolean) field("sCancelToken").get(null)).set(true);
        field("sActive").set(null, false);
        field("sFinished").set(null, true);
        field("sForced").set(null, false);
        field("sInstance").set(null, null);
        field("sState").set(null, 0);
        ApkUpdater.resetInstallPending();
        // FileProvider keeps each authority's folders, and every test has its own files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = UpdateDialog.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
