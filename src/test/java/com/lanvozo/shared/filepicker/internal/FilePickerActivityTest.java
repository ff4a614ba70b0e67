/*
 * Robolectric tests that open FilePickerActivity with intents built by FileIntents from a
 * FileRequest, then read the result intent's "fp_uris" list and "fp_canceled" flag. Before each
 * test, setUp registers two providers: MediaStub under authority "media" and DocsStub under
 * "test.docs". MediaStub throws SecurityException unless grantMedia has run, which lets the
 * permission test reach the denied state. The tests find views by their visible text, click them,
 * idle the main looper, and use StubSite.waitUntil to poll until background loads reach the list.
 */
package com.lanvozo.shared.filepicker.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvozo.shared.filepicker.R;
import com.lanvozo.stubs.StubSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import core.FileRequest;
import files.FileIntents;

/** The picker over a stand-in MediaStore ("media") and a stand-in documents provider ("test.docs"). */
@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    /**
     * Tree URI handed back as the result of the folder picker in the first test; DocsStub answers
     * its root's children, and the expected document URI is built from it with id "report".
     */
    static final Uri TREE = DocumentsContract.buildTreeDocumentUri("test.docs", "root");

    /** Rows by collection path: id, name, mime, size, date (s), duration. Without access it throws, as MediaStore does. */
    public static final class MediaStub extends StubProvider {
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            String kind = uri.getPathSegments().get(1);
            String permission = kind.equals("images") ? Manifest.permission.READ_MEDIA_IMAGES
                    : kind.equals("video") ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_MEDIA_AUDIO;
            // Each kind checks its own permission, so granting only READ_MEDIA_VIDEO lets video
            // queries through while image and audio queries still throw.
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(permission);
            }
            MatrixCursor c = new MatrixCursor(projection);
            if (kind.equals("images")) {
                // Dates are in seconds and durations in milliseconds; the value order is id, name,
                // mime, size, date, duration.
                add(c, 1, "photo.jpg", "image/jpeg", 2000, 1_700_000_300L, 0);
                add(c, 2, "pic.png", "image/png", 3000, 1_700_000_200L, 0);
            } else if (kind.equals("video")) {
                add(c, 3, "clip.mp4", "video/mp4", 9000, 1_700_000_100L, 65_000);
            } else {
                add(c, 4, "song.mp3", "audio/mpeg", 4000, 1_700_000_000L, 180_000);
            }
            return c;
        }

        private static void add(MatrixCursor c, long id, String name, String mime, long size, long date, long duration) {
            Object[] all = {id, name, mime, size, date, duration};
            // Values are placed by position, so the picker's projection must list columns in this
            // order; Arrays.copyOf cuts a four-column projection down to id..size and pads a
            // longer one with nulls.
            c.addRow(Arrays.copyOf(all, c.getColumnCount()));
        }
    }

    /** The children of the tree's root: two files, a subfolder and a text file. */
    public static final class DocsStub extends StubProvider {
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            // Only the root's children query returns rows; any other URI, such as the "sub"
            // folder, gets an empty cursor with the requested columns.
            if (!uri.getPath().endsWith("/document/root/children")) return c;
            // Columns are document id, name, mime, size and last-modified time in milliseconds;
            // with the filter image/jpeg plus " *.PDF", only report.pdf and photo2.jpg are
            // expected to show.
            c.addRow(new Object[]{"report", "report.pdf", "application/pdf", 5000L, 1_800_000_000_000L});
            c.addRow(new Object[]{"sub", "sub", DocumentsContract.Document.MIME_TYPE_DIR, 0L, 1_800_000_000_000L});
            c.addRow(new Object[]{"notes", "notes.txt", "text/plain", 100L, 1_800_000_000_000L});
            c.addRow(new Object[]{"photo2", "photo2.jpg", "image/jpeg", 700L, 1_600_000_000_000L});
            return c;
        }
    }

    /**
     * Base provider with no-op writes and a null type, so the two subclasses only need to
     * implement query.
     */
    public abstract static class StubProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both providers are registered again before every test, each under the authority that the
        // picker queries.
        Robolectric.setupContentProvider(MediaStub.class, "media");
        Robolectric.setupContentProvider(DocsStub.class, "test.docs");
    }

    private void grantMedia() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    private ActivityController<FilePickerActivity> open(FileRequest request) {
        // setup() drives create, start, resume and visible, so the permission request and the
        // first load have already begun when this returns.
        return Robolectric.buildActivity(FilePickerActivity.class, FileIntents.createIntent(app, request)).setup();
    }

    /** The shown TextViews' texts, in layout order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view drops its whole subtree, so an invisible list yields an empty list;
        // visible texts are collected depth-first in pre-order.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static View find(View view, String text) {
        // Returns the first visible TextView whose text matches exactly, searching depth-first, or
        // null.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row whose name is shown, or the button with this text. */
    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Runs posted work so the click's effects are in place before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.fp_list);
    }

    @SuppressWarnings("deprecation")
    private static List<Uri> uris(Activity activity) {
        // Reads the picked URIs that the activity put in its result intent under "fp_uris".
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("fp_uris");
    }

    @Test
    public void multiSelectShowsAllowedCategoriesAddsFolderAndReturnsPicksInOrder() throws Exception {
        grantMedia();
        // The second MIME entry has a leading space and an upper-case extension; the expected
        // categories show it still counts as a document filter, with maxCount 2.
        FilePickerActivity activity = open(FileRequest.builder().setMimeTypes(new String[]{"image/jpeg", " *.PDF"})
                .setMultiSelect(true).setMaxCount(2).build()).get();
        assertEquals(Arrays.asList("Recent", "Images", "Documents", "Downloads"),
                texts(activity.findViewById(R.id.fp_categories)));
        // Images open first, as a grid holding only the JPEG.
        StubSite.waitUntil(() -> list(activity).getChildCount() == 1 && list(activity).getVisibility() == View.VISIBLE);
        // The single grid child is photo.jpg, because pic.png is image/png and is filtered out;
        // tapping it selects it and the bottom bar shows "Done (1)".
        list(activity).getChildAt(0).performClick();
        assertTrue(texts(activity.findViewById(R.id.fp_bottom)).contains("Done (1)"));

        click(activity, "Documents");
        StubSite.waitUntil(() -> find(activity.getWindow().getDecorView(), "Add folder") != null);
        click(activity, "Add folder");
        ShadowActivity.IntentForResult tree = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.intent.getAction());
        shadowOf(activity).receiveResult(tree.intent, Activity.RESULT_OK, new Intent().setData(TREE));
        StubSite.waitUntil(() -> texts(list(activity)).contains("report.pdf"));
        List<String> shown = texts(list(activity));
        // Each allowed file appears exactly once after the folder is added, while notes.txt fails
        // the filter and the "sub" folder is not listed.
        assertEquals(1, Collections.frequency(shown, "report.pdf"));
        assertEquals(1, Collections.frequency(shown, "photo2.jpg"));
        assertFalse(shown.contains("notes.txt") || shown.contains("sub"));

        click(activity, "report.pdf");
        click(activity, "photo2.jpg");
        // photo.jpg and report.pdf already fill maxCount 2, so the third pick is refused with a
        // toast and the button stays at "Done (2)".
        assertEquals("You can choose up to 2 files", ShadowToast.getTextOfLatestToast());
        click(activity, "Done (2)");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // URIs come back in selection order: the media image with id 1, then the document built
        // from TREE with id "report".
        assertEquals(Arrays.asList(Uri.parse("content://media/external/images/media/1"),
                DocumentsContract.buildDocumentUriUsingTree(TREE, "report")), uris(activity));
        // The default of true makes a missing extra fail the assertion.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("fp_canceled", true));
    }

    @Test
    public void singleSelectFinishesWithTheTappedFile() throws Exception {
        grantMedia();
        FilePickerActivity activity = open(FileRequest.builder().setMimeTypes(new String[]{"audio/*"}).build()).get();
        assertEquals(Arrays.asList("Recent", "Audio"), texts(activity.findViewById(R.id.fp_categories)));
        StubSite.waitUntil(() -> find(list(activity), "song.mp3") != null);
        // The second text in the list is the row's subtitle: 180_000 ms is 3 minutes, shown as
        // "03:00", and 4000 bytes / 1024 ≈ 3.9 KB.
        assertTrue(texts(list(activity)).get(1).startsWith("Audio · 03:00 · 3.9 KB"));
        assertEquals(View.GONE, activity.findViewById(R.id.fp_bottom).getVisibility());
        click(activity, "song.mp3");
        // In single selection a tap finishes the activity at once, with no Done button.
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(Uri.parse("content://media/external/audio/media/4")), uris(activity));
    }

    @Test
    public void closeReturnsCancel() {
        // No media grant is needed here, since the test only closes the picker.
        FilePickerActivity activity = open(FileRequest.defaults()).get();
        ((ViewGroup) activity.findViewById(R.id.fp_top)).getChildAt(0).performClick();
        // Closing sets RESULT_CANCELED and also marks "fp_canceled" true; the default of false
        // makes a missing extra fail.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("fp_canceled", false));
    }

    /** Denied media shows the permission state; the system picker's URIs come back; a later grant reloads. */
    @Test
    public void deniedPermissionOffersSettingsAndTheSystemPicker() throws Exception {
        ActivityController<FilePickerActivity> controller = open(FileRequest.builder()
                .setMimeTypes(new String[]{"video/*"}).setMultiSelect(true).setMaxCount(9).build());
        FilePickerActivity activity = controller.get();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered by calling the callback directly, with the same request code the
        // activity used.
        activity.onRequestPermissionsResult(3001, new String[]{Manifest.permission.READ_MEDIA_VIDEO}, new int[]{PackageManager.PERMISSION_DENIED});
        StubSite.waitUntil(() -> find(activity.getWindow().getDecorView(), "Open settings") != null);
        assertNotNull(find(activity.getWindow().getDecorView(), "System picker"));

        grantMedia();
        // Pausing and resuming makes the activity check its permission again; once granted, it
        // loads clip.mp4 and drops the settings prompt.
        controller.pause().resume();
        StubSite.waitUntil(() -> list(activity).getChildCount() == 1);
        assertNull(find(activity.getWindow().getDecorView(), "Open settings"));

        ((ViewGroup) activity.findViewById(R.id.fp_top)).getChildAt(2).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The system picker is launched through a chooser whose EXTRA_INTENT carries the real
        // request, with the same MIME filter and multi-select flag.
        Intent inner = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", inner.getType());
        assertTrue(inner.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Uri picked = Uri.parse("content://elsewhere/1");
        // A single data URI with no ClipData comes back as a one-element list.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Arrays.asList(picked), uris(activity));
    }
}
