/*
 * Runs a file picker screen that lists media or folder files by category, lets the user select one
 * or several, and returns the chosen URIs to the caller. onCreate reads the request, applies the
 * theme and builds the views; setupCategories then picks a starting category, and selectCategory
 * either asks for media permissions or calls loadCategory. Loading runs on one background thread
 * through ListLoadTask and comes back through DeliverResultsTask to showResults, where loadToken
 * drops stale results. Selections live in selectedItems and are pushed into both adapters as
 * 1-based order numbers. Every exit goes through finishWithResult or cancelPicking, and the system
 * picker and folder-tree picker report back through onActivityResult.
 */
package com.lanvozo.shared.filepicker.internal;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.shared.filepicker.internal.ui.CategoryBar;
import com.lanvozo.shared.filepicker.internal.ui.FpBottomBar;
import com.lanvozo.shared.filepicker.internal.ui.FpTopBar;
import com.lanvozo.shared.filepicker.internal.ui.StateView;

import filepicker.ui.FileListAdapter;
import filepicker.ui.MediaGridAdapter;
import filepicker.ui.ThemePalette;
import filepicker.ui.ThumbnailLoader;

import core.FileExtensions;
import core.FileRequest;

import data.FileItem;
import data.FolderQuery;
import data.FolderScanner;
import data.MediaStoreQuery;

