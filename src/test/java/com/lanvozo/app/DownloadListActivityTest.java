/*
 * Checks the downloads list screen against a fake media store: files are stored the way the
 * download service stores them, and the screen's rows, summary line, search, sort, open, share,
 * delete and back are then checked. Loading and deleting finish later on the main looper, so after
 * each change the test waits in awaitRows for the expected row count and a hidden loading view.
 * Rows are read through the RecyclerView's view holders, by position and view id.
 */
package com.lanvozo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.download.FakeMediaStore;
import app.download.FileType;
import app.download.ImageSaver;

import com.lanvozo.shared.webkit.download.DownloadEventBus;
import com.lanvozo.shared.webkit.download.DownloadStorage;
import com.lanvozo.stubs.StubSite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {
    private Application app;
    private DownloadListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The fake store is installed before any activity opens, so every storage call in the test
        // goes to it.
        FakeMediaStore.install();
    }

    /** Saved as the download service saves a file, then dated. */
    private void save(String name, int size, long time) throws Exception {
        // Allocating, writing the bytes and committing follow the service's order; the zero-filled
        // content only sets the file size.
        DownloadStorage.StorageTarget target = DownloadStorage.allocate(app, FileType.FILE, name, null);
        try (OutputStream out = DownloadStorage.openOutput(app, target)) {
            out.write(new byte[size]);
        }
        DownloadStorage.commit(app, target);
        ContentValues date = new ContentValues();
        // MediaStore keeps date_modified in seconds, so 1_000_000_000_000 ms is stored as
        // 1_000_000_000.
        date.put("date_modified", time / 1000);
        app.getContentResolver().update(target.uri, date, null, null);
    }

    private void open() {
        activity = Robolectric.buildActivity(DownloadListActivity.class).setup().get();
        list = activity.findViewById(R.id.download_list);
    }

    /** Loads and deletes run on the list's own thread and post back to the main looper. */
    private void awaitRows(int rows) throws InterruptedException {
        // The main looper is idled first so that posted results apply, then the test polls until
        // both the count matches and the loading view is gone; a stale list of the same size would
        // pass a count-only check.
        ShadowLooper.idleMainLooper();
        StubSite.waitUntil(() -> list.getAdapter().getItemCount() == rows
            && activity.findViewById(R.id.download_list_loading).getVisibility() == View.GONE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String row(int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSearchesAndSorts() throws Exception {
        open();
        awaitRows(0);
        // An empty store shows the never-downloaded title, not the no-match title used while
        // searching.
        assertEquals("Nothing downloaded yet", text(R.id.download_list_empty_title));

        save("report.pdf", 3000, 1_000_000_000_000L);
        save("setup.apk", 5000, 1_100_000_000_000L);
        // The image is asked for as photo.jpg with type image/png, and it is listed as photo.png,
        // so the stored extension follows the type.
        ImageSaver.saveImage(activity, "photo.jpg", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        DownloadEventBus.publish(DownloadEventBus.DownloadEvent.completed(9, "photo.png", "Saved"));
        awaitRows(3);
        // Newest comes first: the image just saved, then setup.apk (1_100_000_000_000 ms), then
        // report.pdf (1_000_000_000_000 ms); images go under Pictures and other files under
        // Download.
        assertEquals("photo.png", row(0, R.id.download_file_name));
        assertEquals("In Pictures/Lanvozo", row(0, R.id.download_file_path));
        assertEquals("In Download/Lanvozo", row(1, R.id.download_file_path));
        assertEquals("apk", row(1, R.id.download_file_badge));
        // Sizes use 1024-byte units with one decimal: 3000 / 1024 ≈ 2.93 shows as 2.9 KB, and the
        // summary's 3000 + 5000 + 4 = 8004 bytes shows as 7.8 KB.
        assertTrue(row(2, R.id.download_file_meta).startsWith("2.9 KB · "));
        assertEquals("Files: 3 · 7.8 KB", text(R.id.download_list_summary));

        EditText search = activity.findViewById(R.id.download_list_search);
        // The search ignores case, so REP matches report.pdf alone, and the summary counts only
        // matching files.
        search.setText("REP");
        awaitRows(1);
        assertEquals("Files: 1 · 2.9 KB", text(R.id.download_list_summary));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_list_search_clear).getVisibility());
        shadowOf(activity).setCurrentFocus(search);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search, 0);
        // The keyboard's search action hides the soft input.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        search.setText("zzz");
        awaitRows(0);
        assertEquals("No matching files", text(R.id.download_list_empty_title));
        // The clear button empties the query, so all three rows return and the button hides again.
        activity.findViewById(R.id.download_list_search_clear).performClick();
        awaitRows(3);
        assertEquals(View.GONE, activity.findViewById(R.id.download_list_search_clear).getVisibility());

        activity.findViewById(R.id.download_list_sort).performClick();
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third sort choice is Size, with the largest first: setup.apk (5000 bytes) at the top
        // and photo.png (4 bytes) last.
        sort.getListView().performItemClick(null, 2, 2);
        awaitRows(3);
        assertEquals("Size", text(R.id.download_list_sort));
        assertEquals("setup.apk", row(0, R.id.download_file_name));
        assertEquals("photo.png", row(2, R.id.download_file_name));
    }

    @Test
    public void opensSharesAndDeletesAfterConfirming() throws Exception {
        // These files are saved before the screen opens, so the first load already shows them:
        // notes.txt is newer and sits at row 0, report.pdf at row 1.
        save("report.pdf", 3000, 1_000_000_000_000L);
        save("notes.txt", 10, 1_100_000_000_000L);
        open();
        awaitRows(2);

        // A row tap views the file through a content URI, typed with its MIME type.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download_file_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The first menu item shares through a chooser that wraps ACTION_SEND; the second asks for
        // confirmation before deleting.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the positive button is pressed.
        assertEquals(2, list.getAdapter().getItemCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRows(1);
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("report.pdf", row(0, R.id.download_file_name));
    }

    @Test
    public void backOpensTheMainScreenWhenTheListIsTheTaskRoot() {
        open();
        activity.findViewById(R.id.download_list_back).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
