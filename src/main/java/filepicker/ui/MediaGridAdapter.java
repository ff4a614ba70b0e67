/*
 * Shows FileItem entries as grid cells, each with a thumbnail, a type icon, a duration label and a
 * selection badge. It follows the same setter pattern as the list adapter: items, selection map
 * and palette each replace their state and redraw everything. For images and videos, binding hands
 * the thumbnail to the shared ThumbnailLoader, which fills the ImageView later or at once from its
 * cache.
 */
package filepicker.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.shared.filepicker.R;
import com.lanvozo.shared.filepicker.internal.ui.CheckBadgeView;
import com.lanvozo.shared.filepicker.internal.ui.FileIconView;

import core.FileExtensions;
import data.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.GridViewHolder> {

    private final List<FileItem> items = new ArrayList<>();
    private final Map<String, Integer> selectionIndex = new HashMap<>();
    private final OnGridItemClickListener listener;
    private final boolean multiSelect;
    /**
     * Must be non-null, since binding calls load for type 1 and 2 items without a check.
     */
    private final ThumbnailLoader thumbLoader;
    private ThemePalette palette;

    public interface OnGridItemClickListener { void onItemClick(FileItem item); }
    static final class GridViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final FileIconView icon;
        final TextView meta;
        final CheckBadgeView badge;
        GridViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.fp_cell_thumb);
            icon = itemView.findViewById(R.id.fp_cell_icon);
            meta = itemView.findViewById(R.id.fp_cell_meta);
            badge = itemView.findViewById(R.id.fp_cell_badge);
        }
    }
    public MediaGridAdapter(OnGridItemClickListener listener, boolean multiSelect,
                            ThumbnailLoader thumbLoader) {
        this.listener = listener; this.multiSelect = multiSelect; this.thumbLoader = thumbLoader;
    }
    public void setItems(List<FileItem> newItems) {
        items.clear(); if (newItems != null) items.addAll(newItems); notifyDataSetChanged();
    }
    public void setSelection(Map<String, Integer> map) {
        selectionIndex.clear(); if (map != null) selectionIndex.putAll(map); notifyDataSetChanged();
    }
    public void setPalette(ThemePalette palette) { this.palette = palette; notifyDataSetChanged(); }

    @Override public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fp_item_grid, parent, false);
        return new GridViewHolder(v);
    }

    @Override public void onBindViewHolder(GridViewHolder h, int pos) {
        final FileItem item = items.get(pos);
        // Clearing the tag first means a bitmap still loading for the previous item is dropped by
        // PostBitmapRunnable's tag check. Items of other types keep the null tag, so no late
        // bitmap can land on them.
        h.thumb.setTag(null);
        // Prevents the recycled cell from briefly showing the previous item's thumbnail.
        h.thumb.setImageDrawable(null);

        h.icon.setVisibility(View.VISIBLE);
        h.icon.setFile(item.type, item.name);

        // thumbnails only for images (1) and videos (2)
        if (item.type == 1
                || item.type == 2) {
            // The cache key becomes item.key() + "@360". A cache hit is shown at once; otherwise
            // the bitmap arrives after a background decode.
            thumbLoader.load(item, h.thumb, 360);
        }

        String meta = "";
        // Only videos get a label: their formatted duration. Every other type leaves it empty.
        if (item.type == 2) {
            meta = FileExtensions.formatDuration(item.duration);
        }
        h.meta.setText(meta);
        // GONE rather than INVISIBLE, so an empty label takes no space in the cell.
        h.meta.setVisibility(meta.isEmpty() ? View.GONE : View.VISIBLE);

        Integer sel = selectionIndex.get(item.key());
        h.badge.setGlyphAsCheck(!multiSelect);
        h.badge.setState(sel != null, sel != null ? sel : 0, palette);

        // Set on every bind so a recycled cell reports its current item.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onItemClick(item);
            }
        });
    }

    @Override public int getItemCount() { return items.size(); }
}
