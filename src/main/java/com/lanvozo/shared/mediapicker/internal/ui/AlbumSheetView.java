/*
 * Shows a list of media buckets as a bottom sheet over a dimming scrim. The host calls setData to
 * pass in the bucket list, the selected id, colours, a thumbnail loader and a callback, then calls
 * show to slide the sheet up from below. refreshList rebuilds every row from the copied list and
 * sizes the scroll area. applyStyle paints the sheet only once colours exist. Tapping the scrim or
 * a row calls hide, which slides the sheet down and sets the view GONE at the end; a row tap first
 * records the new selected id and reports the bucket to the listener.
 */
package com.lanvozo.shared.mediapicker.internal.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvozo.shared.mediapicker.R;

import java.util.ArrayList;
import java.util.List;

import app.picker.MediaBucket;
import app.thumbnails.ThumbnailLoader;
import app.picker.ui.ThemeColors;
import uiutil.TimeFormatter;
import uiutil.ViewInsets;

/**
 * 相册选择弹层：底部上滑弹出的相册列表，点击遮罩或相册后收起。
 */
public final class AlbumSheetView extends FrameLayout {

    /**
     * Receives the bucket of a tapped row; it is called before the sheet starts hiding.
     */
    public interface AlbumSelectListener {
        void onAlbumSelected(MediaBucket bucket);
    }

    private final View scrim;
    private final LinearLayout sheet;
    private final TextView titleView;
    private final LinearLayout listContainer;
    private final ScrollView scrollView;
    private final int maxHeight;

    /**
     * Private copy of the buckets passed to setData. It is never null, so refreshList can iterate
     * it directly.
     */
    private List<MediaBucket> albums = new ArrayList<>();
    /**
     * Stays -1 until setData supplies an id. A row shows its check only when its bucket id equals
     * this value.
     */
    private long selectedId = -1L;
    /**
     * Null until setData runs. While it is null, applyStyle does nothing and refreshList leaves
     * the list empty.
     */
    private ThemeColors style;
    private ThumbnailLoader imageLoader;
    private AlbumSelectListener listener;

