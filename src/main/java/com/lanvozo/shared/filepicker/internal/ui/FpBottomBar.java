package com.lanvozo.shared.filepicker.internal.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvozo.shared.filepicker.R;

import filepicker.ui.ThemePalette;

/**
 * Bottom bar of multi-select: the limit hint on the left, the Done button with the count on the
 * right.
 */
public final class FpBottomBar extends LinearLayout {
    private final TextView hintView;
    private final TextView doneView;

    public FpBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.fp_done_padding);
        setPadding(padding, 0, padding, 0);

        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fp_meta_text));
        addView(hintView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        doneView = new TextView(context);
        doneView.setGravity(Gravity.CENTER);
        doneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fp_button_text));
        doneView.setPadding(padding, 0, padding, 0);
        addView(doneView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelSize(R.dimen.fp_done_height)));
    }

    public void applyTheme(ThemePalette theme) {
        setBackgroundColor(theme.surface);
        hintView.setTextColor(theme.textSecondary);
        doneView.setTextColor(theme.onAccent);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(theme.accent);
        bg.setCornerRadius(getResources().getDimension(R.dimen.fp_done_radius));
        doneView.setBackground(bg);
    }

    public void setHint(String hint) {
        hintView.setText(hint);
    }

    public void setDoneCount(int count) {
        doneView.setText(getContext().getString(R.string.fp_done_count, Math.max(0, count)));
    }

    /** Disabled shows at half alpha and takes no clicks. */
    public void setDoneEnabled(boolean enabled) {
        doneView.setEnabled(enabled);
        doneView.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setOnDoneClick(Runnable action) {
        doneView.setOnClickListener(view -> {
            if (action != null) action.run();
        });
    }
}
