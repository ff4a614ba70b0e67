/*
 * Shows a full-screen black overlay that pages horizontally through media items in a snapping
 * RecyclerView. setData must run before show: it stores the selection, colours and listener,
 * creates the adapter once, and builds the dot drawables through applyStyle. show copies the
 * items, clamps the start index, scrolls there, and fades and scales in. When a scroll settles,
 * syncPosition updates the current index, stops video pages other than the current one, and
 * refreshes the select, dot, done and counter controls. Close, select and done taps are only
 * forwarded to the listener; refreshControls can be called afterwards to reflect any change.
 */
package com.lanvozo.shared.mediapicker.internal.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.lanvozo.shared.mediapicker.R;

import java.util.ArrayList;
import java.util.List;

import app.picker.MediaItem;
import app.picker.Selection;
import app.thumbnails.ThumbnailLoader;
import ui.PreviewAdapter;
import app.picker.ui.ThemeColors;
import uiutil.ViewInsets;

/**
 * 全屏预览层：横向分页浏览媒体，可切换选中并完成。
 * 普通 FrameLayout，完全自绘。
 */
public final class PreviewOverlay extends FrameLayout {

    /**
     * Callbacks for the close, select and done buttons; each tap is forwarded only when a listener
     * is set.
     */
    public interface PreviewListener {
        void onClose();

        void onSelect();

        void onDone();
    }

    /**
     * The overlay's own copy of the shown list, refilled on each show; its size drives the page
     * counter.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private final RecyclerView pager;
    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private final ImageView closeButton;
    private final TextView counterView;
    private final View dotView;
    private final TextView selectView;
    private final TextView doneView;
    private final LinearLayoutManager layoutManager;

    private PreviewListener listener;
    private Selection selector;
    private ThemeColors style;
    private PreviewAdapter adapter;
    /**
     * Index of the current page in items, set by show and by syncPosition after a scroll settles.
     */
    private int position;
    private int cornerRadius;
    /**
     * Null until applyStyle runs with a non-null style.
     */
    private Drawable selectedDot;
    private Drawable unselectedDot;

    public PreviewOverlay(Context context) {
        this(context, null);
    }

