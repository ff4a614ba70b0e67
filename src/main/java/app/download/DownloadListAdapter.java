package app.download;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.app.R;

import uiutil.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list's adapter: a row per file with its type badge, name, size and date, and
 * folder. A tap opens the file; the more button offers share and delete.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.Holder> {
    private final Callback callback;
    private final List<DownloadItem> items = new ArrayList<>();

    public interface Callback {
        void onDelete(DownloadItem item);

        void onOpen(DownloadItem item);

        void onShare(DownloadItem item);
    }

    public DownloadListAdapter(Callback callback) {
        this.callback = callback;
    }

    public void setItems(List<DownloadItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_download_file, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DownloadItem item = items.get(position);
        Context context = holder.itemView.getContext();
        String ext = FileNames.getExtension(item.name);
        holder.badge.setText(ext.isEmpty() || ext.length() > 4
            ? context.getString(R.string.download_file_badge_file) : ext);
        holder.badge.setBackgroundTintList(ColorStateList.valueOf(
            ContextCompat.getColor(context, badgeColor(item.kind))));
        holder.name.setText(item.name);
        holder.meta.setText(context.getString(R.string.download_file_meta,
            SizeFormatter.format(item.size), TimeFormatter.formatDate(item.time)));
        holder.path.setText(context.getString(R.string.download_list_path, item.path));
        holder.itemView.setOnClickListener(v -> callback.onOpen(item));
        holder.more.setOnClickListener(v -> showMenu(v, item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void showMenu(View anchor, DownloadItem item) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, 1, 0, R.string.download_file_share);
        menu.getMenu().add(0, 2, 1, R.string.download_file_delete);
        menu.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == 1) {
                callback.onShare(item);
            } else {
                callback.onDelete(item);
            }
            return true;
        });
        menu.show();
    }

    private static int badgeColor(FileType kind) {
        switch (kind) {
            case APK:
                return R.color.file_badge_apk;
            case IMAGE:
                return R.color.file_badge_image;
            case VIDEO:
                return R.color.file_badge_video;
            default:
                return R.color.file_badge_file;
        }
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView badge;
        final TextView name;
        final TextView meta;
        final TextView path;
        final View more;

        Holder(View view) {
            super(view);
            badge = view.findViewById(R.id.download_file_badge);
            name = view.findViewById(R.id.download_file_name);
            meta = view.findViewById(R.id.download_file_meta);
            path = view.findViewById(R.id.download_file_path);
            more = view.findViewById(R.id.download_file_more);
        }
    }
}
