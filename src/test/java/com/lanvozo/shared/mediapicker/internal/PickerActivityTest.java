/*
 * Robolectric tests for PickerActivity, opened with PickerIntents.createIntent and read back
 * through PickerIntents.resultFrom and the "mp_items" extra. FakeMediaStore serves authority
 * "media" from one in-memory SQLite table of five rows. setUp creates that store and resets
 * FileProvider's static cache; tearDown destroys the activity controller that open set and closes
 * the database, so every test must call open. The tests drive the grid, the album sheet, the
 * preview pager, camera capture and the permission states through clicks, hand-built touch events
 * and main-looper idling. describe flattens a PickedItem through its parcel so all of its fields
 * can be compared as one string.
 */
package com.lanvozo.shared.mediapicker.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.shared.mediapicker.R;
import com.lanvozo.shared.mediapicker.internal.ui.AlbumSheetView;
import com.lanvozo.shared.mediapicker.internal.ui.StateView;
import com.lanvozo.shared.mediapicker.internal.ui.VideoPageView;
import com.lanvozo.shared.mediapicker.internal.ui.ZoomImageView;
import com.lanvozo.stubs.StubSite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.picker.ui.MediaGridAdapter;
import mediapicker.PickedItem;
import mediapicker.PickerIntents;
import mediapicker.PickerOptions;
import mediapicker.PickerResult;
import permission.PermissionHelper;

