/*
 * Runs the media picker screen. On creation it reads PickerOptions from the launching Intent,
 * applies a theme, and builds the grid, the bars, the state page, the album sheet and the preview
 * overlay. It then checks media permissions and asks PickerController to load albums. The
 * controller answers through the listener callbacks, and the activity redraws the grid, title,
 * state page and bottom bar from controller data plus its own fields currentAlbumId,
 * permissionState, loading and loadFailed. Items can also come from the camera or the system
 * document picker, whose results arrive in onActivityResult. The screen finishes only through
 * finishWithItems or cancelAndFinish; both set RESULT_OK and differ in the mp_canceled flag and
 * the mp_items list.
 */
package com.lanvozo.shared.mediapicker.internal;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.shared.mediapicker.R;
import com.lanvozo.shared.mediapicker.internal.ui.AlbumSheetView;
import com.lanvozo.shared.mediapicker.internal.ui.BottomBarView;
import com.lanvozo.shared.mediapicker.internal.ui.PreviewOverlay;
import com.lanvozo.shared.mediapicker.internal.ui.StateView;
import com.lanvozo.shared.mediapicker.internal.ui.TopBarView;
import mediapicker.PickedItem;
import mediapicker.PickerOptions;
import app.picker.ui.ThemeColors;
import app.picker.ui.MediaGridAdapter;
import app.thumbnails.ThumbnailLoader;
import app.picker.MediaItem;
import app.picker.MediaBucket;
import app.picker.AddResult;
import uiutil.ViewInsets;
import uiutil.AppExecutors;
import camera.CameraHelper;
import permission.PermissionHelper;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 选择器主界面：持有 {@link PickerController}、组装各视图，
 * 转发控制器、网格、预览、相册弹层和状态页的回调。
 *
 * 读入 Intent 中的 "mp_request" 选项；主题 1=MpPicker.Light，2=MpPicker.Dark，其它沿用当前主题。
 * 结果以 "mp_canceled" 和 "mp_items" 返回。
 *
 * 权限状态：0=待定，1=完整权限，2=部分权限（显示提示条），3=拒绝，4=永久拒绝。
 *
 * 相机：未声明 FileProvider 或设备不支持当前模式时不显示相机入口；
 *   mode=3 先弹出“照片 / 视频”菜单。
 */
