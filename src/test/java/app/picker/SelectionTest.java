/*
 * Builds media items that differ only in id, kind, size and duration, adds them to Selections made
 * from PickerOptions, and asserts the AddResult of each add. It covers a mixed selection with
 * count, video and size caps, a video-only selection with a duration cap, and single choice.
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mediapicker.PickerOptions;

/** The limits a selection enforces, in the order it checks them. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    private static MediaItem item(int id, boolean video, long size, long duration) {
        int type = video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        // The content URI and name come from the id; width, height and the remaining fields are
        // the same for every item.
        return new MediaItem(id, "content://media/" + id, type, video ? "video/mp4" : "image/jpeg", "f" + id,
                size, 0, 0, duration, 0, 1, "", false);
    }

    @Test
    public void enforcesCountVideoSizeAndDurationLimits() {
        Selection mixed = new Selection(PickerOptions.builder().setMode(PickerOptions.MODE_MIXED)
                .setMaxCount(3).setMaxVideoCount(1).setMaxSizeMb(1).build());
        MediaItem video = item(1, true, 10, 1000);
        assertEquals(AddResult.ADDED, mixed.add(video));
        // maxVideoCount caps the videos of a mixed selection.
        assertEquals(AddResult.LIMIT_VIDEO, mixed.add(item(2, true, 10, 1000)));
        // One byte over the 1 MB cap (1024 * 1024 + 1) is refused as TOO_LARGE.
        assertEquals(AddResult.TOO_LARGE, mixed.add(item(3, false, 1024 * 1024 + 1, 0)));
        // Adding an item again keeps its place and counts once.
        assertEquals(AddResult.ADDED, mixed.add(item(4, false, 10, 0)));
        assertEquals(AddResult.ADDED, mixed.add(video));
        assertEquals(2, mixed.size());
        assertEquals(1, mixed.indexOf(video));
        // The video, item 4 and item 5 make three, reaching maxCount 3.
        assertEquals(AddResult.ADDED, mixed.add(item(5, false, 10, 0)));
        // A full selection reports the count first, even for an item that breaks another limit.
        assertTrue(mixed.isFull());
        assertEquals(AddResult.LIMIT_TOTAL, mixed.add(item(6, false, 1024 * 1024 + 1, 0)));

        Selection videos = new Selection(PickerOptions.builder().setMode(PickerOptions.MODE_VIDEO)
                .setMaxDurationSec(10).build());
        // With a 10 second cap the durations are milliseconds: 10_001 is refused as TOO_LONG,
        // while 10_000, exactly at the cap, is added.
        assertEquals(AddResult.TOO_LONG, videos.add(item(7, true, 10, 10_001)));
        assertEquals(AddResult.ADDED, videos.add(item(8, true, 10, 10_000)));
        // Without a size limit any size passes.
        assertEquals(AddResult.ADDED, videos.add(item(9, true, Long.MAX_VALUE, 0)));
    }

    @Test
    public void singleChoiceAllowsOneItemAndTheCamera() {
        PickerOptions single = PickerOptions.builder().setMaxCount(5).setCameraAllowed(false)
                .setSingleChoice(true).build();
        // Single choice overrides setMaxCount(5) to 1 and allows the camera despite
        // setCameraAllowed(false).
        assertEquals(1, single.getMaxCount());
        assertTrue(single.isCameraAllowed());
        Selection selection = new Selection(single);
        selection.add(item(1, false, 10, 0));
        // The one allowed item is taken, so the second is refused with LIMIT_TOTAL.
        assertEquals(AddResult.LIMIT_TOTAL, selection.add(item(2, false, 10, 0)));
    }
}
