package com.lanvozo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvozo.stubs.StubSite;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test (the normal test run leaves it out): the app under Robolectric as Android starts it,
 * the manifest's Application and then the launcher activity, against the stub server (stubs/). It prints what
 * each screen it reaches shows, and taps "Later" when an optional update is offered.
 *
 *     mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @ClassRule
    public static final StubSite SITE = new StubSite();

    @Test
    public void start() throws Exception {
        SITE.restart();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Stub site: " + StubSite.url());
        System.out.println("Application: " + app.getClass().getName()
                + " (manifest: " + app.getApplicationInfo().className + ")");
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        while (next != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            settle(activity, shown);
            System.out.println("\nScreen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("  Dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
                View later = dialog.findViewById(com.lanvozo.shared.update.R.id.upd_btn_secondary);
                if (later.getVisibility() == View.VISIBLE) {
                    System.out.println("  (taps " + ((Button) later).getText() + ")");
                    later.performClick();
                    settle(activity, shown);
                }
            }
            next = nextScreen(activity);
        }
        System.out.println();
    }

    /** The app's next screen that the activity opened; what it asks of the system is printed. */
    private static Intent nextScreen(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() == null) {
            System.out.println("  (asks the system: " + next.getAction() + ")");
        }
        return next;
    }

    /** Lets the screen work until it opens another or shows a new dialog, for at most 3 s. */
    private static void settle(Activity activity, Dialog shown) throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivity() == null
                && (ShadowDialog.getLatestDialog() == shown || !ShadowDialog.getLatestDialog().isShowing())) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[WebView] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "[Button] " : "";
            System.out.println(indent + kind + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        } else if (view instanceof ProgressBar) {
            System.out.println(indent + "[ProgressBar]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
