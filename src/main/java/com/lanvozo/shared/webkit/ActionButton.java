/*
 * Round button floating over its parent, with its side, vertical ratio, size percent and alpha
 * kept in one shared-preferences file. Layout and parent size changes call restorePosition, which
 * turns the saved side and ratio into pixel coordinates and makes the view visible. The positioned
 * flag, shared by onLayout, the parent listener and reapplySize, decides when that happens again.
 * Touches move the button only after passing the touch slop; on release a drag snaps to the nearer
 * side and saves the new place, while a short tap counts as a click. The static setters only write
 * preferences, so a live button shows new values after reapplySize.
 */
package com.lanvozo.shared.webkit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Round draggable button that snaps to the nearest side edge and remembers
 * its position, size and alpha.
 */
public class ActionButton extends FrameLayout {
    public interface OnDragStartListener {
        void onDragStart(@NonNull ActionButton actionButton);
    }

    public interface OnActionClickListener {
        void onActionClick(@NonNull ActionButton actionButton);
    }

    private static final String PREFS = "action_button_position";
    private static final String KEY_SIDE = "side";
    private static final String KEY_Y_RATIO = "y_ratio";
    /**
     * Alpha is stored as a 0–1 fraction, while size is stored as an integer percent.
     */
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_SIZE_PERCENT = "size_percent";
    private static final int DEFAULT_SIZE_DP = 52;
    /**
     * Inner dot diameter as a fraction of the outer one; for a 52 px button, round(52 ×
     * 0.53846157) = 28 px.
     */
    private static final float INNER_RATIO = 0.53846157f;
    /**
     * With no saved position, the button's top sits at 18% of the parent height.
     */
    private static final float DEFAULT_Y_RATIO = 0.18f;
    private static final float DEFAULT_ALPHA = 1f;
    private static final int DEFAULT_SIZE_PERCENT = 100;
    private static final int MIN_ALPHA_PERCENT = 20;
    private static final int MIN_SIZE_PERCENT = 50;
    private static final int MAX_PERCENT = 100;
    private static final int SIDE_LEFT = 0;
    private static final int SIDE_RIGHT = 1;

    /**
     * Pixel distance a finger must move from the down point before the gesture becomes a drag.
     */
    private final int touchSlop;
    /**
     * Gap in pixels (10 dp) kept between the button and the parent edges when placing, dragging or
     * snapping.
     */
    private final int edgeMargin;
    /**
     * -1 means size and alpha have not been applied yet; onAttachedToWindow checks this so it
     * applies them only once.
     */
    private int size = -1;