    public PreviewOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mp_view_preview, this, true);
        pager = findViewById(R.id.mp_pager);
        topBar = findViewById(R.id.mp_pv_top);
        bottomBar = findViewById(R.id.mp_pv_bottom);
        closeButton = findViewById(R.id.mp_pv_close);
        counterView = findViewById(R.id.mp_pv_counter);
        dotView = findViewById(R.id.mp_pv_dot);
        selectView = findViewById(R.id.mp_pv_select);
        doneView = findViewById(R.id.mp_pv_done);

        cornerRadius = Math.round(getResources().getDisplayMetrics().density * 18f);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // The snap helper makes each fling settle on one page, so the idle check below reads a
        // single settled page.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // The index is read only once scrolling stops, not on every scrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    syncPosition();
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        selectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelect();
                }
            }
        });
        doneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDone();
                }
            }
        });

        setBackgroundColor(0xFF000000);
        // Insets are applied as padding so the controls stay clear of the system bars while the
        // black background fills the screen.
        ViewInsets.applyInsetPadding(this);
        setVisibility(GONE);
    }

    /** 绑定数据源、主题和监听器。 */
    public void setData(Selection selection, ThemeColors style,
                        ThumbnailLoader imageLoader, PreviewListener listener) {
        this.selector = selection;
        this.style = style;
        this.listener = listener;
        // The adapter and its loader are fixed by the first call; later calls replace only the
        // selection, style and listener.
        if (adapter == null) {
            // This runnable is passed to the adapter; whenever it runs, the top and bottom bars
            // toggle.
            adapter = new PreviewAdapter(imageLoader, new Runnable() {
                @Override
                public void run() {
                    toggleChrome();
                }
            });
            pager.setAdapter(adapter);
        }
        applyStyle();
    }

    public MediaItem currentItem() {
        // Null until setData has created the adapter; otherwise it is whatever the adapter returns
        // for the current position.
        return adapter == null ? null : adapter.getItem(position);
    }

    /** 关闭时停止当前视频。 */
    public void hide() {
        if (!isShowing()) {
            return;
        }
        // -1 matches no adapter position, so every attached video page is stopped before the exit
        // animation.
        pauseOthers(-1);
        animate()
                .alpha(0f)
                .scaleX(0.92f)
                .scaleY(0.92f)
                .setDuration(180)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // GONE is applied only when the animation ends, so isShowing stays true
                        // while fading out.
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void refreshControls() {
        // Does nothing before setData has supplied a selection.
        if (selector == null) {
            return;
        }
        MediaItem current = currentItem();
        boolean selected = current != null && selector.contains(current);
        int count = selector.size();
        if (selected) {
            // A selected item shows the total number selected, not its own place in the selection.
            selectView.setText(getContext().getString(R.string.mp_selected_count, count));
        } else {
            selectView.setText(R.string.mp_select);
        }
        dotView.setBackground(selected ? selectedDot : unselectedDot);
        doneView.setText(getContext().getString(R.string.mp_done_count, count));
        // Done is enabled only when at least one item is selected.
        doneView.setEnabled(count > 0);
        doneView.setAlpha(count > 0 ? 1f : 0.5f);
        // position is 0-based, so the first of 12 items reads 1 / 12; the max keeps the total at 1
        // or more.
        counterView.setText((position + 1) + " / " + Math.max(1, items.size()));
    }

    public void show(List<MediaItem> data, int start) {
        // Null or empty data leaves the overlay unchanged. For any other input the adapter must
        // already exist from setData.
        if (data == null || data.isEmpty()) {
            return;
        }
        items.clear();
        items.addAll(data);
        // Clamps the start index into range; with 10 items, a start of 15 becomes 9 and -3 becomes
        // 0.
        position = Math.max(0, Math.min(start, items.size() - 1));
        // Both bars are reset to visible, since toggleChrome may have left them hidden the last
        // time.
        topBar.setVisibility(VISIBLE);
        bottomBar.setVisibility(VISIBLE);
        adapter.setItems(items);
        // Jumps straight to the page without a scroll animation.
        pager.scrollToPosition(position);
        setVisibility(VISIBLE);
        // The overlay starts transparent and at 92% scale, then animates to full size and opacity.
        setAlpha(0f);
        setScaleX(0.92f);
        setScaleY(0.92f);
        animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(180)
                .start();
        // Runs after position is set, so the counter and select state match the starting page.
        refreshControls();
    }

    public void toggleChrome() {
        // Only the top bar's state is read, and both bars follow it. INVISIBLE keeps their layout
        // space, so the pager does not shift.
        boolean show = topBar.getVisibility() != VISIBLE;
        topBar.setVisibility(show ? VISIBLE : INVISIBLE);
        bottomBar.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /** 设置选择按钮与圆点的可见性。 */
    public void setSelectVisible(boolean visible) {
        // GONE removes the select button and dot from layout entirely, unlike toggleChrome.
        selectView.setVisibility(visible ? VISIBLE : GONE);
        dotView.setVisibility(visible ? VISIBLE : GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Needs a non-null style for the selected colour; it is only called from applyStyle after its
     * null check.
     */
    private Drawable createDot(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int size = dp(8);
        if (selected) {
            drawable.setColor(style.primaryColor);
        } else {
            drawable.setColor(Color.TRANSPARENT);
            // The outline stays at least 1 px wide even if 1 dp rounds down to 0 at very low
            // density.
            drawable.setStroke(Math.max(1, dp(1)), Color.WHITE);
        }
        // Sets 8 dp square bounds on the drawable.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    private void pauseOthers(int keep) {
        for (int index = 0; index < pager.getChildCount(); index++) {
            View child = pager.getChildAt(index);
            // Compares adapter positions rather than child indices, and looks only at children
            // currently attached to the pager.
            if (child instanceof VideoPageView && pager.getChildAdapterPosition(child) != keep) {
                ((VideoPageView) child).stopPlayer();
            }
        }
    }

    private void syncPosition() {
        // Falls back to the first partly visible page when none is fully visible.
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index < 0) {
            index = layoutManager.findFirstVisibleItemPosition();
        }
        if (index < 0) {
            // No visible page, as with an empty adapter, leaves the position and controls
            // unchanged.
            return;
        }
        position = index;
        // Stops every attached video page except the one now current.
        pauseOthers(index);
        refreshControls();
    }

    public void applyStyle() {
        // Nothing is styled until setData has supplied colours.
        if (style == null) {
            return;
        }
        GradientDrawable doneBackground = new GradientDrawable();
        doneBackground.setColor(style.primaryColor);
        doneBackground.setCornerRadius(cornerRadius);
        doneView.setBackground(doneBackground);
        doneView.setTextColor(style.overlayTextColor);
        selectView.setTextColor(Color.WHITE);
        counterView.setTextColor(Color.WHITE);
        // Both dots are rebuilt from the current style, so the selected dot uses the latest
        // primary colour.
        selectedDot = createDot(true);
        unselectedDot = createDot(false);
        // Shows the unselected dot until the next refreshControls sets the right one.
        dotView.setBackground(unselectedDot);
    }
}
