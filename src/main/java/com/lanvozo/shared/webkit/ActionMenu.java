/*
 * Builds and runs a radial quick-action menu around a floating button. attach() puts a full-size
 * dim layer into the shared container just beneath the button, sends the button's tap to toggle
 * and sends its drag start to an instant collapse. Each expand rebuilds four labelled items inside
 * the dim layer and picks a fan of angles from the button's position. It then shifts the whole
 * cluster to stay inside the container margins and animates the items out from the button centre.
 * The expanded flag gates every transition: expand and collapse return early when it already has
 * the target value, and the close-animation callback checks it before clearing items.
 */
package com.lanvozo.shared.webkit;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * FAB 展开后的动作菜单：四个圆形操作（首页/刷新/设置/下载）从 FAB 中心以径向
 * 方式展开，并放在半透明遮罩层上；点击遮罩或开始拖拽 FAB 时收起。
 */
public final class ActionMenu {

    /**
     * Sizes are in dp and converted per call with ActionButton.dpToPx. Durations are milliseconds,
     * and the stagger delays item i by i*30 ms, so the fourth item starts 90 ms late.
     */
    private static final int ITEM_SIZE_DP = 48;
    private static final int RADIUS_DP = 80;
    private static final int EDGE_MARGIN_DP = 8;
    private static final long EXPAND_DURATION = 220L;
    private static final long COLLAPSE_DURATION = 140L;
    private static final long STAGGER_DELAY = 30L;

    private final ActionButton actionButton;
    private final FrameLayout container;
    private final ActionMenuListener listener;
    /**
     * Created only by attach() and set to null by detach(); while it is null, expand and collapse
     * do nothing.
     */
    private FrameLayout dimView;
    private boolean expanded;

    public interface ActionMenuListener {
        void onHome();
        void onRefresh();
        void onSettings();
        void onDownloads();
    }

