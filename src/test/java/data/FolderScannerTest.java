/*
 * Checks FolderScanner's two remembered lists. The first is saved folder trees, kept once each.
 * The second is recorded file accesses, which scanFolders returns newest first with the fields
 * they were recorded with.
 */
package data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderScannerTest {
    @Test
    public void remembersFoldersOnceAndPicksNewestFirst() {
        Context context = RuntimeEnvironment.getApplication();
        Uri tree = Uri.parse("content://nowhere/tree/a");
        FolderScanner.saveFolder(context, tree);
        // Saving the same tree twice must leave a single entry.
        FolderScanner.saveFolder(context, tree);
        assertEquals(Arrays.asList(tree), FolderScanner.savedFolders(context));

        FileItem a = new FileItem(Uri.parse("content://x/1"), "a.pdf", "application/pdf", 10, 5000, 0, 4);
        FileItem b = new FileItem(Uri.parse("content://x/2"), "b.mp3", "audio/mpeg", 20, 6000, 3, 0);
        b.duration = 1000;
        FolderScanner.recordAccess(context, a);
        FolderScanner.recordAccess(context, b);
        // a is recorded again last, so it is expected first in the scan.
        FolderScanner.recordAccess(context, a);
        // The saved tree's provider is missing, so only the remembered picks come back.
        List<FileItem> items = FolderScanner.scanFolders(context);
        assertEquals(2, items.size());
        assertEquals(a.key(), items.get(0).key());
        // The recorded fields must come back unchanged: source 4 for a, and for b date 6000, type
        // 3 and the duration set after construction.
        assertEquals(4, items.get(0).source);
        assertEquals(6000, items.get(1).dateModified);
        assertEquals(1000, items.get(1).duration);
        assertEquals(3, items.get(1).type);
    }
}
