/*
 * Shows FileItem entries as list rows, each with a type icon, a name, a line of details and a
 * selection badge. Callers push three kinds of state: the items, a selection map from item key to
 * badge number, and an optional palette. Each setter replaces its state and redraws every row.
 * Binding reads all three, and a row click passes the bound item to the listener.
 */
package filepicker.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.RowViewHolder> {

    private final List<FileItem> items = new ArrayList<>();
    /**
     * Keys come from item.key(). A key's presence marks the row selected, and its value is the
     * number given to the badge. A missing key binds as unselected with 0.
     */
    private final Map<String, Integer> selectionIndex = new HashMap<>();
    private final OnRowItemClickListener listener;
    private final boolean multiSelect;
    /**
     * Null until setPalette is called. Binding then falls back to fixed text colours equal to the
     * light palette's textPrimary and textSecondary.
     */
    private ThemePalette palette;

    public interface OnRowItemClickListener { void onItemClick(FileItem item); }
    static final class RowViewHolder extends RecyclerView.ViewHolder {
        final FileIconView icon;
        final TextView name, meta;
        final CheckBadgeView badge;
        RowViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.fp_row_icon);
            name = itemView.findViewById(R.id.fp_row_name);
            meta = itemView.findViewById(R.id.fp_row_meta);
            badge = itemView.findViewById(R.id.fp_row_badge);
        }
    }
    public FileListAdapter(OnRowItemClickListener listener, boolean multiSelect) {
        this.listener = listener; this.multiSelect = multiSelect;
    }
    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen until the next call. Passing null empties the list.
     */
    public void setItems(List<FileItem> newItems) {
        items.clear(); if (newItems != null) items.addAll(newItems); notifyDataSetChanged();
    }
    public void setSelection(Map<String, Integer> map) {
        selectionIndex.clear(); if (map != null) selectionIndex.putAll(map); notifyDataSetChanged();
    }
    public void setPalette(ThemePalette palette) { this.palette = palette; notifyDataSetChanged(); }

    @Override public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fp_item_file, parent, false);
        return new RowViewHolder(v);
    }

    /**
     * The click listener is replaced on every bind, so a recycled row always reports the item it
     * currently shows.
     */
    @Override public void onBindViewHolder(RowViewHolder h, int pos) {
        final FileItem item = items.get(pos);
        h.icon.setFile(item.type, item.name);

        // A null or empty name shows the fp_unnamed string instead of a blank row.
        h.name.setText(item.name == null || item.name.isEmpty()
                ? h.itemView.getContext().getString(R.string.fp_unnamed) : item.name);
        h.name.setTextColor(palette == null ? 0xFF1A1A1A : palette.textPrimary);

        h.meta.setText(buildMeta(h, item));
        h.meta.setTextColor(palette == null ? 0xFF666666 : palette.textSecondary);

        Integer sel = selectionIndex.get(item.key());
        // The check glyph is requested only when multiSelect is false.
        h.badge.setGlyphAsCheck(!multiSelect);
        h.badge.setState(sel != null, sel != null ? sel : 0, palette);

        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onItemClick(item);
            }
        });
    }

    /**
     * Joins the non-empty parts in a fixed order: kind label, duration, size, date. For example, a
     * type-2 item whose formatted duration is "1:05", size is "2 MB" and date is empty gives the
     * video label + " · 1:05 · 2 MB".
     */
    private String buildMeta(RowViewHolder h, FileItem item) {
        StringBuilder sb = new StringBuilder();
        String size = FileExtensions.formatSize(item.size);
        String date = FileExtensions.formatDate(item.date);
        // duration only for videos (2) and audio (3)
        String duration = (item.type == 2
                || item.type == 3)
                ? FileExtensions.formatDuration(item.duration) : "";
        appendPart(sb, kindLabel(h, item.type));
        appendPart(sb, duration);
        appendPart(sb, size);
        appendPart(sb, date);
        // item.detail is used only when all four parts came out empty, for example a type outside
        // 1–3 whose size and date also format to empty.
        if (sb.length() == 0 && item.detail != null) return item.detail;
        return sb.toString();
    }
    /**
     * The separator goes only between parts, so the result never starts with " · ". Null or empty
     * parts add nothing.
     */
    private void appendPart(StringBuilder sb, String p) {
        if (p == null || p.isEmpty()) return;
        if (sb.length() > 0) sb.append(" · ");
        sb.append(p);
    }
    /**
     * Only types 1, 2 and 3 get a label. Any other type returns an empty string, which appendPart
     * then drops.
     */
    private String kindLabel(RowViewHolder h, int type) {
        switch (type) {
            case 1: return h.itemView.getContext().getString(R.string.fp_kind_image);
            case 2: return h.itemView.getContext().getString(R.string.fp_kind_video);
            case 3: return h.itemView.getContext().getString(R.string.fp_kind_audio);
            default: return "";
        }
    }

    @Override public int getItemCount() { return items.size(); }
}
