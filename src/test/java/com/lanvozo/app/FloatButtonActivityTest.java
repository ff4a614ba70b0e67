/*
 * Checks the floating-button settings screen: both sliders start from the stored size and opacity
 * percents, a user's drag stores the new value and updates the preview at once, and a change that
 * does not come from the user only changes the preview. The values are stored through
 * ActionButton's static setters and getters, which is also how MainActivity sizes its button.
 */
package com.lanvozo.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvozo.shared.webkit.ActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonActivityTest {
    @Test
    public void slidersShowStoredValuesAndKeepOnlyUserChanges() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // The values are stored before the screen is built, so the sliders start from them.
        ActionButton.setSizePercent(context, 60);
        ActionButton.setAlphaPercent(context, 40);
        FloatButtonActivity activity = Robolectric.buildActivity(FloatButtonActivity.class).setup().get();
        SeekBar size = activity.findViewById(R.id.seek_float_size);
        SeekBar alpha = activity.findViewById(R.id.seek_float_alpha);
        View preview = activity.findViewById(R.id.float_button_preview);
        // A slider holds the percent minus a base, 50 for size and 20 for opacity: 60% size reads
        // 10 and 40% opacity reads 20, and progress 50 and 60 mean 100% and 80%.
        assertEquals(10, size.getProgress());
        assertEquals(20, alpha.getProgress());
        assertEquals("60%", ((TextView) activity.findViewById(R.id.float_size_value)).getText().toString());
        assertEquals(0.4f, preview.getAlpha(), 0.001f);

        // A drag to 100% size and 80% opacity is stored and previewed at once.
        drag(size, 50);
        drag(alpha, 60);
        assertEquals(100, ActionButton.getSizePercent(activity));
        assertEquals(80, ActionButton.getAlphaPercent(activity));
        float density = activity.getResources().getDisplayMetrics().density;
        // At 100% the preview is 52 dp wide, rounded to whole pixels at the display density.
        assertEquals(Math.round(52 * density), preview.getLayoutParams().width);
        assertEquals(0.8f, preview.getAlpha(), 0.001f);
        assertEquals("80%", ((TextView) activity.findViewById(R.id.float_alpha_value)).getText().toString());

        // Programmatic changes preview without storing.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 0, false);
        assertEquals(100, ActionButton.getSizePercent(activity));

        activity.findViewById(R.id.float_button_back).performClick();
        assertEquals(true, activity.isFinishing());
    }

    /**
     * Sets the bar, then calls its listener by hand with fromUser true, as a drag by the user
     * would report.
     */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }
}