    public AlbumSheetView(Context context) {
        super(context);
        // Starts hidden. Being clickable lets the root consume taps that land on it instead of
        // passing them to views underneath.
        setVisibility(GONE);
        setClickable(true);

        scrim = new View(context);
        scrim.setBackgroundColor(0x66000000);
        addView(scrim, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Tapping the dimmed area outside the sheet dismisses it without changing the selection.
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // 底部锚点：高度自适应内容，底部避让系统导航条
        FrameLayout anchor = new FrameLayout(context);
        LayoutParams anchorLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        anchorLp.gravity = android.view.Gravity.BOTTOM;
        addView(anchor, anchorLp);
        ViewInsets.applyBottomInsetMargin(anchor);

        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        LayoutParams sheetLp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        anchor.addView(sheet, sheetLp);

        // 顶部拖拽指示条
        View handle = new View(context);
        GradientDrawable handleDrawable = new GradientDrawable();
        handleDrawable.setColor(0xFFBDBDBD);
        handleDrawable.setCornerRadius(dp(2));
        handle.setBackground(handleDrawable);
        LinearLayout.LayoutParams handleLp = new LinearLayout.LayoutParams(dp(36), dp(4));
        handleLp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        handleLp.topMargin = dp(8);
        sheet.addView(handle, handleLp);

        titleView = new TextView(context);
        titleView.setText(R.string.mp_album_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(dp(16), dp(12), dp(16), dp(8));
        sheet.addView(titleView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        scrollView = new ScrollView(context);
        // Without fill-viewport, the list keeps its own height instead of stretching to fill the
        // scroll view.
        scrollView.setFillViewport(false);
        sheet.addView(scrollView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listContainer = new LinearLayout(context);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listContainer, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Fixed at construction from the display height at that time; for example, a 2000 px tall
        // display gives a cap of 1300 px.
        maxHeight = Math.round(context.getResources().getDisplayMetrics().heightPixels * 0.65f);
    }

    /** 展示弹层，自管理入场动画。 */
    public void show() {
        // A repeated call while visible returns early, so the entry animation is not restarted.
        if (isShowing()) {
            return;
        }
        // Styling and rows are rebuilt on every show, so any data set before show appears.
        applyStyle();
        refreshList();
        setVisibility(VISIBLE);
        scrim.setAlpha(0f);
        scrim.animate().alpha(1f).setDuration(220).start();
        // Places the sheet a full display height below its resting spot, so it starts off screen
        // and then slides to 0.
        sheet.setTranslationY(getResources().getDisplayMetrics().heightPixels);
        sheet.animate()
                .translationY(0f)
                .setDuration(220)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public void hide() {
        if (!isShowing()) {
            return;
        }
        scrim.animate().alpha(0f).setDuration(180).start();
        // Slides down by the sheet's own height once it has been laid out. Before the first layout
        // getHeight is 0, so the display height is used instead.
        int target = sheet.getHeight() > 0 ? sheet.getHeight()
                : getResources().getDisplayMetrics().heightPixels;
        sheet.animate()
                .translationY(target)
                .setDuration(180)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Visibility drops to GONE only when the slide ends. isShowing therefore
                        // stays true during the exit animation, and a show call in that window
                        // returns early.
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /** @param selectedId 当前选中相册的 id（驱动选中打钩） */
    public void setData(List<MediaBucket> buckets, long selectedId,
                        ThemeColors style, ThumbnailLoader imageLoader,
                        AlbumSelectListener listener) {
        // Copies the list so later changes to the caller's list do not affect the rows; a null
        // list becomes an empty one.
        this.albums = buckets == null ? new ArrayList<MediaBucket>()
                : new ArrayList<>(buckets);
        this.selectedId = selectedId;
        this.style = style;
        this.imageLoader = imageLoader;
        this.listener = listener;
        // Rebuilds the rows at once, even while hidden; with a null style this only clears them.
        refreshList();
    }

    private void applyStyle() {
        if (style == null) {
            return;
        }
        titleView.setTextColor(style.textPrimary);
        GradientDrawable sheetBg = new GradientDrawable();
        sheetBg.setColor(style.toolbarColor);
        float r = dp(16);
        // Corner radii come in pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded.
        sheetBg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        sheet.setBackground(sheetBg);
    }

    private void refreshList() {
        // Old rows are removed first, so each call produces exactly one row per bucket.
        listContainer.removeAllViews();
        if (style == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final MediaBucket bucket : albums) {
            // Inflating with the container as parent but not attaching gives the row the
            // container's layout params; the row is added at the end of the loop.
            View row = inflater.inflate(R.layout.mp_item_album, listContainer, false);
            ImageView thumb = row.findViewById(R.id.mp_album_cover);
            TextView name = row.findViewById(R.id.mp_album_name);
            TextView count = row.findViewById(R.id.mp_album_count);
            ImageView check = row.findViewById(R.id.mp_album_check);

            GradientDrawable thumbBg = new GradientDrawable();
            thumbBg.setColor(style.thumbBackground);
            thumbBg.setCornerRadius(dp(4));
            thumb.setBackground(thumbBg);
            // The cover is requested at 40 dp square only when both a cover URI and a loader
            // exist; otherwise no image is requested and only the rounded background shows.
            if (bucket.getCoverUri() != null && imageLoader != null) {
                imageLoader.displayUri(bucket.getCoverUri(), dp(40), dp(40), thumb);
            }

            String label;
            // The header bucket gets the all-photos label whatever its name. Other buckets fall
            // back to the unnamed label when their name is empty.
            if (bucket.isHeader()) {
                label = getContext().getString(R.string.mp_all_photos);
            } else if (bucket.getName().isEmpty()) {
                label = getContext().getString(R.string.mp_unnamed_album);
            } else {
                label = bucket.getName();
            }
            name.setText(label);
            name.setTextColor(style.textPrimary);
            count.setText(TimeFormatter.formatCount(bucket.getCount()));
            count.setTextColor(style.textSecondary);

            check.setImageTintList(ColorStateList
                    .valueOf(style.primaryColor));
            // INVISIBLE rather than GONE keeps the check's space, so rows line up whether selected
            // or not.
            check.setVisibility(bucket.getId() == selectedId
                    ? View.VISIBLE : View.INVISIBLE);

            // Uses the same label as the visible name, so a screen reader announces the album as
            // shown.
            row.setContentDescription(label);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected id changes before the listener runs. The check marks are not
                    // redrawn here; they update on the next refreshList, from show or setData.
                    selectedId = bucket.getId();
                    if (listener != null) {
                        listener.onAlbumSelected(bucket);
                    }
                    hide();
                }
            });
            listContainer.addView(row);
        }
        // 高度自适应：内容不足 65% 屏高时按内容收缩
        int contentHeight = dp(56) * albums.size() + dp(16);
        // These params are never null, because the scroll view was added with params in the
        // constructor.
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        lp.height = Math.min(maxHeight, contentHeight);
        scrollView.setLayoutParams(lp);
    }

    private int dp(int value) {
        // Converts dp to pixels at the current density and rounds; at density 2.75, dp(16) gives
        // 44.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
