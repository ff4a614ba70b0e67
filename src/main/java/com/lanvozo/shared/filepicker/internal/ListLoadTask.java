/*
 * Background job run on the activity's loader executor. It calls loadFiles for one category, turns
 * any exception into an empty list, and posts a DeliverResultsTask carrying this task's token back
 * to the main thread.
 */
package com.lanvozo.shared.filepicker.internal;

import data.FileItem;

import java.util.ArrayList;
import java.util.List;

final class ListLoadTask implements Runnable {
    final FilePickerActivity activity;
    final int category;
    final int token;

    ListLoadTask(FilePickerActivity activity, int category, int token) {
        this.activity = activity;
        this.category = category;
        this.token = token;
    }

    @Override public void run() {
        List<FileItem> items;
        try {
            items = activity.loadFiles(category);
        } catch (Exception error) {
            items = new ArrayList<>();
        }
        activity.mainHandler.post(new DeliverResultsTask(this, items));
    }
}
