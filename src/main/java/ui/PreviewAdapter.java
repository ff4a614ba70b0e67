package ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.shared.mediapicker.internal.ui.VideoPageView;
import com.lanvozo.shared.mediapicker.internal.ui.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

import app.picker.MediaItem;
import app.thumbnails.ThumbnailLoader;

/**
 * Full-screen pages of the preview pager: a zoomable image, or a VideoPageView as the page itself.
 * A tap on either runs onTap.
 */
public final class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_VIDEO = 1;

    private final List<MediaItem> items = new ArrayList<>();
    private final ThumbnailLoader loader;
    private final Runnable onTap;

    public PreviewAdapter(ThumbnailLoader loader, Runnable onTap) {
        this.loader = loader;
        this.onTap = onTap;
    }

    /** Copies the list, because the overlay reuses its own. */
    public void setItems(List<MediaItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public MediaItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isVideo() ? TYPE_VIDEO : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View page;
        if (viewType == TYPE_VIDEO) {
            page = new VideoPageView(parent.getContext());
            page.setOnClickListener(v -> onTap.run());
        } else {
            ZoomImageView image = new ZoomImageView(parent.getContext());
            image.setOnTapListener(onTap);
            page = image;
        }
        page.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(page) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem item = items.get(position);
        if (holder.itemView instanceof VideoPageView) {
            ((VideoPageView) holder.itemView).bindMedia(item, loader);
            return;
        }
        ZoomImageView image = (ZoomImageView) holder.itemView;
        image.resetZoom();
        DisplayMetrics metrics = image.getResources().getDisplayMetrics();
        loader.displayFrame(item, metrics.widthPixels, metrics.heightPixels, image, null);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.itemView instanceof VideoPageView) {
            ((VideoPageView) holder.itemView).stopPlayer();
        }
    }
}