/** The picker over a stand-in media store, opened and read back through PickerIntents. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {
    /**
     * Item URIs are formed by appending a row id; FakeMediaStore treats a numeric last segment as
     * that id.
     */
    private static final String IMAGES = "content://media/external/images/media/";
    private static final String VIDEOS = "content://media/external/video/media/";

    /** MediaStore's side: one table of files, queried by collection or by item id. */
    public static final class FakeMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which lives until shutdown closes it.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, date_added INTEGER, mime_type TEXT, _size INTEGER,"
                    + " width INTEGER, height INTEGER, media_type INTEGER, duration INTEGER)");
            // Ids 1–3 are images (media_type 1) and 4–5 are videos (media_type 3), in buckets 30
            // Screenshots, 10 Camera and 20 Movies, so Camera and Movies hold two items each;
            // clip.mp4 lasts 65000 ms.
            db.execSQL("INSERT INTO files VALUES (1, 'a.png', 30, 'Screenshots', 100, 'image/png', 1000, 10, 10, 1, NULL),"
                    + " (2, 'b.jpg', 10, 'Camera', 200, 'image/jpeg', 2000, 1200, 900, 1, NULL),"
                    + " (3, 'cat.gif', 10, 'Camera', 300, 'image/gif', 3000, 100, 100, 1, NULL),"
                    + " (4, 'clip.mp4', 20, 'Movies', 400, 'video/mp4', 5000, 640, 480, 3, 65000),"
                    + " (5, 'clip2.mp4', 20, 'Movies', 350, 'video/mp4', 6000, 640, 480, 3, 1000)");
            return true;
        }

        @Override
        public void shutdown() {
            db.close();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A numeric last segment replaces the caller's selection and args with an id lookup,
            // so ".../video/media/4" returns clip.mp4; collection URIs keep the caller's selection
            // and sort, and the collection path itself filters nothing, so images and videos share
            // one table.
            String id = uri.getLastPathSegment();
            if (id.matches("\\d+")) {
                selection = "_id = ?";
                args = new String[]{id};
            }
            return db.query("files", projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            // For an item URI this returns that row's mime_type, and null when no row matches;
            // try-with-resources closes the cursor.
            try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes throw, so any write attempt by the picker fails the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ContentProvider store;
    /**
     * Set by open and destroyed in tearDown.
     */
    private ActivityController<PickerActivity> controller;
    private PickerActivity activity;

    @Before
    public void setUp() {
        // FileProvider caches its roots statically; each test has new folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // Creates the provider and registers it under authority "media"; the instance is kept so
        // tearDown can close its database.
        store = Robolectric.buildContentProvider(FakeMediaStore.class).create("media").get();
    }

    @After
    public void tearDown() {
        // onDestroy stops the picker's executors.
        controller.destroy();
        store.shutdown();
    }

    @Test
    public void picksAcrossAlbumsWithPreviewAndReturnsTheItems() throws Exception {
        // Mixed mode needs both image and video access to list all five rows.
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        open(PickerOptions.builder().setMode(PickerOptions.MODE_MIXED).build());
        RecyclerView grid = activity.findViewById(R.id.mp_grid);
        StubSite.waitUntil(() -> grid(grid).getMediaCount() == 5);
        // No camera on this device: no camera tile.
        assertEquals(5, grid.getAdapter().getItemCount());

        // The Camera row is expected to show a count of 2, for b.jpg and cat.gif.
        chooseAlbum("Camera", "2");
        assertEquals(2, grid(grid).getMediaCount());
        // cat.gif is in cell 0, ahead of b.jpg, which matches newest date_added first (300 before
        // 200), and it carries the GIF marker.
        assertEquals(View.VISIBLE, cell(grid, 0).findViewById(R.id.mp_gif).getVisibility());

        // A long press previews the album from b.jpg; select it there, then close.
        cell(grid, 1).performLongClick();
        idle();
        // The preview opens at b.jpg's place in the album, the second of two, so the counter reads
        // "2 / 2".
        assertEquals("2 / 2", textAt(activity, R.id.mp_pv_counter));
        RecyclerView pager = activity.findViewById(R.id.mp_pager);
        assertTrue(pager.getChildAt(0) instanceof ZoomImageView);
        activity.findViewById(R.id.mp_pv_select).performClick();
        assertEquals("Selected (1)", textAt(activity, R.id.mp_pv_select));
        activity.findViewById(R.id.mp_pv_close).performClick();
        idle();
        // After the preview closes, the grid cell shows the selection's order number.
        assertEquals("1", textAt(cell(grid, 1), R.id.mp_badge));

        chooseAlbum("Movies", "2");
        // 65000 ms is 65 s, formatted as minutes and seconds "01:05"; clip.mp4 (date 400) comes
        // before clip2.mp4 (350).
        assertEquals("01:05", textAt(cell(grid, 0), R.id.mp_duration));
        cell(grid, 0).performClick();
        idle();
        assertEquals("2", textAt(cell(grid, 0), R.id.mp_badge));
        // The default options allow one video in mixed mode.
        cell(grid, 1).performClick();
        // clip.mp4 already uses the one video slot, so clip2.mp4 is refused with this toast.
        assertEquals("You can select up to 1 videos", ShadowToast.getTextOfLatestToast());

        // The bottom bar previews the selection; its second page plays the video.
        text(activity.findViewById(R.id.mp_bottom), "Preview").performClick();
        // The selection preview holds b.jpg then clip.mp4, so page 1 is the video.
        pager.scrollToPosition(1);
        idle();
        assertTrue(pager.getChildAt(0) instanceof VideoPageView);
        activity.findViewById(R.id.mp_pv_done).performClick();
        assertTrue(activity.isFinishing());
        Intent data = shadowOf(activity).getResultIntent();
        PickerResult result = PickerIntents.resultFrom(data);
        assertFalse(result.isCanceled());
        // URIs come back in selection order.
        assertEquals(Arrays.asList(Uri.parse(IMAGES + 2), Uri.parse(VIDEOS + 4)), result.getUris());
        List<PickedItem> items = data.getParcelableArrayListExtra("mp_items");
        // The fields are uri, name, mime, duration, width x height, size and a flag; the NULL
        // duration of an image reads back as 0, and the flag is true only for the video.
        assertEquals(IMAGES + "2|b.jpg|image/jpeg|0|1200x900|2000|false", describe(items.get(0)));
        assertEquals(VIDEOS + "4|clip.mp4|video/mp4|65000|640x480|5000|true", describe(items.get(1)));
    }

    @Test
    public void cameraCaptureComesBackAsAnItem() throws Exception {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        PackageManager pm = app.getPackageManager();
        // Both the camera feature and a resolvable ACTION_IMAGE_CAPTURE activity are set up so the
        // camera tile appears.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        open(PickerOptions.builder().build());
        RecyclerView grid = activity.findViewById(R.id.mp_grid);
        // Default options list only the three images; the camera tile takes grid position 0 in
        // addition to them.
        StubSite.waitUntil(() -> grid(grid).getMediaCount() == 3);

        // The camera tile comes first in "all photos".
        cell(grid, 0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The capture is started with request code 1002, which is asserted as it stands.
        assertEquals(1002, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lanvozo.app.fileprovider", output.getAuthority());
        // The output is a FileProvider URI; the test writes three bytes to the matching file under
        // cacheDir/camera to act as the captured photo, so its size reads back as 3.
        File file = new File(new File(app.getCacheDir(), "camera"), output.getLastPathSegment());
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The result carries no data; the activity relies on the EXTRA_OUTPUT file alone.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        idle();
        // The capture is added to the grid (3 + 1) and selected, which is why the bottom bar shows
        // "Done (1)".
        assertEquals(4, grid(grid).getMediaCount());

        text(activity.findViewById(R.id.mp_bottom), "Done (1)").performClick();
        PickerResult result = PickerIntents.resultFrom(shadowOf(activity).getResultIntent());
        assertEquals(Arrays.asList(output), result.getUris());
        List<PickedItem> items = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("mp_items");
        // The captured item reports image/jpeg with 0x0 dimensions, and its name is the file's
        // name.
        assertEquals(output + "|" + file.getName() + "|image/jpeg|0|0x0|3|false", describe(items.get(0)));
    }

    @Test
    public void backClosesThePreviewFirstThenCancels() throws Exception {
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        // Null options are passed straight to createIntent; the grid then lists the three images.
        open(null);
        RecyclerView grid = activity.findViewById(R.id.mp_grid);
        StubSite.waitUntil(() -> grid(grid).getMediaCount() == 3);
        cell(grid, 0).performLongClick();
        idle();
        // Zoomed in by a double tap, a pinch whose first finger lifts pans on with the other one.
        ZoomImageView page = (ZoomImageView) ((RecyclerView) activity.findViewById(R.id.mp_pager)).getChildAt(0);
        // A bitmap the size of the view gives the image matrix content to zoom and pan.
        page.setImageBitmap(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        // Down at 0, up at 50, down at 150 and up at 200 ms, all at the centre, form a double tap;
        // idling one second lets the zoom finish.
        touch(page, 0, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(page, 50, MotionEvent.ACTION_UP, 0, x, y);
        touch(page, 150, MotionEvent.ACTION_DOWN, 0, x, y);
        touch(page, 200, MotionEvent.ACTION_UP, 0, x, y);
        idleFor(Duration.ofSeconds(1));
        assertTrue(page.isZoomed());
        float panX = translateX(page);
        touch(page, 1000, MotionEvent.ACTION_DOWN, 0, x, y);
        // Pointer 1 goes down 30 px to the right; the action carries index 1 in its pointer-index
        // bits.
        touch(page, 1010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, x, y, x + 30, y);
        // With no index bits this lifts pointer index 0, which is id 0, leaving only id 1.
        touch(page, 1020, MotionEvent.ACTION_POINTER_UP, 0, x, y, x + 30, y);
        touch(page, 1030, MotionEvent.ACTION_MOVE, 1, x + 40, y);
        // Pointer 1 moves from x+30 to x+40, so the image is expected to pan by 10 px, within 0.5.
        assertEquals(panX + 10, translateX(page), 0.5f);
        activity.onBackPressed();
        idleFor(Duration.ofSeconds(1));
        // The first back press hides the pager's container and leaves the activity running.
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.mp_pager).getParent()).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Cancellation comes back with RESULT_OK, and the canceled state is carried inside the
        // result itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(PickerIntents.resultFrom(shadowOf(activity).getResultIntent()).isCanceled());
    }

    @Test
    public void tellsDeniedPermanentlyDeniedAndPartialAccessApart() throws Exception {
        String images = Manifest.permission.READ_MEDIA_IMAGES;
        String partial = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
        // No permissions are granted, so opening triggers a request.
        open(PickerOptions.builder().setMode(PickerOptions.MODE_MIXED).build());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // Mixed mode asks for images, video and the user-selected visual permission, in that
        // order, with request code 1001.
        assertArrayEquals(new String[]{images, Manifest.permission.READ_MEDIA_VIDEO, partial},
                request.requestedPermissions);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED};
        StateView state = activity.findViewById(R.id.mp_state);

        // Denied while the system may still ask: the page asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(images, true);
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, denied);
        // The same all-denied result gives state 2 or 3 depending only on the rationale flag.
        assertEquals(2, state.getState());
        // Denied for good: the page sends to the settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(images, false);
        activity.onRequestPermissionsResult(1001, request.requestedPermissions, denied);
        assertEquals(3, state.getState());
        assertNotNull(text(state, "Open settings"));

        // Images alone suffice for an image picker but not for a mixed one.
        grant(images);
        assertEquals(1, PermissionHelper.checkState(app, PickerOptions.builder().build()));
        // PermissionHelper.checkState is called with the application in one case and the activity
        // in the other; setMode(3) is used as it stands.
        assertEquals(0, PermissionHelper.checkState(activity, PickerOptions.builder().setMode(3).build()));

        // Partial access, granted in the settings: back in the picker it loads, with the banner.
        shadowOf(app).denyPermissions(images);
        // Only the partial permission remains, and resuming checks it again; the store does not
        // filter by permission, so all five rows load.
        grant(partial);
        controller.pause().resume();
        RecyclerView grid = activity.findViewById(R.id.mp_grid);
        StubSite.waitUntil(() -> grid(grid).getMediaCount() == 5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mp_banner).getVisibility());
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void systemPickerResultComesBackAsItems() throws Exception {
        open(PickerOptions.builder().setMode(PickerOptions.MODE_MIXED).build());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The denied results are sized to match whatever permissions were requested.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(1001, asked, denied);
        StateView state = activity.findViewById(R.id.mp_state);
        text(state, "Use the system picker").performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        // The system picker uses ACTION_OPEN_DOCUMENT with request code 1004.
        assertEquals(1004, started.requestCode);

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse(VIDEOS + 4)));
        // Details of the returned URI are loaded before the activity finishes, so the test polls
        // for that finish.
        StubSite.waitUntil(activity::isFinishing);
        List<PickedItem> items = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("mp_items");
        // Name, mime and size 5000 match the row, but duration and dimensions come back as 0 and
        // 0x0, unlike the 65000 and 640x480 stored for it.
        assertEquals(VIDEOS + "4|clip.mp4|video/mp4|0|0x0|5000|true", describe(items.get(0)));
    }

    private void open(PickerOptions options) {
        // setup() drives the activity to resumed; controller and activity are kept for the test
        // body and tearDown.
        controller = Robolectric.buildActivity(PickerActivity.class, PickerIntents.createIntent(app, options)).setup();
        activity = controller.get();
    }

    private void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Opens the album sheet from the title and taps the album, whose row shows its count. */
    private void chooseAlbum(String name, String count) {
        ViewGroup top = activity.findViewById(R.id.mp_top);
        ((View) text(top, null).getParent()).performClick();
        ViewGroup root = activity.findViewById(R.id.mp_root);
        View sheet = null;
        // If the root holds more than one AlbumSheetView, the last one wins.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AlbumSheetView) sheet = root.getChildAt(i);
        }
        // The album row is the parent of its name label, and the count must appear within that
        // same row.
        View row = (View) text(sheet, name).getParent();
        assertNotNull(text(row, count));
        row.performClick();
        // Advances the clock one second so the sheet's dismissal and the reload can complete.
        idleFor(Duration.ofSeconds(1));
    }

    private static String textAt(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The first TextView under root with this text, or with any text when text is null. */
    private static View text(View root, String text) {
        // contentEquals compares characters, so styled text still matches; unlike the file picker
        // test's find, hidden views are searched too.
        if (root instanceof TextView && (text == null ? ((TextView) root).length() > 0
                : text.contentEquals(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static MediaGridAdapter grid(RecyclerView grid) {
        return (MediaGridAdapter) grid.getAdapter();
    }

    private static View cell(RecyclerView grid, int position) {
        // Idling first lets pending layout bind holders; a position that is not laid out returns a
        // null holder and fails here.
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A PickedItem's fields as its parcel carries them. */
    private static String describe(PickedItem item) {
        Parcel p = Parcel.obtain();
        // The reads below must follow writeToParcel's order exactly: three strings, a long, two
        // ints, a long, then an int flag.
        item.writeToParcel(p, 0);
        // Rewinds to the start, since writing left the position at the end.
        p.setDataPosition(0);
        String s = p.readString() + "|" + p.readString() + "|" + p.readString() + "|" + p.readLong()
                + "|" + p.readInt() + "x" + p.readInt() + "|" + p.readLong() + "|" + (p.readInt() == 1);
        p.recycle();
        return s;
    }

    /** A touch event whose pointers, with ids from firstId on, stand at the given x, y pairs. */
    private static void touch(View view, long time, int action, int firstId, float... xy) {
        // xy holds x, y pairs; an odd trailing value is dropped by the integer division, and
        // pointer ids run on from firstId.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time is 0 and event time is the given value; the event goes straight to
        // onTouchEvent, bypassing dispatch.
        MotionEvent event = MotionEvent.obtain(0, time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private static float translateX(ZoomImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The X translation is read from the 3x3 image matrix's values.
        return values[Matrix.MTRANS_X];
    }

    private static void idle() {
        // Runs only the tasks already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(Duration duration) {
        // Advances the main looper's clock, so delayed work such as animations also runs.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
