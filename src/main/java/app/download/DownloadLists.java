package app.download;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Search, order and totals for the download list. */
public final class DownloadLists {
    private DownloadLists() {}

    /** A new list (the caller's stays as it is); an empty query keeps every item. */
    public static List<DownloadItem> filterByName(List<DownloadItem> items, String query) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<DownloadItem> out = new ArrayList<>();
        for (DownloadItem item : items) {
            if (item.name.toLowerCase(Locale.ROOT).contains(needle)) out.add(item);
        }
        return out;
    }

    /** In place: 0 newest first, 1 by name, 2 largest first. */
    public static void sortItems(List<DownloadItem> items, int order) {
        Comparator<DownloadItem> comparator;
        if (order == 1) {
            comparator = (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
        } else if (order == 2) {
            comparator = (a, b) -> Long.compare(b.size, a.size);
        } else {
            comparator = (a, b) -> Long.compare(b.time, a.time);
        }
        Collections.sort(items, comparator);
    }

    public static long totalSize(List<DownloadItem> items) {
        long total = 0;
        for (DownloadItem item : items) total += item.size;
        return total;
    }
}
