package com.lanvozo.shared.filepicker.internal.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvozo.shared.filepicker.R;

import filepicker.ui.ThemePalette;

/**
 * Horizontal bar with a close button, a title and an optional system picker button.
 */
public final class FpTopBar extends LinearLayout {
    private final ImageView closeIcon;
    private final ImageView systemIcon;
    private final TextView titleView;

    public FpTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int touch = getResources().getDimensionPixelSize(R.dimen.fp_touch_min);
        int pad = touch / 4;

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.fp_ic_close);
        closeIcon.setContentDescription(context.getString(R.string.fp_close));
        closeIcon.setPadding(pad, pad, pad, pad);
        addView(closeIcon, new LayoutParams(touch, touch));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.fp_title_text));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 gives the title the space between the two buttons.
        addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        systemIcon = new ImageView(context);
        systemIcon.setImageResource(R.drawable.fp_ic_system);
        systemIcon.setContentDescription(context.getString(R.string.fp_system));
        systemIcon.setPadding(pad, pad, pad, pad);
        addView(systemIcon, new LayoutParams(touch, touch));
    }

    public void applyTheme(ThemePalette theme) {
        setBackgroundColor(theme.surface);
        ColorStateList tint = ColorStateList.valueOf(theme.textPrimary);
        closeIcon.setImageTintList(tint);
        systemIcon.setImageTintList(tint);
        titleView.setTextColor(theme.textPrimary);
    }

    public void setTitle(String value) {
        titleView.setText(value);
    }

    public void setSystemVisible(boolean visible) {
        systemIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnCloseClick(Runnable action) {
        closeIcon.setOnClickListener(view -> {
            if (action != null) action.run();
        });
    }

    public void setOnSystemClick(Runnable action) {
        systemIcon.setOnClickListener(view -> {
            if (action != null) action.run();
        });
    }
}
