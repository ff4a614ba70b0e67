/*
 * Drives a page's file input through the chrome client that MainActivity set on its WebView and
 * checks which picker is launched and what reaches the page. Each chooser must start a picker for
 * result under request code 2001. The test then feeds that picker's result back to the activity,
 * which turns it into the Uri array passed to the page's callback. Image types open the media
 * picker, a PDF type opens the file picker, and a cancel or a missing result gives the page null.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;

import com.lanvozo.app.MainActivity;
import com.lanvozo.app.R;
import com.lanvozo.shared.filepicker.internal.FilePickerActivity;
import com.lanvozo.shared.mediapicker.internal.PickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import core.FileRequest;
import mediapicker.PickedItem;
import mediapicker.PickerOptions;

/** A page's file input, answered through the main screen by the app's pickers. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    private MainActivity activity;
    private WebView web;
    /**
     * Every callback answer is appended in order, so answers.get(0) is the first reply and the
     * size counts how often the page was answered.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView is the first child of the container that the activity fills during setup.
        web = (WebView) ((ViewGroup) activity.findViewById(R.id.webview_container)).getChildAt(0);
        // Activities started during setup are cleared, so the next activity started for result is
        // the picker.
        shadowOf(activity).clearNextStartedActivities();
    }

    private IntentForResult choose(int mode, String... accept) {
        // Only the mode and the accept types carry data; capture is off, and there is no title,
        // filename hint or platform intent.
        FileChooserParams params = new FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Returning true tells the WebView that the app has taken the request and will answer the
        // callback itself; answers::add serves as that callback.
        assertTrue(chrome.onShowFileChooser(web, answers::add, params));
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Both pickers are expected to start under this same request code.
        assertEquals(2001, started.requestCode);
        return started;
    }

    @Test
    public void imagesOpenTheMediaPickerWhoseItemsReachThePage() {
        IntentForResult started = choose(FileChooserParams.MODE_OPEN_MULTIPLE, "image/*");
        assertEquals(PickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The media picker's options travel under mp_request; in multiple mode the limit is 9
        // picks, tinted with the brand colour.
        PickerOptions options = started.intent.getParcelableExtra("mp_request");
        assertEquals(9, options.getMaxCount());
        assertEquals(activity.getColor(R.color.brand_primary), options.getAccentColor());

        ArrayList<PickedItem> items = new ArrayList<>();
        items.add(new PickedItem("content://media/1", "a.jpg", "image/jpeg", 0, 1, 1, 10, false));
        items.add(new PickedItem("content://media/2", "b.png", "image/png", 0, 1, 1, 10, false));
        // Each picked item's first argument is its content URI, and those URIs reach the page in
        // the order the items were picked.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("mp_canceled", false).putParcelableArrayListExtra("mp_items", items));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1"), Uri.parse("content://media/2")}, answers.get(0));
    }

    @Test
    public void pdfsOpenTheFilePickerWhoseFilesReachThePage() {
        IntentForResult started = choose(FileChooserParams.MODE_OPEN, "application/pdf");
        assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // In single mode the file request allows one file without multi-select and passes the
        // accept type through as its only MIME type.
        FileRequest request = started.intent.getParcelableExtra("fp_request");
        assertArrayEquals(new String[]{"application/pdf"}, request.mimeTypes());
        assertFalse(request.multiSelect());
        assertEquals(1, request.maxCount());

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse("content://docs/1"));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("fp_canceled", false).putParcelableArrayListExtra("fp_uris", uris));
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/1")}, answers.get(0));
    }

    @Test
    public void aCancelOrABackOutOfEitherPickerGivesNull() {
        // Three choosers in a row: an explicit media-picker cancel, a file-picker cancel with
        // RESULT_CANCELED, and a back-out with no result data.
        IntentForResult media = choose(FileChooserParams.MODE_OPEN, "video/mp4");
        shadowOf(activity).receiveResult(media.intent, Activity.RESULT_OK, new Intent().putExtra("mp_canceled", true));
        IntentForResult files = choose(FileChooserParams.MODE_OPEN_MULTIPLE, ".pdf", "image/*");
        shadowOf(activity).receiveResult(files.intent, Activity.RESULT_CANCELED, new Intent().putExtra("fp_canceled", true));
        IntentForResult gone = choose(FileChooserParams.MODE_OPEN, "*/*");
        shadowOf(activity).receiveResult(gone.intent, Activity.RESULT_CANCELED, null);
        // Exactly three answers, one per chooser and each null, so a cancelled chooser still
        // answers the page.
        assertEquals(3, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
        assertNull(answers.get(2));
    }
}
