package uiutil;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.b_2;
import androidx.core.view.j0;
import androidx.core.view.w0_2;

public final class ViewInsets {

    public static void applyBottomInsetMargin(View view) {
        if (view == null) return;
        int initialMargin = 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            initialMargin = ((ViewGroup.MarginLayoutParams) params).bottomMargin;
        }
        // The starting margin is captured once, so repeated inset dispatches replace the extra
        // margin instead of stacking it.
        int baseMargin = initialMargin;
        j0.e0(view, (target, insets) -> {
            b_2 bars = insets.f(w0_2.l_2.e());
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).bottomMargin = baseMargin + bars.d;
                // Margins are applied again through setLayoutParams so the changed margin is laid
                // out.
                target.setLayoutParams(lp);
            }
            return insets;
        });
    }

    public static int getBottomInset(View view) {
        if (view == null) return 0;
        w0_2 insets = j0.y(view);
        // Returns 0 when no insets are available.
        if (insets == null) return 0;
        return insets.f(w0_2.l_2.e()).d;
    }

    public static void applyInsetPadding(View view) {
        if (view == null) return;
        // The original padding is captured before the listener is set, so each dispatch adds
        // insets to it rather than to earlier results.
        final var leftPadding = view.getPaddingLeft();
        final var topPadding = view.getPaddingTop();
        final var rightPadding = view.getPaddingRight();
        final var bottomPadding = view.getPaddingBottom();
        j0.e0(view, (target, insets) -> {
            b_2 bars = insets.f(w0_2.l_2.e());
            target.setPadding(
                    leftPadding + bars.a,
                    topPadding + bars.b,
                    rightPadding + bars.c,
                    bottomPadding + bars.d);
            return insets;
        });
    }
}