    public ActionMenu(ActionButton actionButton, FrameLayout container, ActionMenuListener listener) {
        this.actionButton = actionButton;
        this.container = container;
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Does nothing if any constructor argument is null, which leaves dimView null and the menu
     * inert. Each call adds a new dim layer and rewires the button, so it is meant to run once per
     * attach/detach cycle.
     */
    public void attach() {
        if (actionButton == null || container == null || listener == null) {
            return;
        }
        Context context = actionButton.getContext();
        dimView = new FrameLayout(context);
        dimView.setBackgroundColor(ContextCompat.getColor(context, R.color.wk_action_menu_dim));
        dimView.setClickable(true);
        dimView.setFocusable(true);
        dimView.setVisibility(View.GONE);
        dimView.setOnClickListener(view -> onDimClicked(view));
        // Inserting at the button's index places the layer beneath the button in drawing and touch
        // order, so the button stays visible and tappable above the dim. If the button is not a
        // child of the container, the layer goes on top.
        int buttonIndex = container.indexOfChild(actionButton);
        if (buttonIndex < 0) {
            container.addView(dimView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            container.addView(dimView, buttonIndex, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        actionButton.setOnActionClickListener(button -> onActionClicked(button));
        actionButton.setOnDragStartListener(button -> onDragStarted(button));
    }

    /**
     * Cancels every running animation before removing views. Afterwards dimView is null, so expand
     * and collapse return early until attach() runs again.
     */
    public void detach() {
        expanded = false;
        if (actionButton != null) {
            actionButton.animate().cancel();
        }
        if (dimView != null) {
            dimView.animate().cancel();
            for (int index = 0; index < dimView.getChildCount(); index++) {
                dimView.getChildAt(index).animate().cancel();
            }
            dimView.removeAllViews();
            if (dimView.getParent() instanceof ViewGroup) {
                ((ViewGroup) dimView.getParent()).removeView(dimView);
            }
        }
        dimView = null;
    }

    private void onActionClicked(ActionButton button) {
        toggle();
    }

    private void onDragStarted(ActionButton button) {
        collapse(false);
    }

    private void onDimClicked(View view) {
        collapse(true);
    }

    /**
     * Collapses without animation before running the action, so the dim layer is already hidden
     * and its items removed when the listener callback runs.
     */
    private void onMenuItemClicked(Runnable action, View view) {
        collapse(false);
        action.run();
    }

    /**
     * Runs as the end action of the animated collapse. The expanded check stops it from clearing
     * items that a later expand has already added. It leaves the layer in the same state as the
     * immediate collapse path.
     */
    private void onCloseAnimationEnd() {
        if (!expanded && dimView != null) {
            removeDimChildren();
            dimView.setVisibility(View.GONE);
            dimView.setAlpha(1f);
        }
    }

    private void toggle() {
        if (expanded) {
            collapse(true);
        } else {
            expand();
        }
    }

    /**
     * Rebuilds the items on every open instead of reusing them, after clearing any left over from
     * an unfinished collapse.
     */
    private void expand() {
        if (expanded || actionButton == null || container == null || dimView == null) {
            return;
        }
        expanded = true;

        Context context = actionButton.getContext();
        // When the system animator scale is zero, each step below jumps straight to its final
        // value.
        boolean noAnimation = AnimationScale.animationsDisabled(context);

        actionButton.animate().cancel();
        removeDimChildren();
        dimView.setVisibility(View.VISIBLE);
        dimView.animate().cancel();
        if (noAnimation) {
            dimView.setAlpha(1f);
        } else {
            dimView.setAlpha(0f);
            // The dim fade-in and the button's 1.08 scale-up both take 160 ms, shorter than the
            // 220 ms item flight.
            dimView.animate().alpha(1f).setDuration(EXPAND_DURATION - 60L).start();

            actionButton.animate().scaleX(1.08f).scaleY(1.08f)
                    .setDuration(EXPAND_DURATION - 60L).start();
        }

        // Array order fixes position along the fan: index 0 gets the first angle from
        // computeAngles and no stagger delay.
        View[] items = {
            createMenuItem(R.drawable.wk_ic_home, R.string.wk_menu_home, listener::onHome),
            createMenuItem(R.drawable.wk_ic_refresh, R.string.wk_menu_refresh, listener::onRefresh),
            createMenuItem(R.drawable.wk_ic_settings, R.string.wk_menu_settings, listener::onSettings),
            createMenuItem(R.drawable.wk_ic_downloads, R.string.wk_menu_downloads, listener::onDownloads)
        };

        int[] widths = new int[items.length];
        int[] heights = new int[items.length];
        int maxItemSize = 0;
        // Measured with unspecified specs because the items are not attached yet. An item's width
        // is the larger of the 48 dp icon and its one-line label, so widths differ per item.
        for (int index = 0; index < items.length; index++) {
            items[index].measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            widths[index] = items[index].getMeasuredWidth();
            heights[index] = items[index].getMeasuredHeight();
            // Despite its name, maxItemSize tracks the tallest item (icon plus label), which
            // computeAngles uses to judge closeness to the top or bottom edge.
            maxItemSize = Math.max(maxItemSize, heights[index]);
        }

        // Uses getX/getY, which include translation, so a button that has been dragged is centred
        // correctly.
        float fabCenterX = actionButton.getX() + actionButton.getWidth() / 2f;
        float fabCenterY = actionButton.getY() + actionButton.getHeight() / 2f;
        float radius = ActionButton.dpToPx(context, RADIUS_DP);
        int halfItemSize = ActionButton.dpToPx(context, ITEM_SIZE_DP) / 2;
        int edgeMargin = ActionButton.dpToPx(context, EDGE_MARGIN_DP);
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();

        float[] angles = computeAngles(fabCenterX, fabCenterY, radius, maxItemSize, edgeMargin,
                containerWidth, containerHeight, items.length);

        float[] left = new float[items.length];
        float[] top = new float[items.length];
        float boundsLeft = Float.MAX_VALUE, boundsTop = Float.MAX_VALUE;
        float boundsRight = -Float.MAX_VALUE, boundsBottom = -Float.MAX_VALUE;
        for (int index = 0; index < items.length; index++) {
            double radians = Math.toRadians(angles[index]);
            // The horizontal centre of each item lies on the ring, hence the subtraction of half
            // its own width.
            left[index] = fabCenterX + (float) Math.cos(radians) * radius - widths[index] / 2f;
            // Vertically, only the icon circle is centred on the ring (half of 48 dp above the
            // point) and the label hangs below it, so heights[index] feeds only the bounds.
            top[index] = fabCenterY + (float) Math.sin(radians) * radius - halfItemSize;
            boundsLeft = Math.min(boundsLeft, left[index]);
            boundsRight = Math.max(boundsRight, left[index] + widths[index]);
            boundsTop = Math.min(boundsTop, top[index]);
            boundsBottom = Math.max(boundsBottom, top[index] + heights[index]);
        }

        // 将整簇平移回容器边距以内；右/下边界的修正优先于左/上。
        float deltaX = 0f;
        // Example with a 24 px margin on a 1080 px container: bounds 10 to 500 give deltaX = 14. A
        // right bound of 1100 instead gives deltaX = 1056 - 1100 = -44, replacing any left shift.
        if (boundsLeft < edgeMargin) {
            deltaX = edgeMargin - boundsLeft;
        }
        if (boundsRight + deltaX > containerWidth - edgeMargin) {
            deltaX = containerWidth - edgeMargin - boundsRight;
        }
        float deltaY = 0f;
        if (boundsTop < edgeMargin) {
            deltaY = edgeMargin - boundsTop;
        }
        if (boundsBottom + deltaY > containerHeight - edgeMargin) {
            deltaY = containerHeight - edgeMargin - boundsBottom;
        }

        for (int index = 0; index < items.length; index++) {
            View item = items[index];
            dimView.addView(item, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each item starts at the button centre with the same offsets as its target, so the
            // flight begins at the button. Without animation, this start position is overwritten
            // immediately.
            item.setX(fabCenterX - widths[index] / 2f);
            item.setY(fabCenterY - halfItemSize);
            if (noAnimation) {
                item.setX(left[index] + deltaX);
                item.setY(top[index] + deltaY);
                item.setAlpha(1f);
            } else {
                item.setScaleX(0.35f);
                item.setScaleY(0.35f);
                item.setAlpha(0f);
                item.animate()
                        .x(left[index] + deltaX)
                        .y(top[index] + deltaY)
                        .scaleX(1f).scaleY(1f).alpha(1f)
                        .setStartDelay(index * STAGGER_DELAY)
                        .setDuration(EXPAND_DURATION)
                        .setInterpolator(new OvershootInterpolator(1.1f))
                        .start();
            }
        }
    }

    /**
     * 计算动作项相对 FAB 中心的展开角度（屏幕坐标系，0°=右、角度增大向下）。
     *
     * <p>FAB 位于容器右半侧时朝左展开，左半侧时朝右展开；贴近上或下边缘时
     * 改用收窄到 140° 的扇形。
     */
    private static float[] computeAngles(float fabX, float fabY, float radius, int maxItemSize,
                                         int margin, int containerWidth, int containerHeight, int itemCount) {
        // A button exactly at the middle counts as right side. Angles are degrees with y growing
        // downward, so 90 is straight down and 270 straight up.
        boolean nearRight = fabX >= containerWidth / 2f;
        // An edge is near when its distance from the button centre is under radius plus tallest
        // item plus margin. If both edges are near, the top branch wins.
        boolean nearTop = fabY < radius + maxItemSize + margin;
        boolean nearBottom = containerHeight - fabY < radius + maxItemSize + margin;

        // Each narrowed fan spans 140 degrees centred on the horizontal, and its start angle is on
        // the side away from the near edge. Any remaining overflow is left to the shift in expand.
        // With four items, 100 to 260 yields 100, 153.3, 206.7 and 260.
        if (nearRight) {
            if (nearTop) {
                return linspace(110f, 250f, itemCount);
            }
            if (nearBottom) {
                return linspace(250f, 110f, itemCount);
            }
            return linspace(100f, 260f, itemCount);
        }
        if (nearTop) {
            return linspace(70f, -70f, itemCount);
        }
        if (nearBottom) {
            // 430 is 70 plus 360, so the sweep passes through 360 (straight right) instead of
            // crossing the left side; sine and cosine treat it as 70.
            return linspace(290f, 430f, itemCount);
        }
        return linspace(80f, -80f, itemCount);
    }

    /**
     * Returns count evenly spaced values that include both ends. A zero or negative count gives an
     * empty array, and a count of one gives just the start.
     */
    private static float[] linspace(float startAngle, float endAngle, int count) {
        float[] angles = new float[count];
        if (count <= 0) {
            return angles;
        }
        if (count == 1) {
            angles[0] = startAngle;
            return angles;
        }
        float step = (endAngle - startAngle) / (count - 1);
        for (int index = 0; index < count; index++) {
            angles[index] = startAngle + step * index;
        }
        return angles;
    }

    /**
     * A dim tap animates the close, while a drag start or a menu-item tap passes false for an
     * instant close. When the menu is not open the call has no effect, so repeated calls are
     * ignored.
     */
    public void collapse(boolean animate) {
        if (!expanded || actionButton == null || dimView == null) {
            return;
        }
        expanded = false;

        Context context = actionButton.getContext();
        boolean noAnimation = AnimationScale.animationsDisabled(context);

        actionButton.animate().cancel();
        if (noAnimation) {
            actionButton.setScaleX(1f);
            actionButton.setScaleY(1f);
        } else {
            // The button scale is reset even when animate is false, because expand may have left
            // it at 1.08.
            actionButton.animate().scaleX(1f).scaleY(1f).setDuration(COLLAPSE_DURATION - 20L).start();
        }

        // Items and dim fade over 140 ms while the button settles in 120 ms. The dim stays visible
        // and clickable until the end action hides it, and taps on it meanwhile hit the expanded
        // check and return.
        if (animate && !noAnimation) {
            float targetX = actionButton.getX() + actionButton.getWidth() / 2f;
            float targetY = actionButton.getY() + actionButton.getHeight() / 2f;
            // Uses the same half-icon vertical offset as expand, so each item shrinks back toward
            // the point it started from.
            int itemSize = ActionButton.dpToPx(context, ITEM_SIZE_DP);
            for (int index = 0; index < dimView.getChildCount(); index++) {
                View child = dimView.getChildAt(index);
                child.animate().cancel();
                child.animate()
                        .x(targetX - child.getWidth() / 2f)
                        .y(targetY - itemSize / 2f)
                        .scaleX(0.35f).scaleY(0.35f)
                        .alpha(0f)
                        .setStartDelay(0L)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(COLLAPSE_DURATION)
                        .start();
            }

            dimView.animate().cancel();
            dimView.animate()
                    .alpha(0f)
                    .setDuration(COLLAPSE_DURATION)
                    .withEndAction(this::onCloseAnimationEnd)
                    .start();
        } else {
            // Cancelling the dim animation also drops the end action of an animated collapse still
            // running, before the state is reset here directly.
            dimView.animate().cancel();
            removeDimChildren();
            dimView.setVisibility(View.GONE);
            dimView.setAlpha(1f);
        }
    }

    /**
     * Removes children from the last index down, cancelling each one's animation before it is
     * detached.
     */
    private void removeDimChildren() {
        if (dimView == null) {
            return;
        }
        while (dimView.getChildCount() > 0) {
            View child = dimView.getChildAt(dimView.getChildCount() - 1);
            child.animate().cancel();
            dimView.removeView(child);
        }
    }

    /**
     * Builds a vertical column holding a 48 dp circular icon above a one-line label; the column is
     * as wide as the wider of the two.
     */
    private View createMenuItem(int iconRes, int labelRes, Runnable action) {
        Context context = actionButton.getContext();
        String label = context.getString(labelRes);

        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setContentDescription(label);

        ImageView button = new ImageView(context);
        button.setImageResource(iconRes);
        button.setBackgroundResource(R.drawable.wk_action_menu_item);
        button.setClickable(true);
        button.setFocusable(true);
        // Icon and label are hidden from accessibility so the column is announced once, through
        // its content description.
        button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The oval outline both clips the icon background to a circle and shapes the 4 dp
        // elevation shadow.
        button.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        button.setClipToOutline(true);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = ActionButton.dpToPx(context, 8);
        button.setPadding(padding, padding, padding, padding);
        button.setElevation(ActionButton.dpToPx(context, 4));
        int itemSize = ActionButton.dpToPx(context, ITEM_SIZE_DP);
        item.addView(button, new LinearLayout.LayoutParams(itemSize, itemSize));

        TextView text = new TextView(context);
        text.setText(label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        text.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        text.setTextColor(ContextCompat.getColor(context, R.color.wk_action_menu_label));
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setIncludeFontPadding(false);
        text.setLetterSpacing(0.02f);
        text.setElegantTextHeight(true);
        text.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        text.setBackgroundResource(R.drawable.wk_action_menu_label);
        int labelPaddingHorizontal = ActionButton.dpToPx(context, 8);
        int labelPaddingVertical = ActionButton.dpToPx(context, 3);
        text.setPadding(labelPaddingHorizontal, labelPaddingVertical,
                labelPaddingHorizontal, labelPaddingVertical);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = ActionButton.dpToPx(context, 6);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        item.addView(text, textParams);

        // The same listener is set on the icon and the column. The label is not clickable itself,
        // so its taps reach the column.
        View.OnClickListener clickListener = view -> onMenuItemClicked(action, view);
        button.setOnClickListener(clickListener);
        item.setOnClickListener(clickListener);
        return item;
    }

}