import permission.MediaPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FilePickerActivity extends AppCompatActivity {
    /**
     * Request code for the runtime permission dialog; onRequestPermissionsResult only acts on
     * results carrying this code.
     */
    private static final int REQ_PERM = 3001;
    private FileRequest request;
    /**
     * Selected items keyed by FileItem.key(), and insertion order is selection order. That order
     * drives the badge numbers and the order of returned URIs.
     */
    private final LinkedHashMap<String, FileItem> selectedItems = new LinkedHashMap<>();
    /**
     * Category ids offered by the request, filled in setupCategories and also read when choosing
     * empty-state buttons and the target after adding a folder.
     */
    private List<Integer> categories = new ArrayList<>();
    // 分类：0 最近，1 图片，2 视频，3 音频
    private int currentCategory = 1;
    /**
     * Categories whose permission dialog has already been shown once in this activity instance, so
     * that revisiting a denied category loads instead of asking again.
     */
    private final Set<Integer> requestedCategories = new HashSet<>();
    /**
     * Category that was current when a permission dialog was launched, or -1 when no dialog is
     * pending.
     */
    private int pendingCategory = -1;
    /**
     * Set whenever the permission state is shown, so that onResume reloads once the permission
     * turns out to be granted.
     */
    private boolean awaitingSettings;
    private FpTopBar topBar;
    private CategoryBar categoryBar;
    private FileListAdapter listAdapter;
    private MediaGridAdapter gridAdapter;
    private StateView stateView;
    private FpBottomBar bottomBar;
    private RecyclerView recyclerView;
    private ThemePalette theme;
    private ThumbnailLoader thumbnailCache;
    /**
     * Handler for the main looper that background loads use to post results back.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so loads run one at a time in the order they were queued.
     */
    private final ExecutorService loaderExecutor = Executors.newSingleThreadExecutor();
    /**
     * Increased by each loadCategory call and read only on the main thread. A finished load whose
     * token no longer matches is dropped.
     */
    int loadToken;

    /**
     * Falls back to the normalized defaults when there is no intent or no "fp_request" extra.
     */
    private FileRequest parseRequest(Intent intent) {
        if (intent != null) {
            FileRequest parsed = intent.getParcelableExtra("fp_request");
            if (parsed != null) return parsed;
        }
        return FileRequest.defaults().normalized();
    }

    /**
     * Theme 2 forces the dark style and 1 forces the light style. Any other value uses the
     * night-mode check, choosing between the dark style and the base picker style.
     */
    private int themeFor(FileRequest request) {
        boolean dark = ThemePalette.isNightMode(request.theme(), getResources().getConfiguration());
        if (request.theme() == 2) return com.lanvozo.shared.filepicker.R.style.Theme_FpPicker_Dark;
        if (request.theme() == 1) return com.lanvozo.shared.filepicker.R.style.Theme_FpPicker_Light;
        return dark ? com.lanvozo.shared.filepicker.R.style.Theme_FpPicker_Dark : com.lanvozo.shared.filepicker.R.style.Theme_FpPicker;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        request = parseRequest(getIntent());
        // setTheme must run before super.onCreate and setContentView so the inflated views pick up
        // the chosen style.
        setTheme(themeFor(request));
        super.onCreate(savedInstanceState);
        theme = ThemePalette.fromSettings(request, getResources().getConfiguration());
        thumbnailCache = new ThumbnailLoader(this);
        setContentView(com.lanvozo.shared.filepicker.R.layout.fp_activity_picker);
        // The view setup runs in order: views are looked up first, adapters are then attached to
        // the found RecyclerView, and setupCategories runs last because it starts the first load.
        initViews();
        setupRecycler();
        setupContentPadding();
        setupCategories();
    }

    private void initViews() {
        topBar = findViewById(com.lanvozo.shared.filepicker.R.id.fp_top);
        categoryBar = findViewById(com.lanvozo.shared.filepicker.R.id.fp_categories);
        bottomBar = findViewById(com.lanvozo.shared.filepicker.R.id.fp_bottom);
        stateView = findViewById(com.lanvozo.shared.filepicker.R.id.fp_state);
        recyclerView = findViewById(com.lanvozo.shared.filepicker.R.id.fp_list);
        topBar.setTitle(getString(com.lanvozo.shared.filepicker.R.string.fp_title));
        topBar.setSystemVisible(request.showSystemPicker());
        topBar.setOnCloseClick(this::cancelPicking);
        topBar.setOnSystemClick(this::pickFromSystem);
        topBar.applyTheme(theme);
        categoryBar.applyTheme(theme);
        categoryBar.setListener(this::selectCategory);
        bottomBar.applyTheme(theme);
        bottomBar.setOnDoneClick(this::confirmSelection);
        stateView.applyTheme(theme);
    }

    private void setupContentPadding() {
        View content = findViewById(com.lanvozo.shared.filepicker.R.id.fp_content);
        // Pads the content by the system status bar and navigation bar heights, looked up by name
        // from the platform resources.
        int top = getSystemDimenPixels("status_bar_height");
        int bottom = getSystemDimenPixels("navigation_bar_height");
        content.setPadding(0, top, 0, bottom);
        content.setBackgroundColor(theme.background);
    }

    private int getSystemDimenPixels(String name) {
        // getIdentifier returns 0 when the resource does not exist, and then the padding for that
        // side is 0.
        int resId = getResources().getIdentifier(name, "dimen", "android");
        return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }

    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters are created up front and share the same click handler, and showResults
        // swaps between them by category.
        listAdapter = new FileListAdapter(this::toggleSelection, request.multiSelect());
        gridAdapter = new MediaGridAdapter(this::toggleSelection, request.multiSelect(), thumbnailCache);
        listAdapter.setPalette(theme);
        gridAdapter.setPalette(theme);
        recyclerView.setAdapter(listAdapter);
        // Shows or hides the bottom bar right away, before any results arrive.
        updateBottomBar();
    }

    private void setupCategories() {
        categories = FileExtensions.categoriesFor(request.mimeTypes());
        categoryBar.setCategories(categories);
        currentCategory = pickDefaultCategory(categories);
        categoryBar.setSelected(currentCategory);
        selectCategory(currentCategory);
    }

    /**
     * Prefers images, then videos, then audio, and otherwise takes the first offered category. For
     * example, [0, 3] gives 3, [4, 5] gives 4 and an empty list gives 0.
     */
    private int pickDefaultCategory(List<Integer> categories) {
        if (categories.contains(1)) return 1;
        if (categories.contains(2)) return 2;
        if (categories.contains(3)) return 3;
        return !categories.isEmpty() ? categories.get(0) : 0;
    }

    /**
     * Shows the permission dialog only on the first visit to a category that lacks its
     * permissions. Later visits fall through to loadCategory, and an empty result then brings up
     * the permission state in showEmptyState.
     */
    private void selectCategory(int category) {
        currentCategory = category;
        categoryBar.setSelected(category);
        String[] permissions = permissionsFor(category);
        if (permissions.length > 0 && !MediaPermissions.hasAllPermissions(this, permissions) && !requestedCategories.contains(category)) {
            requestedCategories.add(category);
            stateView.showMessage(getString(com.lanvozo.shared.filepicker.R.string.fp_loading));
            requestPermissions(permissions);
            return;
        }
        loadCategory(category);
    }

    private void requestPermissions(String[] permissions) {
        // Records the category that asked, so onRequestPermissionsResult can tell whether the user
        // switched categories while the dialog was open.
        pendingCategory = currentCategory;
        androidx.core.app.ActivityCompat.requestPermissions(this, permissions, REQ_PERM);
    }

    private void loadCategory(final int category) {
        // Taking a new token makes any load still in flight stale, because DeliverResultsTask
        // compares its token with this field.
        loadToken++;
        final int token = loadToken;
        stateView.showMessage(getString(com.lanvozo.shared.filepicker.R.string.fp_loading));
        // The list stays hidden behind the loading message until showResults decides between the
        // list and the empty state.
        recyclerView.setVisibility(View.INVISIBLE);
        loaderExecutor.execute(new ListLoadTask(this, category, token));
    }

    /**
     * Called on the loader thread by ListLoadTask. Categories 1, 2 and 3 query a single media
     * collection, 4 and 5 read folder files, and 0 or any other id loads everything.
     */
    final List<FileItem> loadFiles(int category) {
        String[] filters = request.mimeTypes();
        switch (category) {
            case 1:
                return filterAndDedupe(MediaStoreQuery.queryImages(getContentResolver()), filters);
            case 3:
                return filterAndDedupe(MediaStoreQuery.queryAudio(getContentResolver()), filters);
            case 2:
                return filterAndDedupe(MediaStoreQuery.queryVideos(getContentResolver()), filters);
            case 4:
                return loadMediaFiles(filters, false);
            case 5:
                return loadMediaFiles(filters, true);
            default:
                return loadAllFiles(filters);
        }
    }

    /**
     * Skips items with a null uri and keeps the first item for each key, in its original order.
     * For example, A(k1), B(k2), C(k1) gives [A, B].
     */
    private List<FileItem> dedupeItems(List<FileItem> items) {
        // 按 key 去重，保留先出现的条目
        Map<String, FileItem> map = new LinkedHashMap<>();
        for (FileItem it : items) {
            if (it.uri == null) continue;
            String key = it.key();
            if (map.containsKey(key)) continue;
            map.put(key, it);
        }
        return new ArrayList<>(map.values());
    }

    private List<FileItem> loadMediaFiles(String[] filters, boolean recentOnly) {
        // Always queries the saved folders. The full folder scan is added only when recentOnly is
        // false.
        List<FileItem> all = new ArrayList<>(FolderQuery.queryFolders(getContentResolver(), FolderScanner.savedFolders(this)));
        if (!recentOnly) {
            all.addAll(FolderScanner.scanFolders(this));
        }
        List<FileItem> out = new ArrayList<>();
        for (FileItem item : all) {
            // In recent mode every item passes this check; otherwise only items whose source is 4
            // are kept. Both paths still apply the request's filters.
            if (recentOnly || item.source == 4) {
                if (FileExtensions.matches(filters, item.name, item.mimeType)) out.add(item);
            }
        }
        List<FileItem> deduped = dedupeItems(out);
        Collections.sort(deduped, new Comparator<FileItem>() {
            // Comparing b before a sorts newest first. For example, dates 10, 30 and 20 come out
            // as 30, 20, 10.
            @Override public int compare(FileItem a, FileItem b) { return Long.compare(b.dateModified, a.dateModified); }
        });
        return deduped;
    }

    private List<FileItem> filterAndDedupe(List<FileItem> src, String[] filters) {
        List<FileItem> out = new ArrayList<>();
        // A null source gives an empty list instead of a failure.
        if (src == null) return out;
        for (FileItem item : src) {
            if (FileExtensions.matches(filters, item.name, item.mimeType)) out.add(item);
        }
        return dedupeItems(out);
    }

    private List<FileItem> loadAllFiles(String[] filters) {
        List<FileItem> all = new ArrayList<>();
        // Each media collection is queried only if its read permission is held, so the list can
        // still fill from folder scans without any media permission.
        if (hasMediaPermission(1)) all.addAll(MediaStoreQuery.queryImages(getContentResolver()));
        if (hasMediaPermission(2)) all.addAll(MediaStoreQuery.queryVideos(getContentResolver()));
        if (hasMediaPermission(3)) all.addAll(MediaStoreQuery.queryAudio(getContentResolver()));
        all.addAll(FolderScanner.scanFolders(this));
        List<FileItem> filtered = filterAndDedupe(all, filters);
        Collections.sort(filtered, new Comparator<FileItem>() {
            @Override public int compare(FileItem a, FileItem b) { return Long.compare(b.dateModified, a.dateModified); }
        });
        // Keeps only the 200 newest items; for example, 350 matches give the first 200 after
        // sorting. The sublist is copied so the result does not hold on to the full list.
        if (filtered.size() > 200) return new ArrayList<>(filtered.subList(0, 200));
        return filtered;
    }

    final void showResults(int category, List<FileItem> items) {
        // Images and videos use a 3-column grid, and everything else uses a plain list.
        if (category == 1 || category == 2) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            // The count check stops a new spacing decoration from being stacked on each return to
            // a grid category.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new SpacingDecoration(dpToPx(2)));
            }
            // The selection map is set before the items, so rows are bound with the current order
            // numbers.
            gridAdapter.setSelection(selectionIndexMap());
            gridAdapter.setItems(items);
            recyclerView.setAdapter(gridAdapter);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The grid's spacing would otherwise stay on the list rows.
            if (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
            listAdapter.setSelection(selectionIndexMap());
            listAdapter.setItems(items);
            recyclerView.setAdapter(listAdapter);
        }
        // With no items the list stays hidden and the state view explains why; otherwise the state
        // view is hidden.
        if (items.isEmpty()) {
            recyclerView.setVisibility(View.INVISIBLE);
            showEmptyState(category);
        } else {
            stateView.hide();
            recyclerView.setVisibility(View.VISIBLE);
        }
        updateBottomBar();
    }

    private void toggleSelection(FileItem item) {
        // In single-select mode a tap returns that one item at once and never touches
        // selectedItems.
        if (!request.multiSelect()) {
            finishWithResult(Collections.singletonList(item.uri), item);
            return;
        }
        String key = item.key();
        if (selectedItems.containsKey(key)) {
            selectedItems.remove(key);
        } else {
            // Once maxCount items are selected, adding another shows the limit toast and changes
            // nothing, while removing still works.
            if (selectedItems.size() >= request.maxCount()) {
                Toast.makeText(this, getString(com.lanvozo.shared.filepicker.R.string.fp_limit_total, request.maxCount()), Toast.LENGTH_SHORT).show();
                return;
            }
            selectedItems.put(key, item);
        }
        refreshSelection();
    }

    private void refreshSelection() {
        // Both adapters get the same map, so switching between the grid and the list shows
        // consistent badges.
        Map<String, Integer> index = selectionIndexMap();
        listAdapter.setSelection(index);
        gridAdapter.setSelection(index);
        updateBottomBar();
    }

    /**
     * Numbers the selected keys from 1 in selection order. For example, selecting a, b and c gives
     * 1, 2 and 3, and removing b renumbers c to 2.
     */
    private Map<String, Integer> selectionIndexMap() {
        Map<String, Integer> index = new LinkedHashMap<>();
        int i = 1;
        for (String key : selectedItems.keySet()) index.put(key, i++);
        return index;
    }

    private void updateBottomBar() {
        if (request.multiSelect()) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar.setHint(getString(com.lanvozo.shared.filepicker.R.string.fp_limit_total, request.maxCount()));
            bottomBar.setDoneCount(selectedItems.size());
            // The done button stays disabled until at least one item is selected.
            bottomBar.setDoneEnabled(!selectedItems.isEmpty());
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void confirmSelection() {
        // Does nothing with an empty selection. Otherwise the URIs are returned in selection
        // order.
        if (selectedItems.isEmpty()) return;
        List<Uri> uris = new ArrayList<>();
        List<FileItem> list = new ArrayList<>(selectedItems.values());
        for (FileItem item : list) uris.add(item.uri);
        finishWithResult(uris, list.toArray(new FileItem[0]));
    }

    private void cancelPicking() {
        Intent data = new Intent();
        // Canceling sets RESULT_CANCELED with "fp_canceled" set to true and returns no URIs.
        data.putExtra("fp_canceled", true);
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    private void finishWithResult(List<Uri> uris, FileItem... pickedItems) {
        // Picks from this screen take read access and record the access for each item. URIs from
        // the system picker pass no items, so this loop is skipped for them.
        for (FileItem item : pickedItems) {
            takePersistableUriPermission(item.uri);
            FolderScanner.recordAccess(this, item);
        }
        Intent data = new Intent();
        // "fp_canceled" is true when the URI list is null or empty, even though the result code is
        // still RESULT_OK.
        data.putExtra("fp_canceled", uris == null || uris.isEmpty());
        ArrayList<Uri> resultUris = new ArrayList<>();
        if (uris != null) resultUris.addAll(uris);
        data.putParcelableArrayListExtra("fp_uris", resultUris);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void pickFromSystem() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = parseMimeTypes(request.mimeTypes());
        intent.setType(types.length == 1 ? types[0] : "*/*");
        if (types.length > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        if (request.multiSelect()) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(com.lanvozo.shared.filepicker.R.string.fp_title)), 3002);
        } catch (Exception error) {
            Toast.makeText(this, com.lanvozo.shared.filepicker.R.string.fp_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Normalizes the request's filters into MIME types for the system picker. An empty array means
     * any type.
     */
    private String[] parseMimeTypes(String[] source) {
        if (source == null || source.length == 0) return new String[0];
        List<String> mimes = new ArrayList<>();
        for (String mimeType : source) {
            if (mimeType == null) continue;
            // Trimming and lowercasing merge duplicates. For example, "IMAGE/PNG" and " image/png
            // " become one entry.
            String value = mimeType.trim().toLowerCase(Locale.ROOT);
            if (value.isEmpty()) continue;
            if ("*/*".equals(value)) return new String[0];
            if (value.startsWith("*.") || value.startsWith(".")) {
                // "*.pdf" and ".pdf" both become ".pdf" before the lookup. Extensions that map to
                // an empty type are dropped.
                String mime = FileExtensions.mimeTypeForExtension(value.replace("*", ""));
                if (!mime.isEmpty() && !mimes.contains(mime)) mimes.add(mime);
            } else if (!mimes.contains(value)) mimes.add(value);
        }
        return mimes.toArray(new String[0]);
    }

    private void openTreePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        try {
            startActivityForResult(intent, 3003);
        } catch (Exception error) {
            Toast.makeText(this, com.lanvozo.shared.filepicker.R.string.fp_error, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean needsPermission() {
        // Categories other than 1, 2 and 3 need no permissions, so this is false for them.
        String[] permissions = permissionsFor(currentCategory);
        return permissions.length > 0 && !MediaPermissions.hasAllPermissions(this, permissions);
    }

    private void showEmptyState(int category) {
        // A media category that came back empty because permission is missing gets the permission
        // prompt instead of an empty message.
        if ((category == 1 || category == 2 || category == 3) && needsPermission()) {
            showPermissionState();
            return;
        }
        if (category == 4 || category == 5) {
            // The message depends on whether any folder has been saved. The primary button adds a
            // folder, and the system button appears only when the request allows the system
            // picker.
            boolean hasFolders = !FolderScanner.savedFolders(this).isEmpty();
            stateView.show(
                    com.lanvozo.shared.filepicker.R.drawable.fp_ic_folder,
                    getString(hasFolders ? com.lanvozo.shared.filepicker.R.string.fp_empty : com.lanvozo.shared.filepicker.R.string.fp_empty_docs),
                    getString(com.lanvozo.shared.filepicker.R.string.fp_add_folder_hint),
                    getString(com.lanvozo.shared.filepicker.R.string.fp_add_folder),
                    request.showSystemPicker() ? getString(com.lanvozo.shared.filepicker.R.string.fp_system) : null,
                    new StateView.StateListener() {
                        @Override public void onPrimaryClick() { openTreePicker(); }
                        @Override public void onSecondaryClick() { pickFromSystem(); }
                    });
            return;
        }
        stateView.show(
                com.lanvozo.shared.filepicker.R.drawable.fp_ic_folder,
                getString(category == 0 ? com.lanvozo.shared.filepicker.R.string.fp_empty_recent : com.lanvozo.shared.filepicker.R.string.fp_empty),
                null,
                category == 0 && categories.contains(4) ? getString(com.lanvozo.shared.filepicker.R.string.fp_add_folder) : null,
                request.showSystemPicker() ? getString(com.lanvozo.shared.filepicker.R.string.fp_system) : null,
                new StateView.StateListener() {
                    @Override public void onPrimaryClick() { openTreePicker(); }
                    @Override public void onSecondaryClick() { pickFromSystem(); }
                });
    }

    private void showPermissionState() {
        final String[] permissions = permissionsFor(currentCategory);
        // Settings mode is used only when this category was already asked, none of its permissions
        // are granted, and no rationale is due for the first permission. In that case the primary
        // button opens app settings instead of asking again.
        boolean settings = permissions.length > 0 && requestedCategories.contains(currentCategory)
                && !MediaPermissions.anyGranted(this, permissions)
                && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
        // Set in both modes, so returning to the activity after either path reloads once access is
        // granted.
        awaitingSettings = true;
        stateView.show(
                com.lanvozo.shared.filepicker.R.drawable.fp_ic_file,
                getString(com.lanvozo.shared.filepicker.R.string.fp_permission_title),
                getString(com.lanvozo.shared.filepicker.R.string.fp_permission_desc),
                getString(settings ? com.lanvozo.shared.filepicker.R.string.fp_permission_settings : com.lanvozo.shared.filepicker.R.string.fp_permission_allow),
                request.showSystemPicker() ? getString(com.lanvozo.shared.filepicker.R.string.fp_system) : null,
                new StateView.StateListener() {
                    @Override public void onPrimaryClick() {
                        if (settings) {
                            openAppSettings();
                        } else {
                            requestPermissions(permissions);
                        }
                    }
                    @Override public void onSecondaryClick() { pickFromSystem(); }
                });
    }

    private void openAppSettings() {
        try {
            android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(android.net.Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only once, and only when the current category's permissions are now held.
        if (awaitingSettings && !needsPermission()) {
            awaitingSettings = false;
            loadCategory(currentCategory);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3002) {
            if (resultCode == Activity.RESULT_OK) {
                List<Uri> uris = extractUris(data);
                // A canceled or empty result from the system picker leaves this screen open.
                if (!uris.isEmpty()) finishWithResult(uris);
            }
            return;
        }
        if (requestCode == 3003 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri treeUri = data.getData();
            try {
                // Holding read access on the tree is attempted, and a failure still saves the
                // folder.
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception ignored) {
            }
            FolderScanner.saveFolder(this, treeUri);
            // Shows the new folder's files: category 4 when offered, otherwise 5.
            int target = categories.contains(4) ? 4 : 5;
            selectCategory(target);
        }
    }

    private List<Uri> extractUris(Intent data) {
        List<Uri> list = new ArrayList<>();
        if (data == null) return list;
        // Multi-select results arrive as ClipData and are preferred. Otherwise the single data URI
        // is used.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) list.add(uri);
            }
        } else if (data.getData() != null) {
            list.add(data.getData());
        }
        return list;
    }

    private boolean hasMediaPermission(int category) {
        // On API 34 and up, partial access to selected photos and videos counts for images and
        // video but not for audio. On API 33 and up, the per-type media permission is checked, and
        // older versions check READ_EXTERNAL_STORAGE.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && category != 3 &&
                MediaPermissions.hasPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            return true;
        }
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            String p = category == 3 ? Manifest.permission.READ_MEDIA_AUDIO
                    : category == 2 ? Manifest.permission.READ_MEDIA_VIDEO
                    : Manifest.permission.READ_MEDIA_IMAGES;
            return MediaPermissions.hasPermission(this, p);
        }
        return MediaPermissions.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private String[] permissionsFor(int category) {
        switch (category) {
            case 1:
                return MediaPermissions.buildPermissions(true, false, false);
            case 2:
                return MediaPermissions.buildPermissions(false, true, false);
            case 3:
                return MediaPermissions.buildPermissions(false, false, true);
            // Categories 0, 4 and 5 need no runtime permission.
            default:
                return new String[0];
        }
    }

    private void takePersistableUriPermission(Uri uri) {
        // Only content URIs are attempted, and a failure to persist access leaves the pick itself
        // unaffected.
        if (uri == null || !"content".equals(uri.getScheme())) return;
        try {
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
        }
    }

    private int dpToPx(int dp) {
        // Scales by screen density and rounds. For example, 2dp at density 2.625 is 5.25, which
        // rounds to 5px.
        return Math.round(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERM) {
            int target = pendingCategory >= 0 ? pendingCategory : currentCategory;
            pendingCategory = -1;
            // If the user switched category while the dialog was open, the now-current category is
            // reselected, which may ask for its own permissions. Otherwise the category that asked
            // is loaded.
            if (target != currentCategory) {
                selectCategory(currentCategory);
            } else {
                loadCategory(target);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button and reports a cancel.
        cancelPicking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a running load and drops queued ones. Results already posted are filtered by
        // DeliverResultsTask's isFinishing check.
        loaderExecutor.shutdownNow();
        if (thumbnailCache != null) {
            thumbnailCache.shutdown();
        }
    }

    /**
     * Pads every side of each grid cell equally, so adjacent cells are separated by twice the
     * spacing. For example, 2dp gives a 4dp gap.
     */
    private static final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;
        SpacingDecoration(int spacing) { this.spacing = spacing; }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
