package com.lanvozo.shared.filepicker.internal.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.lanvozo.shared.filepicker.R;

import filepicker.ui.ThemePalette;

/**
 * Covers the list with a message: loading, empty, or a permission prompt, each with up to two
 * buttons.
 */
public final class StateView extends FrameLayout {
    public interface StateListener {
        void onPrimaryClick();
        void onSecondaryClick();
    }

    private final ImageView icon;
    private final TextView title;
    private final TextView desc;
    private final TextView primary;
    private final TextView secondary;

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Consumes taps, so nothing under the state is picked.
        setClickable(true);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int gap = getResources().getDimensionPixelSize(R.dimen.fp_done_padding);
        column.setPadding(gap * 2, 0, gap * 2, 0);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        icon = new ImageView(context);
        int iconSize = getResources().getDimensionPixelSize(R.dimen.fp_icon_size);
        column.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
        title = addText(column, R.dimen.fp_name_text, gap);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        desc = addText(column, R.dimen.fp_meta_text, gap / 2);
        primary = addText(column, R.dimen.fp_button_text, gap);
        primary.setTypeface(Typeface.DEFAULT_BOLD);
        primary.setMinHeight(getResources().getDimensionPixelSize(R.dimen.fp_done_height));
        primary.setPadding(gap, 0, gap, 0);
        secondary = addText(column, R.dimen.fp_button_text, gap / 2);
        secondary.setMinHeight(getResources().getDimensionPixelSize(R.dimen.fp_touch_min));
    }

    private TextView addText(LinearLayout column, int sizeRes, int topMargin) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeRes));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        column.addView(text, lp);
        return text;
    }

    public void applyTheme(ThemePalette theme) {
        setBackgroundColor(theme.background);
        icon.setImageTintList(ColorStateList.valueOf(theme.textSecondary));
        title.setTextColor(theme.textPrimary);
        desc.setTextColor(theme.textSecondary);
        primary.setTextColor(theme.onAccent);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(theme.accent);
        bg.setCornerRadius(getResources().getDimension(R.dimen.fp_done_radius));
        primary.setBackground(bg);
        secondary.setTextColor(theme.accent);
    }

    /** Only the text: no icon, no buttons. */
    public void showMessage(String message) {
        show(0, message, null, null, null, null);
    }

    /** A null text, or an icon of 0, leaves that part out. listener may be null. */
    public void show(@DrawableRes int iconRes, String titleText, String descText, String primaryText,
                     String secondaryText, StateListener listener) {
        icon.setVisibility(iconRes == 0 ? GONE : VISIBLE);
        if (iconRes != 0) icon.setImageResource(iconRes);
        setText(title, titleText);
        setText(desc, descText);
        setText(primary, primaryText);
        setText(secondary, secondaryText);
        primary.setOnClickListener(view -> {
            if (listener != null) listener.onPrimaryClick();
        });
        secondary.setOnClickListener(view -> {
            if (listener != null) listener.onSecondaryClick();
        });
        setVisibility(VISIBLE);
    }

    private void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? GONE : VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
