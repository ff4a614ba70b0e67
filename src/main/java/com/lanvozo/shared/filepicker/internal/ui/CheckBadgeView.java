package com.lanvozo.shared.filepicker.internal.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvozo.shared.filepicker.R;

import filepicker.ui.ThemePalette;

/**
 * Round selection badge: an empty ring when not selected; when selected, a filled accent circle
 * with a check or with the 1-based selection number.
 */
public final class CheckBadgeView extends FrameLayout {
    private final ImageView check;
    private final TextView number;
    private final GradientDrawable circle = new GradientDrawable();
    private boolean glyphAsCheck = true;

    public CheckBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        check = new ImageView(context);
        check.setImageResource(R.drawable.fp_ic_check);
        int pad = getResources().getDimensionPixelSize(R.dimen.fp_badge_size) / 6;
        check.setPadding(pad, pad, pad, pad);
        addView(check, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        number = new TextView(context);
        number.setGravity(Gravity.CENTER);
        number.setTypeface(Typeface.DEFAULT_BOLD);
        number.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fp_badge_text));
        addView(number, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setState(false, 0, null);
    }

    /** true: a check when selected; false: the selection number. */
    public void setGlyphAsCheck(boolean asCheck) {
        glyphAsCheck = asCheck;
    }

    /** palette may be null; blue and white are used then. */
    public void setState(boolean selected, int index, ThemePalette palette) {
        int accent = palette == null ? 0xFF2196F3 : palette.accent;
        int onAccent = palette == null ? 0xFFFFFFFF : palette.onAccent;
        float density = getResources().getDisplayMetrics().density;
        circle.setColor(selected ? accent : 0x33000000);
        circle.setStroke(Math.round(1.5f * density), selected ? accent : 0xFFFFFFFF);
        check.setImageTintList(ColorStateList.valueOf(onAccent));
        check.setVisibility(selected && glyphAsCheck ? VISIBLE : GONE);
        number.setTextColor(onAccent);
        number.setText(selected && !glyphAsCheck ? String.valueOf(index) : "");
        setContentDescription(getContext().getString(selected ? R.string.fp_cd_selected : R.string.fp_cd_unselected));
    }
}
