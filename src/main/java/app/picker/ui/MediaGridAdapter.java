/*
 * Adapts a media list to a RecyclerView grid with an optional camera cell at position 0. Adapter
 * positions map to the item list by subtracting one when the camera cell is on. While loading, the
 * adapter reports a fixed count and binds cells as blank placeholders. Each real cell is redrawn
 * from the shared Selection on every bind, including the badge number, border, dim overlay and
 * faded look once the selection is full. Thumbnails go through ThumbnailLoader, whose failure
 * callback shows the broken icon, and taps, long presses and camera taps go to
 * OnMediaActionListener.
 */
package app.picker.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.shared.mediapicker.R;

import java.util.ArrayList;
import java.util.List;

import app.picker.MediaItem;
import app.picker.Selection;
import app.thumbnails.ThumbnailLoader;

import uiutil.TimeFormatter;

public final class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMediaActionListener {
        void onItemClick(MediaItem item, int position);
        void onItemLongClick(MediaItem item, int position);
        void onCameraClick();
    }

    /**
     * Owned copy of the data; setItems replaces its contents rather than keeping the caller's
     * list.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private final Selection selection;
    private final ThumbnailLoader imageLoader;
    private final ThemeColors theme;
    private final int thumbSize;
    private final OnMediaActionListener listener;
    private boolean cameraEnabled;
    private boolean loading;
    /**
     * One outline provider shared by all cells, rebuilt only when the corner radius changes.
     */
    private RoundOutlineProvider cornerOutline;

    public MediaGridAdapter(Selection selection, ThumbnailLoader imageLoader, ThemeColors theme, int thumbSize, OnMediaActionListener listener) {
        this.selection = selection;
        this.imageLoader = imageLoader;
        this.theme = theme;
        this.thumbSize = thumbSize;
        this.listener = listener;
    }

    /**
     * A null list leaves the grid empty. Delivering items also ends the loading state, and then
     * the whole grid rebinds.
     */
    public void setItems(List<MediaItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only on an actual change of state.
     */
    public void setLoading(boolean isLoading) {
        if (this.loading == isLoading) {
            return;
        }
        this.loading = isLoading;
        notifyDataSetChanged();
    }

    /**
     * Turning the camera cell on or off shifts every media position by one, so the whole grid
     * rebinds.
     */
    public void setCameraEnabled(boolean enabled) {
        if (this.cameraEnabled == enabled) {
            return;
        }
        this.cameraEnabled = enabled;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every cell, which redraws selection badges and dimming from Selection.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public int getMediaCount() {
        return items.size();
    }

    /**
     * Example: with the camera cell on, position 3 reads items[2], while position 0 gives -1 and
     * so null; positions past the list also give null.
     */
    public MediaItem getItem(int position) {
        int dataPosition = position - (cameraEnabled ? 1 : 0);
        if (dataPosition < 0 || dataPosition >= items.size()) {
            return null;
        }
        return items.get(dataPosition);
    }

    public boolean isCameraPosition(int position) {
        return cameraEnabled && position == 0;
    }

    @Override
    public int getItemCount() {
        // a fixed number of placeholder cells while loading
        if (loading) {
            return 12;
        }
        // Example: 5 items with the camera on gives 6.
        return items.size() + (cameraEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the camera cell type and 1 the media cell type, matching onCreateViewHolder.
        // Loading is not checked here, so position 0 stays a camera cell during loading.
        return isCameraPosition(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new CameraViewHolder(inflater.inflate(R.layout.mp_item_camera, parent, false));
        }
        return new CellViewHolder(inflater.inflate(R.layout.mp_item_cell, parent, false));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof CellViewHolder) {
            CellViewHolder cellHolder = (CellViewHolder) holder;
            cellHolder.thumbnail.setTag(null);
            cellHolder.itemView.animate().cancel();
            cellHolder.itemView.setScaleX(1f);
            cellHolder.itemView.setScaleY(1f);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CameraViewHolder) {
            bindCameraHolder((CameraViewHolder) holder);
            return;
        }

        CellViewHolder cellHolder = (CellViewHolder) holder;
        // In loading mode cells are blanked rather than bound, since the placeholder count has no
        // matching items.
        if (loading) {
            resetCellHolder(cellHolder);
            return;
        }

        final MediaItem item = getItem(position);
        // Positions with no item are left as they are.
        if (item == null) {
            return;
        }
        bindCellHolder(cellHolder, item, position);
    }

    private void bindCameraHolder(CameraViewHolder holder) {
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        // At least one pixel: density 2.75 rounds to 3, while 0.4 would round to 0 and is raised
        // to 1.
        int padding = Math.max(1, Math.round(density));
        holder.itemView.setPadding(padding, padding, padding, padding);

        // The camera box gets a new rounded background on every bind, its colour chosen by
        // theme.dark.
        GradientDrawable background = new GradientDrawable();
        background.setColor(theme.dark ? 0xFF242424 : 0xFF2A2A2A);
        background.setCornerRadius(density * 4f);
        holder.cameraBox.setBackground(background);
        holder.cameraIcon.setImageTintList(ColorStateList.valueOf(0xFFFFFFFF));
        holder.cameraLabel.setTextColor(0xFFFFFFFF);
        holder.cameraLabel.setText(R.string.mp_shoot);
        holder.itemView.setContentDescription(holder.itemView.getContext().getString(R.string.mp_shoot));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        });
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setOnTouchListener(createPressFeedbackListener());
    }

    private void bindCellHolder(final CellViewHolder holder, final MediaItem item, final int position) {
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        int padding = Math.max(1, Math.round(density));
        holder.itemView.setPadding(padding, padding, padding, padding);

        GradientDrawable thumbBackground = new GradientDrawable();
        thumbBackground.setColor(theme.thumbBackground);
        thumbBackground.setCornerRadius(density * 4f);
        holder.thumbnail.setBackground(thumbBackground);
        holder.thumbnail.setClipToOutline(true);
        // Compared against density * 4, e.g. 12 at density 3, so a density change produces a new
        // provider.
        if (cornerOutline == null || cornerOutline.getRadius() != density * 4f) {
            cornerOutline = new RoundOutlineProvider(density * 4f);
        }
        holder.thumbnail.setOutlineProvider(cornerOutline);
        // Cleared before loading so a reused view does not keep its previous image; alpha is set
        // again further down.
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setAlpha(1f);

        holder.brokenIcon.setVisibility(View.GONE);
        holder.brokenIcon.setImageTintList(ColorStateList.valueOf(0xFFB0B0B0));

        final ImageView thumbnail = holder.thumbnail;
        // Requests a thumbSize by thumbSize image of this item into the thumbnail view.
        imageLoader.displayItem(item, thumbSize, thumbSize, thumbnail, new Runnable() {
            @Override
            public void run() {
                // loading failed: show the broken-image marker
                thumbnail.setImageDrawable(null);
                holder.brokenIcon.setVisibility(View.VISIBLE);
            }
        });

        if (item.isVideo()) {
            long duration = item.getDuration();
            // A duration of zero or below hides the label.
            if (duration > 0) {
                holder.durationText.setText(TimeFormatter.formatDuration(duration));
                holder.durationText.setVisibility(View.VISIBLE);
                GradientDrawable durationBackground = new GradientDrawable();
                durationBackground.setColor(theme.scrimColor);
                durationBackground.setCornerRadius(density * 2f);
                holder.durationText.setBackground(durationBackground);
            } else {
                holder.durationText.setVisibility(View.GONE);
            }
        } else {
            holder.durationText.setVisibility(View.GONE);
        }

        // The GIF label is independent of the duration label, so both can show on one cell.
        if (item.isGif()) {
            holder.gifText.setText(R.string.mp_gif);
            holder.gifText.setVisibility(View.VISIBLE);
            GradientDrawable gifBackground = new GradientDrawable();
            gifBackground.setColor(theme.scrimColor);
            gifBackground.setCornerRadius(density * 2f);
            holder.gifText.setBackground(gifBackground);
        } else {
            holder.gifText.setVisibility(View.GONE);
        }

        // A positive value is shown as the badge number, together with the border and dim overlay;
        // zero or below clears all three.
        int order = selection.indexOf(item);
        boolean full = selection.isFull();
        if (order > 0) {
            holder.badgeText.setText(String.valueOf(order));
            holder.badgeText.setVisibility(View.VISIBLE);
            GradientDrawable badge = new GradientDrawable();
            badge.setShape(GradientDrawable.OVAL);
            badge.setColor(theme.primaryColor);
            // Stroke width: density 3 gives round(6) = 6 px, and below density 0.25 it would round
            // to 0 and is raised to 1.
            badge.setStroke(Math.max(1, Math.round(density * 2f)), 0xFFFFFFFF);
            holder.badgeText.setBackground(badge);

            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.TRANSPARENT);
            border.setCornerRadius(density * 4f);
            border.setStroke(Math.max(1, Math.round(density * 1f)), theme.primaryColor);
            holder.borderView.setBackground(border);
            holder.dimView.setBackgroundColor(theme.dimColor);

            // the tag marks a badge that has already played its pop-in animation
            if (holder.badgeText.getTag() == null) {
                holder.badgeText.setTag(Boolean.TRUE);
                holder.badgeText.setScaleX(0.4f);
                holder.badgeText.setScaleY(0.4f);
                holder.badgeText.setAlpha(0f);
                holder.badgeText.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(1f)
                        .setDuration(150)
                        .setInterpolator(new OvershootInterpolator(1.6f))
                        .start();
            }
        } else {
            holder.badgeText.setVisibility(View.GONE);
            // Clearing the tag lets the pop-in play again the next time this cell's badge appears.
            holder.badgeText.setTag(null);
            holder.borderView.setBackground(null);
            holder.dimView.setBackgroundColor(Color.TRANSPARENT);
        }

        // Only items whose order is exactly 0 fade to 40% alpha, and only while the selection is
        // full.
        boolean dimUnselected = full && order == 0;
        holder.thumbnail.setAlpha(dimUnselected ? 0.4f : 1f);

        String mediaDescription = holder.itemView.getContext().getString(
                item.isVideo() ? R.string.mp_cd_video : R.string.mp_cd_image);
        String baseDescription = holder.itemView.getContext().getString(
                R.string.mp_cd_cell, mediaDescription, TimeFormatter.formatDate(item.getDateAddedMs()));
        // Selected cells add the order number to the spoken description.
        String description = order > 0
                ? holder.itemView.getContext().getString(R.string.mp_cd_selected, baseDescription, order)
                : baseDescription;
        holder.itemView.setContentDescription(description);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the adapter position captured at bind time, camera offset
                    // included.
                    listener.onItemClick(item, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(item, position);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        holder.itemView.setOnTouchListener(createPressFeedbackListener());
    }

    /**
     * Scales the view to 96% on press and back to full size on release or cancel, each over 120
     * ms. Returning false leaves the event to the click and long-click listeners.
     */
    private View.OnTouchListener createPressFeedbackListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(0.96f).scaleY(0.96f).setDuration(120).start();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
                }
                return false;
            }
        };
    }

    /**
     * Placeholder state: every overlay hidden, image and tag cleared, a flat background colour in
     * place of the rounded drawable, and no click or long-click listener.
     */
    private void resetCellHolder(CellViewHolder holder) {
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        int padding = Math.max(1, Math.round(density));
        holder.itemView.setPadding(padding, padding, padding, padding);
        holder.thumbnail.setTag(null);
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setBackgroundColor(theme.thumbBackground);
        holder.badgeText.setVisibility(View.GONE);
        holder.durationText.setVisibility(View.GONE);
        holder.gifText.setVisibility(View.GONE);
        holder.brokenIcon.setVisibility(View.GONE);
        holder.borderView.setBackground(null);
        holder.dimView.setBackgroundColor(Color.TRANSPARENT);
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
    }

    /**
     * Clips the thumbnail to a rounded rectangle covering the whole view at the given radius.
     */
    private static final class RoundOutlineProvider extends ViewOutlineProvider {
        private final float radius;

        RoundOutlineProvider(float radius) {
            this.radius = radius;
        }

        float getRadius() {
            return radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
    }

    /**
     * Caches the camera cell's views and fixes its label to a single ellipsized 12sp line, with
     * icon padding of density * 4, e.g. 12 px at density 3.
     */
    private static final class CameraViewHolder extends RecyclerView.ViewHolder {
        final View cameraBox;
        final ImageView cameraIcon;
        final TextView cameraLabel;

        CameraViewHolder(View itemView) {
            super(itemView);
            cameraBox = itemView.findViewById(R.id.mp_cam_box);
            cameraIcon = itemView.findViewById(R.id.mp_cam_icon);
            cameraLabel = itemView.findViewById(R.id.mp_cam_label);
            float density = itemView.getResources().getDisplayMetrics().density;
            cameraLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            cameraLabel.setEllipsize(TextUtils.TruncateAt.END);
            cameraLabel.setSingleLine(true);
            int iconPadding = Math.round(density * 4f);
            cameraIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
    }

    /**
     * Looks up each child view of a cell once, so binding does not search the layout again.
     */
    private static final class CellViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final View dimView;
        final View borderView;
        final ImageView brokenIcon;
        final TextView durationText;
        final TextView gifText;
        final TextView badgeText;

        CellViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.mp_thumb);
            dimView = itemView.findViewById(R.id.mp_dim);
            borderView = itemView.findViewById(R.id.mp_border);
            brokenIcon = itemView.findViewById(R.id.mp_broken);
            durationText = itemView.findViewById(R.id.mp_duration);
            gifText = itemView.findViewById(R.id.mp_gif);
            badgeText = itemView.findViewById(R.id.mp_badge);
        }
    }
}