public final class PickerActivity extends AppCompatActivity
        implements PickerController.PickerListener, MediaGridAdapter.OnMediaActionListener,
        PreviewOverlay.PreviewListener, AlbumSheetView.AlbumSelectListener,
        StateView.StateActionListener {

    /**
     * Four request codes. REQ_PERMISSIONS and REQ_CAMERA_PERMISSION are told apart in
     * onRequestPermissionsResult, and REQ_CAMERA and REQ_DOCS in onActivityResult.
     */
    private static final int REQ_PERMISSIONS = 1001;
    private static final int REQ_CAMERA = 1002;
    private static final int REQ_CAMERA_PERMISSION = 1003;
    private static final int REQ_DOCS   = 1004;

    private PickerOptions options;
    private ThemeColors theme;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private MediaGridAdapter adapter;
    private TopBarView topBar;
    private BottomBarView bottomBar;
    private StateView stateView;
    private AlbumSheetView albumSheet;
    private PreviewOverlay previewOverlay;

    private View banner;
    private TextView bannerText;
    private TextView bannerManage;

    private PickerController controller;
    private ThumbnailLoader thumbnails;
    private ExecutorService executor;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Also used as a key in scrollPositions, so the all-photos grid keeps its own scroll position.
     */
    private long currentAlbumId = -1L;        // -1 表示全部照片
    private int permissionState = 0;          // 0 = 待定 1 = 完整权限 2 = 部分权限 3 = 拒绝 4 = 永久拒绝
    /**
     * Only read in onRequestPermissionsResult, where a denial with no rationale counts as
     * permanent only if this flag is set.
     */
    private boolean permissionRequested;      // 用来区分 DENIED 与 PERMANENTLY_DENIED
    /**
     * Together with loadFailed and permissionState, this decides which page updateState shows.
     */
    private boolean loading;
    private boolean loadFailed;
    /**
     * Computed once in checkPermissionsAndLoad and set back to false for the rest of the activity
     * if preparing a capture throws.
     */
    private boolean cameraAvailable;
    /**
     * Limits the camera-unavailable toast to one per activity instance.
     */
    private boolean cameraUnavailableShown;
    /**
     * Makes the single-choice auto capture happen at most once, even when setPermissionState runs
     * again from onResume.
     */
    private boolean autoCaptureDone;
    /**
     * True when the preview was opened on the current selection, false when it was opened by a
     * long press; onSelectionChanged closes the preview only in the first case.
     */
    private boolean previewingSelection;
    /**
     * Holds the capture target between launchCamera and handleCameraResult, which clears it on
     * read.
     */
    private CameraHelper.PendingCapture pendingCapture;
    /**
     * Remembers photo or video so the capture can be retried with the same mode once the camera
     * permission is granted.
     */
    private boolean pendingVideo;

    private View captureMenu;                 // mode=3 的“照片 / 视频”底部菜单视图，为空表示不显示
    /**
     * Maps an album id to the first visible grid position saved when leaving that album.
     */
    private final Map<Long, Integer> scrollPositions = new HashMap<>();
    private ObjectAnimator pulseAnimator;
    /**
     * False only on the first updateBottomBar call, so the first setBarShown call receives false
     * and later calls receive true.
     */
    private boolean barAnimated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Options are read and the theme is set before super.onCreate, so the views created
        // afterwards pick up the chosen theme.
        options = readOptions(getIntent());
        applyTheme(options);
        super.onCreate(savedInstanceState);
        // Colors are derived from the options and the current configuration after the theme is in
        // place; every view setup below reads them.
        theme = ThemeColors.create(options, getResources().getConfiguration());

        setContentView(R.layout.mp_activity_picker);
        thumbnails = new ThumbnailLoader(this);
        thumbnails.trimDiskCache();
        // Created before setupViews and setupGrid, because both pass controller.getSelection() to
        // the preview overlay and the grid adapter.
        controller = new PickerController(this, options, this);
        executor = AppExecutors.createExecutor();

        // Order matters: setupGrid needs the recyclerView found in setupViews.
        // checkPermissionsAndLoad runs last because it can start a load whose callbacks use the
        // adapter and views.
        setupViews();
        setupGrid();
        setupWindow();

        checkPermissionsAndLoad();
    }

    private static PickerOptions readOptions(Intent intent) {
        // A missing Intent, or a missing mp_request extra, falls back to default options from the
        // builder.
        PickerOptions o = intent == null ? null : intent.getParcelableExtra("mp_request");
        return o != null ? o : PickerOptions.builder().build();
    }

    /**
     * Only theme modes 1 and 2 pick a picker theme. Any other value keeps the theme declared for
     * the activity.
     */
    private void applyTheme(PickerOptions o) {
        int themeRes = 0;
        if (o.getThemeMode() == 1) {
            themeRes = R.style.Theme_MpPicker_Light;
        } else if (o.getThemeMode() == 2) {
            themeRes = R.style.Theme_MpPicker_Dark;
        }
        if (themeRes != 0) {
            setTheme(themeRes);
        }
    }

    private void setupWindow() {
        // Content draws behind the system bars; setupViews then pads the content view by the
        // insets.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setBackgroundDrawable(new ColorDrawable(theme.surfaceColor));
        getWindow().setStatusBarColor(theme.toolbarColor);
        getWindow().setNavigationBarColor(theme.toolbarColor);
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        // Dark icons are used on a light theme, and light icons on a dark theme.
        controller.setAppearanceLightStatusBars(!theme.dark);
        controller.setAppearanceLightNavigationBars(!theme.dark);
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.mp_grid);
        topBar = findViewById(R.id.mp_top);
        bottomBar = findViewById(R.id.mp_bottom);
        stateView = findViewById(R.id.mp_state);
        banner = findViewById(R.id.mp_banner);
        bannerText = findViewById(R.id.mp_banner_text);
        bannerManage = findViewById(R.id.mp_banner_manage);

        View content = findViewById(R.id.mp_content);
        content.setBackgroundColor(theme.surfaceColor);
        // Only mp_content gets inset padding; overlays added to mp_root handle the bottom inset
        // themselves, as showCaptureMenu does.
        ViewInsets.applyInsetPadding(content);

        topBar.applyTheme(theme);
        topBar.setOnCloseClick(this::cancelAndFinish);
        topBar.setOnTitleClick(this::openAlbumSheet);

        bottomBar.applyStyle(theme);
        bottomBar.setOnPreviewClick(this::openPreview);
        bottomBar.setOnDoneClick(this::finishWithSelection);

        stateView.applyTheme(theme);

        bannerText.setText(R.string.mp_partial_banner);
        bannerText.setTextColor(theme.textSecondary);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(theme.dark ? 0xFF241F14 : 0xFFFFF4E0);
        banner.setBackground(bg);
        bannerManage.setText(R.string.mp_manage);
        bannerManage.setTextColor(theme.primaryColor);
        // The banner is visible only in the partial state (2), and its button asks for the media
        // permissions again.
        bannerManage.setOnClickListener(v -> requestPermissions());

        // 相册弹层加在 mp_root 上。
        albumSheet = new AlbumSheetView(this);
        ((ViewGroup) findViewById(R.id.mp_root))
                .addView(albumSheet, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 预览全屏浮层加在 mp_root 上。
        previewOverlay = new PreviewOverlay(this);
        ((ViewGroup) findViewById(R.id.mp_root))
                .addView(previewOverlay, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The overlay receives the controller's selection, the theme and the thumbnail loader, and
        // reports back to this activity as PreviewListener.
        previewOverlay.setData(controller.getSelection(), theme, thumbnails, this);
        // 单选不需选择按钮，多选将其显示
        previewOverlay.setSelectVisible(options.getMaxCount() > 1);

        // Title and bar are drawn once up front; after this, load and selection callbacks keep
        // them current.
        updateTitle();
        updateBottomBar();
    }

    private void setupGrid() {
        int columns = 3;
        // The width is split into three columns and then enlarged for thumbnail decoding. For
        // example, 1080 px gives an itemSize of 360 and a thumbSize of 540; Math.max keeps
        // itemSize at 1 or more.
        int itemSize = Math.max(1, getResources().getDisplayMetrics().widthPixels / columns);
        int thumbSize = Math.round(itemSize * 1.5f);
        adapter = new MediaGridAdapter(controller.getSelection(), thumbnails, theme, thumbSize, this);
        layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // 关闭条目动画。
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(false);
    }

    /* ---------------- 权限系统 ---------------- */

    private void checkPermissionsAndLoad() {
        // 相机可用：声明了 FileProvider，且设备支持当前模式的拍摄。
        cameraAvailable = isFileProviderDeclared() && CameraHelper.isCaptureSupported(this, isVideoMode());
        int state = PermissionHelper.checkState(this, options);
        permissionState = state;
        // Granted or partial access loads at once. Any other state, including the pending state 0,
        // triggers a request whose answer arrives in onRequestPermissionsResult.
        if (state == 1 || state == 2) {
            setPermissionState(state);
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // The flag is set before the request so that a later denial with no rationale is classed
        // as permanent (4).
        permissionRequested = true;
        try {
            ActivityCompat.requestPermissions(this,
                    PermissionHelper.requiredPermissions(options), REQ_PERMISSIONS);
        } catch (Exception e) {
            // If the request itself throws, the screen falls back to the denied page (3), whose
            // primary button retries.
            setPermissionState(3);
        }
    }

    private void setPermissionState(int state) {
        permissionState = state;
        banner.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        // Only states 1 and 2 load the grid and possibly auto-launch the camera; for 3 and 4,
        // updateState shows the matching state page instead.
        if (state == 1 || state == 2) {
            showGrid();
            maybeLaunchCapture();
        }
        updateState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera-permission answer is handled first and returns, so it never reaches the media
        // permission check below.
        if (requestCode == REQ_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 授权后重试拍摄，用上次选的照片或视频意图。
                launchCamera(pendingVideo);
            } else {
                showToast(getString(R.string.mp_camera_permission));
                // On denial the user sees both a toast and the dialog that leads to the app
                // settings.
                showCameraPermissionDialog();
            }
            return;
        }
        if (requestCode != REQ_PERMISSIONS) {
            return;
        }
        // The state is re-read through PermissionHelper instead of grantResults, so partial access
        // is recognised as state 2.
        int state = PermissionHelper.checkState(this, options);
        if (state == 1 || state == 2) {
            setPermissionState(state);
            return;
        }
        // 任一权限仍可弹出说明时为拒绝（3）；否则已请求过即视为永久拒绝（4）。
        int next = 3;
        if (permissionRequested) {
            next = 4;
            // For example, with two required permissions where one still shows a rationale, next
            // is 3; when neither does, next stays 4.
            for (String p : PermissionHelper.requiredPermissions(options)) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    next = 3;
                    break;
                }
            }
        }
        setPermissionState(next);
    }

    /* ---------------- 数据加载 ---------------- */

    private void showGrid() {
        // Repeats the permission check because the reload button also calls this method.
        if (permissionState != 1
                && permissionState != 2) return;
        // Clears the failure flag before loading, so the next updateState no longer shows the
        // error page.
        loadFailed = false;
        recyclerView.setVisibility(View.VISIBLE);
        // The outcome comes back through onLoadStarted, onAlbumsLoaded or onLoadFailed.
        controller.loadAlbums();
    }

    private void maybeLaunchCapture() {
        // Auto capture applies only to single-choice pickers, and only once.
        if (!options.isSingleChoice() || autoCaptureDone) return;
        if (permissionState != 1
                && permissionState != 2) return;
        // The flag is set before launching, so a later setPermissionState from onResume does not
        // open the camera again.
        autoCaptureDone = true;
        startCapture();
    }

    @Override
    public void onLoadStarted() {
        loading = true;
        adapter.setLoading(true);
        stateView.hide();
        // A soft alpha pulse on the grid stands in for a full-screen loading page while albums
        // load.
        startPulse();
        updateBottomBar();
    }

    @Override
    public void onAlbumsLoaded(List<MediaBucket> albums, boolean hasItems) {
        loading = false;
        // Passing true fades the grid in from 0.4 alpha instead of snapping it to full.
        stopPulse(true);
        adapter.setLoading(false);
        // 若当前相册已不存在则切回全部照片。
        if (currentAlbumId != -1L) {
            // If the album being shown is not in the new list, the grid falls back to all photos
            // (-1) before the title and items are rebuilt.
            boolean exists = false;
            for (MediaBucket a : albums) {
                if (a.getId() == currentAlbumId) {
                    exists = true;
                    break;
                }
            }
            if (!exists) currentAlbumId = -1L;
        }
        updateTitle();
        // The camera cell flag is set before the items are handed over, and updateState runs after
        // them so its empty check sees the new count.
        adapter.setCameraEnabled(shouldShowCameraItem());
        adapter.setItems(controller.getItemsInBucket(currentAlbumId));
        adapter.refresh();
        updateState();
        updateBottomBar();
    }

    @Override
    public void onSelectionChanged() {
        // Redraws the selection marks on the grid, then the done and preview state of the bottom
        // bar.
        adapter.refresh();
        updateBottomBar();
        if (previewOverlay.isShowing()) {
            previewOverlay.refreshControls();
            // Only a preview of the selection closes when the selection becomes empty; a preview
            // opened by long press stays open.
            if (previewingSelection && controller.getSelection().size() == 0) {
                previewOverlay.hide();
            }
        }
    }

    @Override
    public void onDone() {
        // The controller's done signal takes the same path as the done button.
        finishWithSelection();
    }

    @Override
    public void onLoadFailed() {
        loading = false;
        // Passing false resets the grid alpha to 1 without a fade.
        stopPulse(false);
        adapter.setLoading(false);
        // With loadFailed set, updateState shows the reload page (4) unless a denied state (3 or
        // 4) takes precedence.
        loadFailed = true;
        updateState();
    }

    private void updateState() {
        // Priority order: denied, permanently denied, load failure, loading, empty album, content.
        // Permission states 3 and 4 map to pages 2 and 3.
        if (permissionState == 3) {
            stateView.showState(2, options.isCameraAllowed(), options.isPreviewAllowed(), this);
        } else if (permissionState == 4) {
            stateView.showState(3, options.isCameraAllowed(), options.isPreviewAllowed(), this);
        } else if (loadFailed) {
            stateView.showState(4, options.isCameraAllowed(), options.isPreviewAllowed(), this);
        } else if (loading) {
            // 加载中使用柔和脉冲提示，不显示全屏加载图。
            stateView.hide();
        } else if (adapter.getMediaCount() == 0) {
            // The empty page receives shouldShowCameraItem() where the other pages receive
            // options.isCameraAllowed(), so capture from an empty album follows the same rules as
            // the camera cell.
            stateView.showState(1, shouldShowCameraItem(), options.isPreviewAllowed(), this);
        } else {
            stateView.hide();
        }
        // Re-evaluated after every state change, because the bottom bar hides whenever the state
        // page is visible.
        updateBottomBar();
    }

    /** 状态页主按钮：1=空列表拍摄，2=请求权限，3=去设置，4=重新加载。 */
    @Override
    public void onPrimaryClick() {
        // Dispatches on the page number the state view reports, which matches the showState calls
        // in updateState.
        int state = stateView.getState();
        if (state == 1) {
            onCameraClick();
        } else if (state == 2) {
            requestPermissions();
        } else if (state == 3) {
            openAppSettings();
        } else if (state == 4) {
            // Reload goes through showGrid, which clears loadFailed and starts a new load.
            showGrid();
        }
    }

    /** 状态页次按钮：改用系统文件选择器。 */
    @Override
    public void onSecondaryClick() {
        openDocumentPicker();
    }

    /* ---------------- 相册相关 ---------------- */

    private void updateTitle() {
        // Starts from the all-photos string and keeps it when the matching album is a header. An
        // album with an empty name shows the unnamed-album string. The loop stops at the first
        // album whose id matches.
        String title = getString(R.string.mp_all_photos);
        for (MediaBucket a : controller.getAlbums()) {
            if (a.getId() == currentAlbumId) {
                if (!a.isHeader()) {
                    title = a.getName().isEmpty() ? getString(R.string.mp_unnamed_album) : a.getName();
                }
                break;
            }
        }
        topBar.setTitle(title);
        // The dropdown arrow appears only when there are items and more than one album entry;
        // openAlbumSheet applies the same condition.
        topBar.setArrowVisible(controller.hasItems() && controller.getAlbums().size() > 1);
    }

    private void openAlbumSheet() {
        if (!controller.hasItems() || controller.getAlbums().size() <= 1) return;
        albumSheet.setData(controller.getAlbums(), currentAlbumId, theme, thumbnails, this);
        albumSheet.show();
    }

    @Override
    public void onAlbumSelected(MediaBucket album) {
        // A null album, or the album already shown, is ignored, so the saved scroll position is
        // not overwritten.
        if (album == null || album.getId() == currentAlbumId) return;
        // 切相册前记住当前滚动位置，返回后位置不发生变化。
        scrollPositions.put(currentAlbumId, layoutManager.findFirstVisibleItemPosition());
        currentAlbumId = album.getId();
        updateTitle();
        // Recomputed because the camera cell appears only on the all-photos album.
        adapter.setCameraEnabled(shouldShowCameraItem());
        adapter.setItems(controller.getItemsInBucket(currentAlbumId));
        adapter.refresh();
        // 恢复该相册此前位置，默认留在顶部。
        Integer saved = scrollPositions.get(currentAlbumId);
        // A missing entry, or a saved -1 from an empty grid, scrolls to the top.
        recyclerView.scrollToPosition(saved != null && saved >= 0 ? saved : 0);
        updateState();
    }

    /* ---------------- 拍摄 ---------------- */

    private boolean shouldShowCameraItem() {
        boolean onAllAlbum = currentAlbumId == -1L;
        // All four conditions must hold: the caller allows the camera, capture is available, the
        // grid is on all photos, and media access is full or partial.
        return options.isCameraAllowed() && cameraAvailable && onAllAlbum
                && (permissionState == 1
                || permissionState == 2);
    }

    @Override
    public void onCameraClick() {
        if (options.getMode() == PickerOptions.MODE_IMAGE) {
            launchCamera(false);
        } else if (options.getMode() == PickerOptions.MODE_VIDEO) {
            launchCamera(true);
        } else {
            showCaptureMenu();   // mode=3 需选“照片 / 视频”
        }
    }

    @Override
    public void onItemLongClick(MediaItem item, int position) {
        // 范围：当前相册的全部可见照片。
        List<MediaItem> items = controller.getItemsInBucket(currentAlbumId);
        int start = items.indexOf(item);
        if (start < 0) return;
        hapticTick();
        // Marks this as a preview that stays open even if the selection becomes empty.
        previewingSelection = false;
        previewOverlay.show(items, start);
    }

    @Override
    public void onItemClick(MediaItem item, int position) {
        if (item == null) return;
        // Single choice replaces the whole selection. If the new item is rejected, its reason is
        // shown and the selection stays empty; otherwise the picker finishes at once.
        if (options.getMaxCount() == 1) {
            // 单选直接完成。
            controller.getSelection().clear();
            AddResult result = controller.getSelection().add(item);
            if (result != AddResult.ADDED) {
                onItemRejected(result, item);
                return;
            }
            performHaptic(false);
            adapter.refresh();
            finishWithSelection();
            return;
        }
        // Multi-choice toggles the item, and only an addition gets the click haptic.
        AddResult result = controller.toggleItem(item);
        if (result == AddResult.ADDED) {
            performHaptic(false);
        }
    }

    @Override
    public void onItemRejected(AddResult result, MediaItem item) {
        // Each limit reason shows its own message. Any other result, including ones not listed
        // here, shows the total-count message with maxCount.
        switch (result) {
            case LIMIT_VIDEO:
                showToast(getString(R.string.mp_limit_video, options.getMaxVideoCount()));
                break;
            case TOO_LARGE:
                showToast(getString(R.string.mp_too_large,
                        item != null ? item.getDisplayName() : "", options.getMaxSizeMb()));
                break;
            case TOO_LONG:
                showToast(getString(R.string.mp_too_long,
                        item != null ? item.getDisplayName() : "", options.getMaxDurationSec()));
                break;
            default:
                showToast(getString(R.string.mp_limit_total, options.getMaxCount()));
                break;
        }
        // Every rejection ends with the reject haptic, after the toast.
        performHaptic(true);
    }

    private void startCapture() {
        // Mixed mode needs a choice first. The menu is posted to the main handler rather than
        // shown inline; onDestroy drops it if it is still queued.
        if (options.getMode() == PickerOptions.MODE_MIXED) {
            // mode=3 先弹出“照片 / 视频”菜单。
            handler.post(this::showCaptureMenu);
            return;
        }
        launchCamera(options.getMode() == PickerOptions.MODE_VIDEO);
    }

    /** mode=3 时的拍摄方式底部菜单，从底部向上弹出。 */
    private void showCaptureMenu() {
        // Only one capture menu exists at a time; a second call while it is open does nothing.
        if (captureMenu != null) return;
        FrameLayout container = new FrameLayout(this);
        View scrim = new View(this);
        scrim.setBackgroundColor(0x66000000);
        container.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Tapping outside the sheet closes the menu without capturing.
        scrim.setOnClickListener(v -> dismissCaptureMenu());

        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(theme.toolbarColor);
        float r = 16 * getResources().getDisplayMetrics().density;
        // GradientDrawable takes x and y radii for top-left, top-right, bottom-right and
        // bottom-left in that order, so only the top corners are rounded. For example, 16 at
        // density 2 gives 32 px.
        bg.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        sheet.setBackground(bg);
        sheet.setPadding(0, dp(8), 0, dp(8));

        TextView photo = createMenuItem(getString(R.string.mp_photo));
        photo.setOnClickListener(v -> {
            dismissCaptureMenu();
            launchCamera(false);
        });
        sheet.addView(photo);

        TextView video = createMenuItem(getString(R.string.mp_video));
        video.setOnClickListener(v -> {
            dismissCaptureMenu();
            launchCamera(true);
        });
        sheet.addView(video);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        // The sheet sits above the bottom system inset, because mp_root itself is not padded.
        lp.bottomMargin = ViewInsets.getBottomInset(findViewById(R.id.mp_root));
        container.addView(sheet, lp);

        ((ViewGroup) findViewById(R.id.mp_root))
                .addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Stored so that the guard above, the back button and dismissCaptureMenu can find the
        // menu.
        captureMenu = container;
        // The sheet starts one screen height below its place and slides up over 220 ms.
        sheet.setTranslationY(getResources().getDisplayMetrics().heightPixels);
        sheet.animate().translationY(0).setDuration(220).start();
    }

    private void dismissCaptureMenu() {
        View menu = captureMenu;
        if (menu == null) return;
        // The field is cleared before removal, so a repeated dismiss or a new showCaptureMenu sees
        // no menu.
        captureMenu = null;
        if (menu.getParent() instanceof ViewGroup) {
            ((ViewGroup) menu.getParent()).removeView(menu);
        }
    }

    private TextView createMenuItem(String label) {
        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(theme.textPrimary);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        tv.setBackgroundColor(Color.TRANSPARENT);
        return tv;
    }

    private void launchCamera(boolean useVideo) {
        // The camera cell and menus can still call this after capture became unavailable; the
        // toast is shown once.
        if (!cameraAvailable) {
            showCameraUnavailable();
            return;
        }
        // When the camera permission is required but missing, the mode is saved and the request is
        // made; onRequestPermissionsResult resumes with the saved mode.
        if (CameraHelper.needsCameraPermission(this)
                && !PermissionHelper.isGranted(this, Manifest.permission.CAMERA)) {
            pendingVideo = useVideo;
            try {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
            } catch (Exception e) {
                showCameraUnavailable();
            }
            return;
        }
        try {
            // The prepared target is kept in a field, because handleCameraResult needs its file
            // and Uri after the camera returns.
            pendingCapture = CameraHelper.prepareCapture(this, useVideo);
            Intent intent = CameraHelper.buildCaptureIntent(pendingCapture);
            startActivityForResult(intent, REQ_CAMERA);
        } catch (Exception e) {
            // Any failure turns the camera off for the rest of this activity and removes the
            // grid's camera cell.
            cameraAvailable = false;
            adapter.setCameraEnabled(false);
            showCameraUnavailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both activity results are routed by request code; other codes are ignored.
        if (requestCode == REQ_CAMERA) {
            handleCameraResult(data);
        } else if (requestCode == REQ_DOCS) {
            handlePickedUris(data);
        }
    }

    private void handleCameraResult(Intent data) {
        CameraHelper.PendingCapture pending = pendingCapture;
        // Read and cleared together, so a result with no pending capture is ignored and a capture
        // is never used twice.
        pendingCapture = null;
        if (pending == null) return;
        // 优先使用预先创建的输出文件，否则取相机返回的 Uri。
        Uri uri = null;
        // The prepared output file wins only if it exists and is non-empty; otherwise the Uri
        // returned in the result Intent is used.
        if (pending.file != null && pending.file.exists() && pending.file.length() > 0) {
            uri = pending.uri;
        } else if (data != null && data.getData() != null) {
            uri = data.getData();
        }
        // With no usable Uri nothing is added and the picker stays open; the result code is not
        // consulted.
        if (uri == null) return;
        // Size and name come only from the prepared file. When the file is absent, or present but
        // empty, size is 0 and the size check below cannot reject it; a missing file also gives an
        // empty name.
        long size = pending.file == null ? 0 : pending.file.length();
        long duration = pending.video ? getVideoDurationMs(uri) : 0;
        String name = pending.file == null ? "" : pending.file.getName();
        MediaItem item = MediaItem.fromCapture(uri, pending.video, name, size, duration);
        // A limit of 0 or less turns the check off; a rejected capture is reported and not added.
        if (options.getMaxSizeBytes() > 0 && size > options.getMaxSizeBytes()) {
            onItemRejected(AddResult.TOO_LARGE, item);
            return;
        }
        if (options.getMaxDurationMillis() > 0 && duration > options.getMaxDurationMillis()) {
            onItemRejected(AddResult.TOO_LONG, item);
            return;
        }
        // If the controller declines the item, the flow stops with no haptic and no grid refresh.
        if (!controller.addItem(item)) return;
        performHaptic(false);

        // Single choice returns the capture immediately.
        if (options.getMaxCount() == 1) {
            finishWithSelection();
            return;
        }
        // 新拍摄项在全部照片中：切回全部照片后刷新并回到顶部。
        if (currentAlbumId != -1L) {
            currentAlbumId = -1L;
            updateTitle();
        }
        // The camera cell flag is recomputed because the album may have just changed to all
        // photos.
        adapter.setCameraEnabled(shouldShowCameraItem());
        adapter.setItems(controller.getItemsInBucket(currentAlbumId));
        adapter.refresh();
        recyclerView.scrollToPosition(0);
        updateState();
    }

    private void openDocumentPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (options.getMode() == PickerOptions.MODE_IMAGE) {
                intent.setType("image/*");
            } else if (options.getMode() == PickerOptions.MODE_VIDEO) {
                intent.setType("video/*");
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            }
            // Multiple selection is allowed only when more than one item may be picked.
            if (options.getMaxCount() > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            // Read and persistable grants are requested so that toPersistentUri can take a lasting
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            startActivityForResult(intent, REQ_DOCS);
        } catch (Exception e) {
            // If no activity can handle the request, only a generic error toast is shown.
            showToast(getString(R.string.mp_error));
        }
    }

    private void handlePickedUris(Intent data) {
        List<Uri> picked = extractUris(data);
        // A cancelled picker gives no URIs; an executor already shut down by onDestroy also ends
        // here with no effect.
        if (picked.isEmpty() || executor == null || executor.isShutdown()) return;
        // Granting, copying and querying run off the main thread, since the copy reads the whole
        // file.
        executor.execute(() -> {
            List<PickedItem> items = new ArrayList<>();
            for (Uri raw : picked) {
                // Stops once maxCount items are collected. For example, with maxCount 3 and five
                // URIs, the fourth and fifth are never processed.
                if (items.size() >= options.getMaxCount()) break;
                Uri uri = toPersistentUri(raw);   // 取得持久授权，或拷贝到缓存。
                if (uri == null) continue;
                items.add(controller.queryInfo(uri));
            }
            AppExecutors.runOnMainThread(() -> {
                // Back on the main thread, the result is dropped if the activity is already
                // finishing. An empty list ends as a cancel in finishWithItems.
                if (!isFinishing()) finishWithItems(items);
            });
        });
    }

    /**
     * 用 takePersistableUriPermission 拿到长期读权限。
     * 拿不到持久授权时回退成拷贝进自己的缓存。
     */
    private Uri toPersistentUri(Uri uri) {
        try {
            // A successful persistable grant returns the Uri unchanged, with no copy.
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri;
        } catch (Exception ignored) {
        }
        // 拷贝到应用缓存，用 FileProvider 提供 Uri。
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dir = new File(getCacheDir(), "camera");
            // Copies go into cache/camera, or into the cache root if that folder cannot be
            // created.
            if (!dir.exists() && !dir.mkdirs()) dir = getCacheDir();
            // For example, a JPEG source becomes mp_sys_<current millis>.jpg.
            File dest = new File(dir, "mp_sys_" + System.currentTimeMillis() + guessExtension(uri));
            in = getContentResolver().openInputStream(uri);
            // A null stream returns the original Uri, which is reported as it is.
            if (in == null) return uri;
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int count;
            // Copies in 8 KB chunks until read returns no more bytes.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            out.flush();
            // Uses the same <package>.fileprovider authority that isFileProviderDeclared checks.
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", dest);
        } catch (Exception e) {
            // Any failure during the copy returns the original Uri, so the item is still reported;
            // finally closes both streams either way.
            return uri;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private String guessExtension(Uri uri) {
        String type = null;
        try {
            type = getContentResolver().getType(uri);
        } catch (Exception ignored) {
        }
        // Maps the MIME type to a file extension. For example, video/webm gives .mp4, image/png
        // gives .jpg, image/gif gives .gif, and anything unknown or unreadable gives .bin.
        if (type == null) return ".bin";
        if (type.startsWith("video/")) return ".mp4";
        if ("image/gif".equals(type)) return ".gif";
        return type.startsWith("image/") ? ".jpg" : ".bin";
    }

    private List<Uri> extractUris(Intent data) {
        List<Uri> result = new ArrayList<>();
        if (data == null) return result;
        // Multiple picks arrive as ClipData, and a single pick as getData; when ClipData is
        // present, getData is not read, and null item URIs are skipped.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) result.add(uri);
            }
        } else if (data.getData() != null) {
            result.add(data.getData());
        }
        return result;
    }

    private long getVideoDurationMs(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, uri);
            // The duration metadata is a string of milliseconds. A missing value, or any failure,
            // gives 0, which the duration limit never rejects; the retriever is released in every
            // case.
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
    }

    /* ---------------- 完成 / 取消 ---------------- */

    private void finishWithSelection() {
        List<PickedItem> picked = controller.getSelectedInfos();
        // Finishing with an empty selection counts as a cancel.
        if (picked.isEmpty()) {
            cancelAndFinish();
            return;
        }
        finishWithItems(picked);
    }

    private void finishWithItems(List<PickedItem> picked) {
        if (picked == null || picked.isEmpty()) {
            cancelAndFinish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("mp_canceled", false);
        // The list is copied into an ArrayList, which putParcelableArrayListExtra requires.
        data.putParcelableArrayListExtra("mp_items", new ArrayList<>(picked));
        setResult(RESULT_OK, data);
        finish();
    }

    private void cancelAndFinish() {
        Intent data = new Intent();
        data.putExtra("mp_canceled", true);
        // A cancel is also RESULT_OK; callers must read mp_canceled to tell it apart from a pick.
        setResult(RESULT_OK, data);
        finish();
    }

    /* ---------------- 预览 ---------------- */

    private void openPreview() {
        List<MediaItem> selected = controller.getSelection().getItems();
        // With nothing selected the preview button does nothing; otherwise the preview opens on
        // the selection at its first item, in the mode onSelectionChanged closes when the
        // selection empties.
        if (selected.isEmpty()) return;
        previewingSelection = true;
        previewOverlay.show(selected, 0);
    }

    // --- PreviewListener ---
    @Override
    public void onClose() {
        previewOverlay.hide();
    }

    @Override
    public void onSelect() {
        // Toggles whichever item the overlay is showing; a null current item is ignored, and only
        // an addition gets the haptic.
        MediaItem item = previewOverlay.currentItem();
        if (item == null) return;
        AddResult result = controller.toggleItem(item);
        if (result == AddResult.ADDED) {
            performHaptic(false);
        }
    }

    /* ---------------- Activity 生命期 ---------------- */

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: capture menu, then preview, then album sheet. With
        // none open it cancels the picker, so super is never called.
        if (captureMenu != null) {
            dismissCaptureMenu();
        } else if (previewOverlay.isShowing()) {
            previewOverlay.hide();
        } else if (albumSheet.isShowing()) {
            albumSheet.hide();
        } else {
            cancelAndFinish();
        }
    }

    @Override
    protected void onDestroy() {
        // Queued posts such as a pending showCaptureMenu are dropped first. shutdownNow then stops
        // background document work, whose main-thread callback also checks isFinishing.
        handler.removeCallbacksAndMessages(null);
        stopPulse(false);
        if (previewOverlay != null) previewOverlay.hide();
        if (controller != null) controller.release();
        if (executor != null) executor.shutdownNow();
        if (thumbnails != null) thumbnails.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从系统设置返回后刷新权限状态；用户授权就自动加载。
        int state = PermissionHelper.checkState(this, options);
        if (state == 1 || state == 2) {
            if (state != permissionState) setPermissionState(state);
        }
    }

    /* ---------------- 加载脉冲动画 ---------------- */

    private void startPulse() {
        stopPulse(false);
        recyclerView.setAlpha(1f);
        // The grid alpha swings between 0.55 and 1 in 800 ms steps, reversing each time and never
        // ending, until stopPulse cancels it.
        pulseAnimator = ObjectAnimator.ofFloat(recyclerView, View.ALPHA, 0.55f, 1f);
        pulseAnimator.setDuration(800);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.start();
    }

    private void stopPulse(boolean revealed) {
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        // Also cancels any fade left by an earlier stopPulse(true) before the alpha is set again.
        recyclerView.animate().cancel();
        if (revealed) {
            // Fades in from 0.4 to 1 over 160 ms after a successful load.
            recyclerView.setAlpha(0.4f);
            recyclerView.animate().alpha(1f).setDuration(160).start();
        } else {
            recyclerView.setAlpha(1f);
        }
    }

    /* ---------------- 底栏 ---------------- */

    private void updateBottomBar() {
        boolean single = options.getMaxCount() == 1;
        int count = controller.getSelection().size();
        bottomBar.setDoneCount(count);
        // With a count of 0, done and preview are both disabled.
        bottomBar.setDoneEnabled(count > 0);
        bottomBar.setPreviewEnabled(count > 0);
        // 单选不显示底栏；状态页显示时也隐藏底栏。
        boolean shown = !single && stateView.getVisibility() != View.VISIBLE;
        bottomBar.setBarShown(shown, barAnimated);
        barAnimated = true;
    }

    /* ---------------- 工具 ---------------- */

    /** 触感反馈：被拒绝时用 REJECT（旧系统用长按反馈），否则用按键反馈；系统不支持时空操作。 */
    private void performHaptic(boolean reject) {
        try {
            int type;
            if (reject) {
                // REJECT exists from API level R; older releases fall back to LONG_PRESS. Any
                // exception from the call is ignored.
                type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? HapticFeedbackConstants.REJECT : HapticFeedbackConstants.LONG_PRESS;
            } else {
                type = HapticFeedbackConstants.VIRTUAL_KEY;
            }
            getWindow().getDecorView().performHapticFeedback(type);
        } catch (Exception ignored) {
        }
    }

    /** 长按打开预览时的触感反馈。 */
    private void hapticTick() {
        try {
            getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        } catch (Exception ignored) {
        }
    }

    private boolean isVideoMode() {
        return options.getMode() == PickerOptions.MODE_VIDEO;
    }

    private void showToast(String msg) {
        // Null or empty text, or a finishing activity, shows nothing.
        if (msg == null || msg.isEmpty() || isFinishing()) return;
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showCameraUnavailable() {
        // Shown once per activity instance, however many times capture fails.
        if (cameraUnavailableShown) return;
        cameraUnavailableShown = true;
        showToast(getString(R.string.mp_camera_unavailable));
    }

    /** 相机权限被拒后，提示前往系统设置。 */
    private void showCameraPermissionDialog() {
        // The primary button opens the app's settings page; cancel only closes the dialog.
        showDialog(getString(R.string.mp_camera_permission),
                getString(R.string.mp_permission_settings), getString(R.string.mp_cancel),
                () -> openAppSettings());
    }

    /** 简单确认弹窗：一段文案、主按钮和取消按钮，按主题着色。 */
    private void showDialog(String message, String primary, String secondary, Runnable onPrimary) {
        // The dialog is built from plain views added to mp_root, and each button removes the whole
        // container before running its action.
        FrameLayout container = new FrameLayout(this);
        View scrim = new View(this);
        scrim.setBackgroundColor(0x99000000);
        container.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(theme.toolbarColor);
        bg.setCornerRadius(dp(16));
        card.setBackground(bg);
        card.setPadding(dp(20), dp(20), dp(20), dp(12));

        TextView msg = new TextView(this);
        msg.setText(message);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        msg.setTextColor(theme.textPrimary);
        msg.setGravity(Gravity.CENTER);
        card.addView(msg);

        TextView ok = new TextView(this);
        ok.setText(primary);
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ok.setTextColor(theme.primaryColor);
        ok.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        ok.setLayoutParams(lp);
        ok.setOnClickListener(v -> {
            removeFromParent(container);
            if (onPrimary != null) onPrimary.run();
        });
        card.addView(ok);

        TextView cancel = new TextView(this);
        cancel.setText(secondary);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextColor(theme.textSecondary);
        cancel.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancel.setLayoutParams(cl);
        cancel.setOnClickListener(v -> removeFromParent(container));
        card.addView(cancel);

        FrameLayout.LayoutParams cardLp = new FrameLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels - dp(72), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardLp.gravity = Gravity.CENTER;
        container.addView(card, cardLp);
        ((ViewGroup) findViewById(R.id.mp_root))
                .addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removeFromParent(View v) {
        ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
        if (parent != null) parent.removeView(v);
    }

    private int dp(int v) {
        // Rounds to whole pixels; for example, dp(16) at density 2.75 gives 44.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    private boolean isFileProviderDeclared() {
        try {
            // Looks up the <package>.fileprovider authority; camera capture depends on it, and
            // toPersistentUri builds its Uris with it. Any exception counts as not declared.
            return getPackageManager().resolveContentProvider(
                    getPackageName() + ".fileprovider", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private void openAppSettings() {
        try {
            // Opens this app's details page in system settings; a failure to start it is ignored.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private static void closeQuietly(Closeable c) {
        // Null is skipped, and close errors are ignored, so both streams in toPersistentUri can be
        // closed one after the other.
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
