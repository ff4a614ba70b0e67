package mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A page's accept list decides whether the media picker can serve it, and how. */
@RunWith(RobolectricTestRunner.class)
public class MimeFilterTest {

    @Test
    public void acceptListMapsToModeAndCounts() {
        PickerOptions mixed = MimeFilter.createOptions(new String[]{" Image/PNG ", "clip.MOV"}, true, false).getOptions();
        assertEquals(PickerOptions.MODE_MIXED, mixed.getMode());
        assertEquals(9, mixed.getMaxCount());
        assertEquals(9, mixed.getMaxVideoCount());
        PickerOptions one = MimeFilter.createOptions(new String[]{"video/*"}, true, true).getOptions();
        assertEquals(PickerOptions.MODE_VIDEO, one.getMode());
        assertEquals(1, one.getMaxCount());
        assertEquals(1, MimeFilter.createOptions(new String[]{".jpg"}, false, false).getOptions().getMaxCount());

        // One entry of another kind, or none at all, leaves the page to another picker.
        assertFalse(MimeFilter.createOptions(new String[]{"image/*", "application/pdf"}, true, false).isSupported());
        assertFalse(MimeFilter.createOptions(new String[]{" ", null}, true, false).isSupported());
        assertFalse(MimeFilter.createOptions(null, true, false).isSupported());
    }
}
