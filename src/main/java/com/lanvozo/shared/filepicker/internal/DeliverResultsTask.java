/*
 * Runs on the main thread to hand one finished load to the activity, and drops it when a newer
 * load has started or the activity is finishing.
 */
package com.lanvozo.shared.filepicker.internal;

import java.util.List;

final class DeliverResultsTask implements Runnable {
    final ListLoadTask listTask;
    final List list;

    DeliverResultsTask(ListLoadTask listTask, List list) {
        this.listTask = listTask;
        this.list = list;
    }

    @Override public void run() {
        // 只投递最新一次加载的结果
        if (listTask.token
        == listTask.activity.loadToken
                && !listTask.activity.isFinishing()) {
            listTask.activity.showResults(listTask.category,
                    list);
        }
    }
}
