/*
 * Checks TimeFormatter's clamping and format choices. It also checks ViewInsets' handlers, which
 * add the system-bar insets to the padding or bottom margin a view had when its handler was set.
 * The inset test dispatches the same insets twice to show that the values do not build up.
 */
package uiutil;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiUtilTest {
    @Test
    public void timeFormatterRules() {
        // Negative durations clamp to 00:00, and 3,599,999 ms drops its partial second to show
        // 59:59. An hour or more adds an hours field, so 3,605,000 ms is 1:00:05.
        assertEquals("00:00", TimeFormatter.formatDuration(-5_000));
        assertEquals("59:59", TimeFormatter.formatDuration(3_599_999));
        assertEquals("1:00:05", TimeFormatter.formatDuration(3_605_000));
        assertEquals("", TimeFormatter.formatDate(0));
        // A nonzero date uses the default locale's medium date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(86_400_000L)),
                TimeFormatter.formatDate(86_400_000L));
        // Negative counts clamp to 0.
        assertEquals("0", TimeFormatter.formatCount(-3));
        assertEquals("12", TimeFormatter.formatCount(12));
    }

    @Test
    public void insetsDispatchedToAViewAddToItsOwnPaddingAndMargin() {
        Context context = RuntimeEnvironment.getApplication();
        View padded = new View(context);
        // This padding is the base the insets add to.
        padded.setPadding(1, 2, 3, 4);
        ViewInsets.applyInsetPadding(padded);
        View lifted = new View(context);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(10, 10);
        params.bottomMargin = 5;
        lifted.setLayoutParams(params);
        ViewInsets.applyBottomInsetMargin(lifted);
        WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(10, 20, 30, 40)).build();

        // The same insets are dispatched twice, and the values must not grow, so each dispatch
        // adds to the original values, not the current ones.
        for (int i = 0; i < 2; i++) {
            ViewCompat.dispatchApplyWindowInsets(padded, insets);
            ViewCompat.dispatchApplyWindowInsets(lifted, insets);
        }

        // Padding 1, 2, 3, 4 plus insets 10, 20, 30, 40 gives 11, 22, 33, 44.
        assertEquals(Arrays.asList(11, 22, 33, 44), Arrays.asList(padded.getPaddingLeft(),
                padded.getPaddingTop(), padded.getPaddingRight(), padded.getPaddingBottom()));
        // The bottom margin of 5 plus the bottom inset of 40 gives 45.
        assertEquals(45, ((ViewGroup.MarginLayoutParams) lifted.getLayoutParams()).bottomMargin);
        assertEquals(0, ViewInsets.getBottomInset(padded));
    }
}
