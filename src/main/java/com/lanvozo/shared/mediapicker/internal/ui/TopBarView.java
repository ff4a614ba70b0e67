/*
 * Builds a toolbar in code: a close button at the start, a title area that takes the remaining
 * width and holds a one-line title plus a drop-down arrow, and an empty spacer at the end. The
 * spacer is as wide as the close button, so the title stays centred across the whole bar. Callers
 * attach close and title actions as Runnables and call applyTheme for colours. setArrowVisible
 * also sets whether the title area is clickable. Because setting a click listener makes a view
 * clickable again, setOnTitleClick should run before setArrowVisible(false) if the title is to
 * stay inert.
 */
package com.lanvozo.shared.mediapicker.internal.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvozo.shared.mediapicker.R;

import app.picker.ui.ThemeColors;

public final class TopBarView extends LinearLayout {
    private final ImageView closeIcon;
    private final ImageView arrowIcon;
    private final TextView titleView;
    private final LinearLayout titleContainer;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        // A 48dp width, used for both the close button and the end spacer so the two sides
        // balance.
        int iconSize = dpToPx(48);

        closeIcon = new ImageView(context);
        closeIcon.setImageResource(R.drawable.mp_ic_close);
        closeIcon.setContentDescription(context.getString(R.string.mp_close));
        // 12dp padding on every side leaves the close icon drawn in the central 24dp of its 48dp
        // box.
        int pad = dpToPx(12);
        closeIcon.setPadding(pad, pad, pad, pad);
        addView(closeIcon, new LayoutParams(iconSize, ViewGroup.LayoutParams.MATCH_PARENT));

        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(HORIZONTAL);
        titleContainer.setGravity(android.view.Gravity.CENTER);
        // Width 0 with weight 1 gives the title area all the space left after the two 48dp side
        // slots.
        LayoutParams titleParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        addView(titleContainer, titleParams);

        titleView = new TextView(context);
        titleView.setTextSize(16f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // One line, with an ellipsis at the end, so a long title shrinks rather than wrapping and
        // pushing the arrow out.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(android.view.Gravity.CENTER);
        titleContainer.addView(titleView, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        arrowIcon = new ImageView(context);
        arrowIcon.setImageResource(R.drawable.mp_ic_arrow_down);
        LayoutParams arrowParams = new LayoutParams(dpToPx(20), dpToPx(20));
        arrowParams.leftMargin = dpToPx(2);
        titleContainer.addView(arrowIcon, arrowParams);

        View spacer = new View(context);
        // Only the width matters here; the 1px height keeps the spacer from adding anything
        // visible.
        addView(spacer, new LayoutParams(iconSize, 1));
    }

    /**
     * Rounds dp times density to whole pixels, so 48dp at density 2.75 is 132px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public void applyTheme(ThemeColors theme) {
        setBackgroundColor(theme.toolbarColor);
        ColorStateList tint = ColorStateList.valueOf(theme.textPrimary);
        closeIcon.setImageTintList(tint);
        arrowIcon.setImageTintList(tint);
        titleView.setTextColor(theme.textPrimary);
    }

    public void setArrowVisible(boolean visible) {
        arrowIcon.setVisibility(visible ? VISIBLE : GONE);
        // When the arrow is hidden, taps on the title area no longer count as clicks.
        titleContainer.setClickable(visible);
    }

    /**
     * Each call replaces the previous close action, and a null action makes the button do nothing.
     */
    public void setOnCloseClick(Runnable action) {
        closeIcon.setOnClickListener(view -> {
            if (action != null) {
                action.run();
            }
        });
    }

    public void setOnTitleClick(Runnable action) {
        titleContainer.setOnClickListener(view -> {
            if (action != null) {
                action.run();
            }
        });
    }

    public void setTitle(String value) {
        titleView.setText(value);
    }
}