    /**
     * View position at ACTION_DOWN, to which the finger's travel is added during a drag.
     */
    private float startX;
    private float startY;
    /**
     * Raw screen coordinates are used because the view itself moves, so view-relative coordinates
     * would shift under the finger.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Set once the slop is exceeded; on ACTION_UP it chooses between snapping and clicking.
     */
    private boolean dragging;
    /**
     * True once restorePosition has placed the button; cleared by reapplySize to force a new
     * placement.
     */
    private boolean positioned;
    @Nullable private OnActionClickListener actionClickListener;
    @Nullable private OnDragStartListener dragStartListener;
    /** A parent that changes size, such as when the keyboard opens, places the button again. */
    private final OnLayoutChangeListener parentSizeListener =
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                // Only a change in parent width or height counts, not a move. A failed restore
                // leaves positioned false, so onLayout retries.
                if (positioned && (right - left != oldRight - oldLeft
                        || bottom - top != oldBottom - oldTop)) {
                    positioned = restorePosition();
                }
            };

    public ActionButton(@NonNull Context context) {
        this(context, null);
    }

    public ActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.wk_action_button);
        setElevation(0f);
        setClickable(true);
        setDefaultFocusHighlightEnabled(false);
        setForeground(null);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(@NonNull View view, @NonNull Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Clips drawing to the oval outline set above.
        setClipToOutline(true);
        // Stays hidden until restorePosition first places it, so it is never shown at the layout
        // origin.
        setVisibility(INVISIBLE);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeMargin = dpToPx(context, 10);
        // A description given through XML attributes is kept.
        if (getContentDescription() == null) {
            setContentDescription(context.getString(R.string.wk_action_button));
        }
    }

    /**
     * Example: size percent 75 gives 39 dp, converted to pixels. The background is rebuilt because
     * the inner dot's size depends on the pixel size. Layout params are only resized when the view
     * already has them.
     */
    private void applySizeAndAlpha() {
        int sizePx = dpToPx(getContext(),
                sizeForPercent(getSizePercent(getContext())));
        size = sizePx;
        setAlpha(getAlphaPercent(getContext()) / 100f);
        setBackground(createBackground(getContext(), sizePx));

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = sizePx;
            layoutParams.height = sizePx;
            setLayoutParams(layoutParams);
        }
    }

    /** Outlined circle with a smaller filled circle centred inside it. */
    @NonNull
    public static Drawable createBackground(@NonNull Context context, int sizePx) {
        // The max(1, …) keeps the inner layer non-empty for very small buttons.
        int innerSize = Math.max(1, Math.round(sizePx * INNER_RATIO));
        GradientDrawable shell = new GradientDrawable();
        shell.setShape(GradientDrawable.OVAL);
        shell.setColor(ContextCompat.getColor(context, R.color.wk_action_button_bg));
        shell.setStroke(Math.max(1, dpToPx(context, 1)),
                ContextCompat.getColor(context, R.color.wk_action_button_stroke));

        GradientDrawable inner = new GradientDrawable();
        inner.setShape(GradientDrawable.OVAL);
        inner.setColor(ContextCompat.getColor(context, R.color.wk_action_button_inner));

        LayerDrawable background = new LayerDrawable(new Drawable[]{shell, inner});
        // Index 1 is the inner dot; layer 0, the shell, fills the bounds.
        background.setLayerGravity(1, Gravity.CENTER);
        background.setLayerSize(1, innerSize, innerSize);
        return background;
    }

    private static float clamp(float value, float min, float max) {
        // When the parent is too small for the button plus margins, the upper bound falls below
        // the lower one. The margin is then returned, e.g. width 60, button 52, margin 10 gives
        // max -2, so 10.
        if (max < min) {
            return min;
        }
        return Math.min(Math.max(value, min), max);
    }

    static int dpToPx(@NonNull Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Nullable
    private View getParentView() {
        ViewParent parent = getParent();
        return parent instanceof View ? (View) parent : null;
    }

    /**
     * Returns false when detached, GONE or the parent is not yet measured, so callers keep
     * positioned false and try again later.
     */
    private boolean restorePosition() {
        if (!isAttachedToWindow() || getVisibility() == GONE) {
            return false;
        }

        View parent = getParentView();
        if (parent == null || parent.getWidth() == 0 || parent.getHeight() == 0) {
            return false;
        }

        SharedPreferences prefs = getPrefs();
        int side = prefs.getInt(KEY_SIDE, SIDE_RIGHT);
        float yRatio = prefs.getFloat(KEY_Y_RATIO, DEFAULT_Y_RATIO);
        // Example: parent height 2000 and ratio 0.18 give 360, kept between the margin and height
        // − button height − margin.
        float clampedY = clamp(
                parent.getHeight() * yRatio,
                edgeMargin,
                Math.max(edgeMargin, parent.getHeight() - getHeight() - edgeMargin)
        );

        // The right-hand position uses the current width, and the max keeps it at the margin in a
        // narrow parent.
        float targetX = side == SIDE_LEFT
                ? edgeMargin
                : Math.max(edgeMargin, parent.getWidth() - getWidth() - edgeMargin);

        setX(targetX);
        setY(clampedY);
        setVisibility(VISIBLE);
        return true;
    }

    @NonNull
    private SharedPreferences getPrefs() {
        return getPositionPrefs(getContext());
    }

    @NonNull
    private static SharedPreferences getPositionPrefs(@NonNull Context context) {
        // The application context makes every button and the static setters use the same
        // preferences file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setAlphaPercent(@NonNull Context context, int percent) {
        // Example: 150 is clamped to 100 and stored as 1.0; 5 becomes 20, stored as 0.2.
        int clamped = Math.min(MAX_PERCENT, Math.max(MIN_ALPHA_PERCENT, percent));
        getPositionPrefs(context)
                .edit()
                .putFloat(KEY_ALPHA, clamped / 100f)
                .apply();
    }

    public static void setSizePercent(@NonNull Context context, int percent) {
        int clamped = Math.min(MAX_PERCENT, Math.max(MIN_SIZE_PERCENT, percent));
        getPositionPrefs(context)
                .edit()
                .putInt(KEY_SIZE_PERCENT, clamped)
                .apply();
    }

    public static int getAlphaPercent(@NonNull Context context) {
        float alpha = getPositionPrefs(context).getFloat(KEY_ALPHA, DEFAULT_ALPHA);
        // Converts the stored fraction back to a percent and clamps it again, so any stored value
        // yields 20–100.
        return Math.min(MAX_PERCENT, Math.max(MIN_ALPHA_PERCENT, Math.round(alpha * 100f)));
    }

    public static int getSizePercent(@NonNull Context context) {
        int sizePercent = getPositionPrefs(context)
                .getInt(KEY_SIZE_PERCENT, DEFAULT_SIZE_PERCENT);
        return Math.min(MAX_PERCENT, Math.max(MIN_SIZE_PERCENT, sizePercent));
    }

    /** Size in dp for the given size percent of the default size. */
    public static int sizeForPercent(int percent) {
        int clamped = Math.min(MAX_PERCENT, Math.max(MIN_SIZE_PERCENT, percent));
        // Example: 75 gives round(52 × 75 / 100) = 39; 30 is raised to 50 and gives 26.
        return Math.max(1, Math.round(DEFAULT_SIZE_DP * clamped / 100f));
    }

    private void snapToEdge(@NonNull View parent) {
        float centerX = getX() + getWidth() / 2f;
        // The side is chosen by comparing the button's centre with the parent's horizontal
        // midpoint.
        int side = centerX < parent.getWidth() / 2f ? SIDE_LEFT : SIDE_RIGHT;
        float targetX = side == SIDE_LEFT
                ? edgeMargin
                : Math.max(edgeMargin, parent.getWidth() - getWidth() - edgeMargin);

        // When AnimationScale reports animations disabled, the button jumps straight to the edge.
        if (AnimationScale.animationsDisabled(getContext())) {
            setX(targetX);
        } else {
            animate()
                    .x(targetX)
                    .setDuration(150)
                    .start();
        }

        // Only x is animated, so the current y is final. Storing it as a ratio of parent height
        // lets restorePosition adapt to a different height.
        float yRatio = parent.getHeight() > 0 ? getY() / parent.getHeight() : DEFAULT_Y_RATIO;
        getPrefs()
                .edit()
                .putInt(KEY_SIDE, side)
                .putFloat(KEY_Y_RATIO, yRatio)
                .apply();
    }

    /**
     * Reapplies the persisted size and alpha and restores the saved position
     * on the next layout pass.
     */
    public void reapplySize() {
        // Size, alpha and background update now. Clearing positioned makes the next onLayout
        // recompute the spot for the new width.
        applySizeAndAlpha();
        positioned = false;
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied only on first attach; later size changes go through reapplySize.
        if (size < 0) {
            applySizeAndAlpha();
        }
        View parent = getParentView();
        if (parent != null) {
            // The parent listener is removed on detach, so a parent that outlives the button stops
            // calling back into it.
            parent.addOnLayoutChangeListener(parentSizeListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        View parent = getParentView();
        if (parent != null) {
            parent.removeOnLayoutChangeListener(parentSizeListener);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Placement is retried on every layout until restorePosition succeeds.
        if (!positioned) {
            positioned = restorePosition();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        View parent = getParentView();
        // Without a parent view there are no bounds to drag within, so default handling applies.
        if (parent == null) {
            return super.onTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running snap animation so getX reflects where the finger grabbed the
                // button.
                animate().cancel();
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                // Returning true on down is needed to receive the move and up events of the
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - touchDownX;
                float dy = event.getRawY() - touchDownY;
                // Once dragging starts it stays on for the rest of the gesture, and the drag-start
                // listener fires once.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (dragStartListener != null) {
                        dragStartListener.onDragStart(this);
                    }
                }
                if (dragging) {
                    // Stops ancestors such as scroll containers from taking over the gesture
                    // mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float nextX = clamp(
                            startX + dx,
                            edgeMargin,
                            parent.getWidth() - getWidth() - edgeMargin
                    );
                    float nextY = clamp(
                            startY + dy,
                            edgeMargin,
                            parent.getHeight() - getHeight() - edgeMargin
                    );
                    setX(nextX);
                    setY(nextY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    snapToEdge(parent);
                } else {
                    // A release within the touch slop is treated as a click.
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture without a drag does nothing; no click is sent.
                if (dragging) {
                    snapToEdge(parent);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // The action listener runs before super, which runs any ordinary OnClickListener.
        if (actionClickListener != null) {
            actionClickListener.onActionClick(this);
        }
        return super.performClick();
    }

    public void setOnActionClickListener(@Nullable OnActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    public void setOnDragStartListener(@Nullable OnDragStartListener dragStartListener) {
        this.dragStartListener = dragStartListener;
    }
}
