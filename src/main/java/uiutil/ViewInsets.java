/*
 * Adds the system bar insets on top of a view's own margin or padding. The original values are
 * captured once, when the listener is installed, so each inset pass replaces the extra space
 * instead of adding to it.
 */
package uiutil;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class ViewInsets {

    /**
     * Only layout params that carry margins are changed. For example, a 16 px margin with a 48 px
     * bar becomes 64 px, and stays 64 on later passes. If the view has no margin params yet when
     * this is called, the base is 0.
     */
    public static void applyBottomInsetMargin(View view) {
        if (view == null) return;
        int initialMargin = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            initialMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
        }
        int baseMargin = initialMargin;
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = baseMargin + bars.bottom;
                target.setLayoutParams(lp);
            }
            return insets;
        });
    }

    /**
     * Reads the bottom bar inset once, without listening for changes. Returns 0 for a null view or
     * when no insets are available.
     */
    public static int getBottomInset(View view) {
        if (view == null) return 0;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        if (insets == null) return 0;
        return insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom;
    }

    /**
     * Pads all four sides. Like the margin method, it installs the view's single insets listener,
     * so using both on one view keeps only the later one.
     */
    public static void applyInsetPadding(View view) {
        if (view == null) return;
        final var leftPadding = view.getPaddingLeft();
        final var topPadding = view.getPaddingTop();
        final var rightPadding = view.getPaddingRight();
        final var bottomPadding = view.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            target.setPadding(
                    leftPadding + bars.left,
                    topPadding + bars.top,
                    rightPadding + bars.right,
                    bottomPadding + bars.bottom);
            return insets;
        });
    }
}
