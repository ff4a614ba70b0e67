/*
 * Keeps the chosen items keyed by Uri string in insertion order and applies the count, video, size
 * and duration limits from PickerOptions on each add. Positions shown for selected items come from
 * that order.
 */
package app.picker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mediapicker.PickerOptions;

public final class Selection {
    private final PickerOptions limits;
    private final LinkedHashMap<String, MediaItem> selected = new LinkedHashMap<String, MediaItem>();

    public Selection(PickerOptions limits) {
        this.limits = limits;
    }

    /**
     * Checks run in a fixed order and the first failure wins. A null item reports LIMIT_TOTAL, and
     * an already selected item returns ADDED with no recheck. Then come total count, the video cap
     * (mixed mode only), size and duration; the last two are off when their limit is 0 or less.
     * With maxCount 9 and 9 selected, an oversized video gets LIMIT_TOTAL.
     */
    public AddResult add(MediaItem item) {
        if (item == null) return AddResult.LIMIT_TOTAL;
        if (selected.containsKey(item.getUri())) return AddResult.ADDED;
        if (selected.size() >= limits.getMaxCount()) return AddResult.LIMIT_TOTAL;
        // Mode 3 mixes images and videos
        if (limits.getMode() == PickerOptions.MODE_MIXED && item.isVideo() && countVideos() >= limits.getMaxVideoCount()) {
            return AddResult.LIMIT_VIDEO;
        }
        if (limits.getMaxSizeBytes() > 0 && item.getSize() > limits.getMaxSizeBytes()) return AddResult.TOO_LARGE;
        if (limits.getMaxDurationMillis() > 0 && item.getDuration() > limits.getMaxDurationMillis()) {
            return AddResult.TOO_LONG;
        }
        selected.put(item.getUri(), item);
        return AddResult.ADDED;
    }

    public void remove(MediaItem item) {
        if (item != null) selected.remove(item.getUri());
    }

    public boolean contains(MediaItem item) {
        return item != null && selected.containsKey(item.getUri());
    }

    // 1-based position in selection order, 0 if not selected
    public int indexOf(MediaItem item) {
        if (item == null) return 0;
        // Walks the insertion order each time, so removing an earlier item shifts later positions
        // down: the third pick reports 2 once the first is removed.
        int index = 0;
        for (Map.Entry<String, MediaItem> entry : selected.entrySet()) {
            index++;
            if (entry.getKey().equals(item.getUri())) return index;
        }
        return 0;
    }

    public List<MediaItem> getItems() {
        return new ArrayList<MediaItem>(selected.values());
    }

    public int size() {
        return selected.size();
    }

    public boolean isFull() {
        return selected.size() >= limits.getMaxCount();
    }

    public void clear() {
        selected.clear();
    }

    public int countVideos() {
        int count = 0;
        for (MediaItem item : selected.values()) {
            if (item.isVideo()) count++;
        }
        return count;
    }
}
