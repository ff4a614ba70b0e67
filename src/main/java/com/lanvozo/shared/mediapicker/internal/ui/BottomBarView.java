/*
 * Draws a horizontal bar with a preview label on the left, a flexible spacer, and a rounded done
 * button on the right showing the selected count. The host wires clicks through setOnPreviewClick
 * and setOnDoneClick and colours the bar with applyStyle. setBarShown either snaps or animates the
 * bar's layout height between 0 and the bar-height dimension while fading alpha. The visible flag
 * holds the requested state, not the current frame, and only one height animator is kept at a
 * time.
 */
package com.lanvozo.shared.mediapicker.internal.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvozo.shared.mediapicker.R;

import app.picker.ui.ThemeColors;

/**
 * 底栏：左侧预览入口，右侧完成按钮。
 * <p>进出场通过 ValueAnimator 改变 LayoutParams.height 并渐变透明度实现。</p>
 */
public final class BottomBarView extends LinearLayout {

    private final TextView previewView;
    private final TextView doneView;

    /**
     * The requested state, updated as soon as setBarShown changes it. It starts true, so a first
     * call asking to show does nothing.
     */
    private boolean visible = true;
    private int cornerRadius;
    private int horizontalPadding;
    /**
     * The full height the bar grows to when shown, read once from the dimension resource.
     */
    private final int barHeight;
    /**
     * The running show/hide animator, if any; it is cancelled and cleared before a new one starts.
     */
    private ValueAnimator animator;

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        cornerRadius = dp(18);
        horizontalPadding = dp(16);
        barHeight = getResources().getDimensionPixelSize(R.dimen.mp_bottom_height);

        // 左侧:预览
        previewView = new TextView(context);
        previewView.setText(R.string.mp_preview);
        previewView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        previewView.setGravity(Gravity.CENTER_VERTICAL);
        previewView.setMinWidth(dp(48));
        previewView.setMinHeight(dp(48));
        previewView.setPadding(dp(16), 0, dp(16), 0);

        // Small outer padding, so the preview label's own 16 dp padding sets most of the left
        // spacing.
        setPadding(dp(4), 0, dp(4), 0);
        addView(previewView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        // 弹性空白推右按钮
        addView(new View(context), new LayoutParams(0, 1, 1));

        // 右侧:完成(主题色胶囊,显示 已选数)
        doneView = new TextView(context);
        doneView.setGravity(Gravity.CENTER);
        doneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        doneView.setMinWidth(dp(48));
        doneView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        // A fixed 36 dp height keeps the pill shorter than the bar; its width follows the text but
        // never drops below 48 dp.
        LayoutParams doneLp = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(36));
        doneLp.rightMargin = dp(12);
        addView(doneView, doneLp);
    }

    private void applyHeight(int height) {
        // Does nothing before the bar has layout params. It also skips setLayoutParams when the
        // height already matches, avoiding needless layout passes on every animation frame.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Cancelling still sends onAnimationEnd to the old listener. That listener reads the
            // already updated visible flag, so it cannot hide a bar that is now meant to be shown.
            animator.cancel();
            animator = null;
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** 按 {@link ThemeColors} 着色底栏与按钮。 */
    public void applyStyle(ThemeColors style) {
        // Expects a non-null style. A new drawable is built on each call, so the done pill's
        // colour and corner radius follow the latest theme.
        setBackgroundColor(style.toolbarColor);
        previewView.setTextColor(style.textPrimary);
        doneView.setTextColor(style.overlayTextColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(style.primaryColor);
        bg.setCornerRadius(cornerRadius);
        doneView.setBackground(bg);
    }

    /** 显示或隐藏底栏，可选高度与透明度动画；状态未变时不处理。 */
    public void setBarShown(boolean shown, boolean animate) {
        // Repeated requests for the current state are ignored, so a running animation is not
        // restarted.
        if (shown == visible) {
            return;
        }
        // Updated before cancelling, so the cancelled animator's end callback sees the new state.
        visible = shown;

        cancelAnimation();
        if (!animate) {
            // The non-animated path applies the final height, alpha and visibility at once.
            applyHeight(shown ? barHeight : 0);
            setAlpha(shown ? 1f : 0f);
            setVisibility(shown ? View.VISIBLE : View.GONE);
            return;
        }

        // The bar must be visible for the height change and fade to be seen. When hiding, GONE is
        // applied only by the end listener.
        setVisibility(View.VISIBLE);
        // Hiding starts from the measured height if the bar has been laid out, otherwise from
        // barHeight; for example, a bar currently 30 px tall animates from 30 to 0 instead of
        // jumping to full height first.
        int from = shown ? 0 : (getHeight() > 0 ? getHeight() : barHeight);
        int to = shown ? barHeight : 0;
        float alphaFrom = shown ? 0f : 1f;
        float alphaTo = shown ? 1f : 0f;
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyHeight((Integer) animation.getAnimatedValue());
                // Alpha follows the animated fraction linearly between its two ends, so halfway
                // through a hide the bar is at alpha 0.5.
                float v = animation.getAnimatedFraction();
                setAlpha(alphaFrom + (alphaTo - alphaFrom) * v);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checks the flag rather than the direction this animator ran, so a later show
                // request keeps the bar visible.
                if (!visible) {
                    setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }

    /** 已选数量显示在完成按钮上。 */
    public void setDoneCount(int count) {
        // Negative counts are shown as 0.
        doneView.setText(getContext().getString(R.string.mp_done_count, Math.max(0, count)));
    }

    public void setDoneEnabled(boolean enabled) {
        doneView.setEnabled(enabled);
        // Disabled state is also shown by dimming the button to half opacity.
        doneView.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setOnDoneClick(final Runnable action) {
        doneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null action the click is consumed but does nothing.
                if (action != null) {
                    action.run();
                }
            }
        });
    }

    /** 预览入口的可用状态。 */
    public void setPreviewEnabled(boolean enabled) {
        previewView.setEnabled(enabled);
        previewView.setAlpha(enabled ? 1f : 0.5f);
    }

    public void setOnPreviewClick(final Runnable action) {
        previewView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.run();
                }
            }
        });
    }

}
