/*
 * Shows a full-area placeholder for one of four numbered states, or hides itself for any other
 * number. showState picks an icon, texts and buttons for the state, collapses every slot whose
 * text is empty, and routes both button taps to the listener it is given. The state number is kept
 * so callers can read it back with getState, and hide resets it to 0. applyTheme sets only colours
 * and the primary button's rounded fill, which showState never touches, so the two can be called
 * in either order.
 */
package com.lanvozo.shared.mediapicker.internal.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvozo.shared.mediapicker.R;

import app.picker.ui.ThemeColors;

public final class StateView extends FrameLayout {
    /**
     * Receives taps on the two buttons; which action each tap means depends on the state passed to
     * the last showState call.
     */
    public interface StateActionListener {
        void onPrimaryClick();
        void onSecondaryClick();
    }

    private final ImageView icon;
    private final TextView title;
    private final TextView desc;
    private final TextView primary;
    private final TextView secondary;
    /**
     * 0 means hidden; 1 to 4 are the states showState draws.
     */
    private int state = 0;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mp_view_state, this, true);
        icon = findViewById(R.id.mp_state_icon);
        title = findViewById(R.id.mp_state_title);
        desc = findViewById(R.id.mp_state_desc);
        primary = findViewById(R.id.mp_state_primary);
        secondary = findViewById(R.id.mp_state_secondary);
        // Bold title and primary button are set once here, since applyTheme changes only colours.
        title.setTypeface(Typeface.DEFAULT_BOLD);
        primary.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void applyTheme(ThemeColors theme) {
        setBackgroundColor(theme.surfaceColor);
        icon.setImageTintList(ColorStateList.valueOf(theme.textSecondary));
        title.setTextColor(theme.textPrimary);
        desc.setTextColor(theme.textSecondary);
        primary.setTextColor(theme.overlayTextColor);
        // 主按钮使用圆角填充背景
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(theme.primaryColor);
        // A 20dp corner radius converted to pixels, so at density 2.0 the button corners are 40px.
        float density = getResources().getDisplayMetrics().density;
        bg.setCornerRadius(20f * density);
        primary.setBackground(bg);
        secondary.setTextColor(theme.textSecondary);
    }

    public void hide() {
        state = 0;
        setVisibility(View.GONE);
    }

    public int getState() {
        return state;
    }

    /**
     * Stores stateValue first, but an unknown value reaches the default branch and hide()
     * overwrites it with 0, so getState never reports an unhandled number.
     */
    public void showState(int stateValue, boolean captureAllowed, boolean showSystemPicker, StateActionListener listener) {
        state = stateValue;
        int iconRes;
        String titleText;
        String descText;
        String primaryText;
        String secondaryText;
        switch (stateValue) {
            case 1:
                // 无内容
                iconRes = R.drawable.mp_ic_image;
                titleText = getContext().getString(R.string.mp_empty);
                // An empty string marks a slot as unused; it is collapsed below rather than shown
                // blank.
                descText = "";
                // With captureAllowed false, state 1 has no primary button at all.
                primaryText = captureAllowed ? getContext().getString(R.string.mp_shoot) : "";
                secondaryText = showSystemPicker ? getContext().getString(R.string.mp_use_system) : "";
                break;
            case 2:
                // 需要授权：请求权限
                iconRes = R.drawable.mp_ic_lock;
                titleText = getContext().getString(R.string.mp_permission_title);
                descText = getContext().getString(R.string.mp_permission_desc);
                primaryText = getContext().getString(R.string.mp_permission_allow);
                secondaryText = showSystemPicker ? getContext().getString(R.string.mp_use_system) : "";
                break;
            // Same texts as state 2, but the primary button leads to settings instead of a
            // permission request.
            case 3:
                // 需要授权：前往设置
                iconRes = R.drawable.mp_ic_lock;
                titleText = getContext().getString(R.string.mp_permission_title);
                descText = getContext().getString(R.string.mp_permission_desc);
                primaryText = getContext().getString(R.string.mp_permission_settings);
                secondaryText = showSystemPicker ? getContext().getString(R.string.mp_use_system) : "";
                break;
            case 4:
                // 加载失败
                iconRes = R.drawable.mp_ic_warning;
                titleText = getContext().getString(R.string.mp_error);
                descText = "";
                primaryText = getContext().getString(R.string.mp_retry);
                // The error state never offers the system picker, whatever showSystemPicker says.
                secondaryText = "";
                break;
            default:
                hide();
                return;
        }
        icon.setImageResource(iconRes);
        title.setText(titleText);
        desc.setText(descText);
        // GONE rather than INVISIBLE, so an absent description or button takes no space and the
        // rest of the content moves up.
        desc.setVisibility(descText.isEmpty() ? View.GONE : View.VISIBLE);
        primary.setText(primaryText);
        primary.setVisibility(primaryText.isEmpty() ? View.GONE : View.VISIBLE);
        secondary.setText(secondaryText);
        secondary.setVisibility(secondaryText.isEmpty() ? View.GONE : View.VISIBLE);
        // The click handlers are replaced on every call, so they always reach the latest listener;
        // a null listener turns taps into no-ops.
        primary.setOnClickListener(view -> {
            if (listener != null) {
                listener.onPrimaryClick();
            }
        });
        secondary.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSecondaryClick();
            }
        });
        // Becomes visible only after all content is set, so a previous state's texts are never
        // shown.
        setVisibility(View.VISIBLE);
    }
}
