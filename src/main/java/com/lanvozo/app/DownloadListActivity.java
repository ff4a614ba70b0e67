/*
 * Shows downloaded files in a list that the user can search and sort, and lets them open, share or
 * delete each one. reload runs DownloadFacade.listItems on a single-thread executor and posts the
 * result back with runOnUiThread into items. Each time items, the search text or sortIndex
 * changes, refreshList rebuilds the visible list from all three. Deletes use the same executor, so
 * they queue in order with loads. A successful delete, a download event of type 1, a failed open
 * or share, onResume and onNewIntent all reload the list, and results that arrive once the
 * activity is finishing or destroyed are dropped.
 */
package com.lanvozo.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.ApkInstaller;
import app.download.DownloadFacade;
import app.download.DownloadItem;
import app.download.DownloadListAdapter;
import app.download.DownloadLists;
import app.download.FileOpener;
import app.download.FileSharer;
import app.download.SizeFormatter;

import com.lanvozo.shared.webkit.download.DownloadEventBus;

import config.Config;
import config.ConfigStore;

import ui.Toasts;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadListActivity extends AppCompatActivity {
    /**
     * The position picked from sortLabels in the dialog becomes sortIndex, which also indexes this
     * array and is passed to DownloadLists.sortItems, so both arrays must keep the same length and
     * order.
     */
    private static final int[] sortShortLabels = new int[]{
            R.string.download_list_sort_time_short,
            R.string.download_list_sort_name_short,
            R.string.download_list_sort_size_short
    };
    private static final int[] sortLabels = new int[]{
            R.string.download_list_sort_time,
            R.string.download_list_sort_name,
            R.string.download_list_sort_size
    };
    /**
     * A single thread runs loads and deletes one at a time in the order they were submitted; it is
     * shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The unfiltered result of the last load, changed only on the UI thread in onItemsLoaded;
     * updateEmptyState uses it to tell an empty download list from a search with no matches.
     */
    private final List<DownloadItem> items = new ArrayList<>();
    /**
     * Kept in a field so that onPause can unsubscribe the same listener instance that onResume
     * subscribed.
     */
    private final DownloadEventBus.DownloadListener downloadListener = event -> onDownloadUpdate(event);
    private DownloadListAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView emptyTitle;
    private TextView emptyHint;
    private TextView summary;
    private TextView sortButton;
    private EditText searchInput;
    private ImageView searchClear;
    private ProgressBar loadingBar;
    private int sortIndex = 0;

    /**
     * Filters items by the current search text, sorts that result by sortIndex, then passes it to
     * the adapter, the summary and the empty state; no reload happens here.
     */
    private void refreshList() {
        List<DownloadItem> visible = DownloadLists.filterByName(items, searchInput.getText().toString());
        DownloadLists.sortItems(visible, sortIndex);
        adapter.setItems(visible);
        updateSummary(visible);
        updateEmptyState(visible);
    }

    private void bindListeners() {
        findViewById(R.id.download_list_back).setOnClickListener(this::onBackClick);
        sortButton.setOnClickListener(this::onSortClick);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while there is search text.
                searchClear.setVisibility(editable.length() == 0 ? View.GONE : View.VISIBLE);
                // Every edit, including the one onClearClick makes, filters again in memory.
                refreshList();
            }
        });
        // Filtering already follows each edit, so the search key only hides the keyboard.
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchClear.setOnClickListener(this::onClearClick);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.download_list);
        emptyView = findViewById(R.id.download_list_empty);
        emptyTitle = findViewById(R.id.download_list_empty_title);
        emptyHint = findViewById(R.id.download_list_empty_hint);
        summary = findViewById(R.id.download_list_summary);
        sortButton = findViewById(R.id.download_list_sort);
        searchInput = findViewById(R.id.download_list_search);
        searchClear = findViewById(R.id.download_list_search_clear);
        loadingBar = findViewById(R.id.download_list_loading);
    }

    /**
     * Deletion starts only from the positive button; cancel closes the dialog without doing
     * anything.
     */
    private void confirmDelete(DownloadItem item) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_file_delete_title)
                .setMessage(getString(R.string.download_file_delete_message, item.name))
                .setPositiveButton(R.string.download_file_delete, (dialog, which) -> onDeleteConfirmed(item, dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteInBackground(DownloadItem item) {
        // Skipping submission after shutdown avoids the RejectedExecutionException that execute
        // would throw.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(() -> deleteFile(item));
    }

    /**
     * When no other activity sits below this one in the task, MainActivity is started before
     * finishing so the user lands somewhere.
     */
    private void exitToMain() {
        hideKeyboard();
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    private void hideKeyboard() {
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        currentFocus.clearFocus();
    }

    private void onBackClick(View view) {
        exitToMain();
    }

    private void onSortClick(View view) {
        showSortDialog();
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            return true;
        }
        // Returning false leaves actions other than search to the default handling.
        return false;
    }

    private void onClearClick(View view) {
        searchInput.setText("");
        searchInput.requestFocus();
    }

    private void onDeleteConfirmed(DownloadItem item, DialogInterface dialog, int which) {
        deleteInBackground(item);
    }

    /**
     * Runs on the executor; the result is posted to the UI thread because toasts and reload touch
     * views.
     */
    private void deleteFile(DownloadItem item) {
        boolean deleted = DownloadFacade.deleteItem(getApplicationContext(), item);
        runOnUiThread(() -> onDeleteFinished(deleted));
    }

    private void onDeleteFinished(boolean deleted) {
        // Background work can finish after the activity has closed, so the result is ignored then.
        if (!isFinishing() && !isDestroyed()) {
            if (!deleted) {
                Toasts.show(this, getString(R.string.download_file_delete_failed));
                return;
            }
            Toasts.show(this, getString(R.string.download_file_deleted));
            // On success the whole list is loaded again rather than the item being removed
            // locally.
            reload();
        }
    }

    private void onItemsLoaded(List<DownloadItem> list) {
        if (!isFinishing() && !isDestroyed()) {
            // The loading bar must be hidden before refreshList, because updateEmptyState keeps
            // the empty view hidden while it is visible.
            loadingBar.setVisibility(View.GONE);
            items.clear();
            items.addAll(list);
            refreshList();
        }
    }

    private void loadItems() {
        List<DownloadItem> result = DownloadFacade.listItems(getApplicationContext());
        runOnUiThread(() -> onItemsLoaded(result));
    }

    private void onDownloadUpdate(DownloadEventBus.DownloadEvent event) {
        // Only events of type 1 cause a reload; null events and other types are ignored.
        if (event == null || event.type != 1) {
            return;
        }
        reload();
    }

    private void onSortSelected(DialogInterface dialog, int which) {
        sortIndex = which;
        updateSortLabel();
        refreshList();
        // A single-choice list does not close itself on selection, so it is dismissed here.
        dialog.dismiss();
    }

    private void reload() {
        if (executor.isShutdown()) {
            return;
        }
        // Shown before submitting so the empty view stays hidden until onItemsLoaded replaces
        // items.
        showLoading();
        executor.execute(() -> loadItems());
    }

    private void openFile(DownloadItem item) {
        hideKeyboard();
        // A false result from FileOpener triggers a reload.
        if (!FileOpener.open(this, item)) {
            reload();
        }
    }

    private void openWithOtherApp(DownloadItem item) {
        hideKeyboard();
        if (!FileSharer.share(this, item)) {
            reload();
        }
    }

    @Override
    public void onBackPressed() {
        exitToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config config = ConfigStore.instance().load(this);
        // A missing config passes a null style.
        Toasts.applyStyle(this, config != null ? config.style : null);
        setContentView(R.layout.activity_download_list);
        bindViews();
        adapter = new DownloadListAdapter(new DownloadListAdapter.Callback() {
            @Override
            public void onDelete(DownloadItem item) {
                confirmDelete(item);
            }

            @Override
            public void onOpen(DownloadItem item) {
                openFile(item);
            }

            @Override
            public void onShare(DownloadItem item) {
                openWithOtherApp(item);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        bindListeners();
        updateSortLabel();
        // onCreate only shows the loading state; the first load comes from reload in onResume.
        showLoading();
    }

    @Override
    protected void onDestroy() {
        // Interrupts a running task and drops queued ones; later reload and deleteInBackground
        // calls then return early.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent returns it from now on.
        setIntent(intent);
        reload();
    }

    @Override
    protected void onPause() {
        // Events are received only between onResume and onPause; the reload in onResume catches up
        // on anything missed while paused.
        DownloadEventBus.unsubscribe(downloadListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApkInstaller.resumePendingInstall(this);
        DownloadEventBus.subscribe(downloadListener);
        reload();
    }

    private void showLoading() {
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showSortDialog() {
        String[] labels = new String[sortLabels.length];
        for (int i = 0; i < sortLabels.length; i++) {
            labels[i] = getString(sortLabels[i]);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.download_list_sort)
                .setSingleChoiceItems(labels, sortIndex, (dialog, which) -> onSortSelected(dialog, which))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void updateEmptyState(List<DownloadItem> visible) {
        // Hiding it during loading stops the empty message from flashing before results arrive.
        if (!visible.isEmpty() || loadingBar.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            return;
        }
        boolean hasSourceItems = !items.isEmpty();
        // With source items present the list is empty only because of the search, so the no-result
        // texts are used.
        emptyTitle.setText(hasSourceItems ? R.string.download_list_no_result : R.string.download_list_empty);
        emptyHint.setText(hasSourceItems ? R.string.download_list_no_result_hint : R.string.download_list_empty_hint);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void updateSortLabel() {
        sortButton.setText(sortShortLabels[sortIndex]);
        sortButton.setContentDescription(getString(R.string.download_list_sort_current, getString(sortShortLabels[sortIndex])));
    }

    private void updateSummary(List<DownloadItem> visible) {
        if (visible.isEmpty()) {
            summary.setVisibility(View.GONE);
            return;
        }
        // The count and the formatted total size both describe the filtered list, not all items.
        summary.setText(getString(R.string.download_list_summary, visible.size(), SizeFormatter.format(DownloadLists.totalSize(visible))));
        summary.setVisibility(View.VISIBLE);
    }
}
