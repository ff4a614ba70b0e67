/*
 * Runs EmojiEditTextHelper against a real EmojiCompat fed with a hand-built metadata repository
 * that knows one emoji. The cases cover text set and appended after configuration, text entered
 * while the metadata is still loading, and turning the helper off. Each test configures
 * EmojiCompat itself, and the @After hook resets the singleton so no configuration leaks into the
 * next test.
 */
package app.emoji.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;
import androidx.emoji2.text.MetadataRepo;
import androidx.emoji2.text.SpannableBuilder;
import androidx.emoji2.text.flatbuffer.FlatBufferBuilder;
import androidx.emoji2.text.flatbuffer.MetadataItem;
import androidx.emoji2.text.flatbuffer.MetadataList;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EmojiEditTextHelperTest {
    /**
     * The code point lies above the 16-bit range, so the string is a surrogate pair of two chars.
     */
    private static final String GRIN = new String(Character.toChars(0x1F600));

    /** Emoji metadata that knows one emoji, U+1F600, in the font table layout that MetadataRepo reads. */
    private static MetadataRepo oneEmojiRepo() throws Exception {
        FlatBufferBuilder fb = new FlatBufferBuilder();
        int item = MetadataItem.createMetadataItem(fb, 0, true, (short) 0, (short) 0, (short) 10, (short) 10,
                MetadataItem.createCodepointsVector(fb, new int[] {0x1F600}));
        MetadataList.finishMetadataListBuffer(fb,
                MetadataList.createMetadataList(fb, 1, MetadataList.createListVector(fb, new int[] {item}), 0));
        byte[] list = fb.sizedByteArray();
        // The capacity is the header bytes the puts write before the list (12 + 16 + 16 + 12 = 56)
        // plus the list itself, so put(list) fills the buffer exactly.
        ByteBuffer font = ByteBuffer.allocate(56 + list.length)
                .putInt(0x10000).putShort((short) 1).putShort((short) 0).putInt(0)  // one table
                .putInt(0x6D657461 /* meta */).putInt(0).putInt(28).putInt(28 + list.length)
                .putInt(1).putInt(0).putInt(0).putInt(1)                               // one data map
                .putInt(0x456D6A69 /* Emji */).putInt(28).putInt(list.length).put(list);
        // The puts leave the position at the end; rewind moves it back to zero so MetadataRepo
        // reads from the start.
        font.rewind();
        return MetadataRepo.create(Typeface.DEFAULT, font);
    }

    /** On SDK 35 EmojiCompat leaves emoji to the system font unless told to work after it. */
    private static void configure(EmojiCompat.MetadataRepoLoader loader) {
        // setReplaceAll makes EmojiCompat span every emoji it knows, not only those the system
        // font cannot draw.
        EmojiCompat.init(new EmojiCompat.Config(loader) {}.setReplaceAll(true).setUseAfterUpdatableSystemFonts(true));
    }

    private static int emojiSpans(CharSequence text) {
        // Counts EmojiSpans over the whole text; text that is not Spanned counts as 0.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), EmojiSpan.class).length : 0;
    }

    @After
    public void unconfigure() {
        // EmojiCompat is a process-wide singleton and init keeps an existing instance, so without
        // this reset the next test's configure would not take effect.
        EmojiCompat.reset((EmojiCompat) null);
    }

    @Test
    public void textAndInputGoThroughEmojiCompatOnceItIsConfigured() throws Exception {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        EmojiEditTextHelper helper = new EmojiEditTextHelper(edit, false);
        InputFilter[] filters = edit.getFilters();
        // At this point wrapFilters hands back the very same array, adding no emoji filter.
        assertSame(filters, helper.wrapFilters(filters));

        MetadataRepo repo = oneEmojiRepo();
        configure(callback -> callback.onLoaded(repo));
        // With EmojiCompat configured and the helper enabled, both setText and the later append
        // are processed.
        helper.setEnabled(true);
        edit.setText("a" + GRIN);
        edit.getText().append(GRIN);

        // The editable becomes EmojiCompat's SpannableBuilder with one span per emoji: one from
        // setText, one from the append, two in all.
        assertTrue(edit.getText() instanceof SpannableBuilder);
        assertEquals(2, emojiSpans(edit.getText()));

        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // Through the refreshed transformation the emoji is spanned only in what is drawn: the
        // stored text stays plain, while the layout text built by measure carries one span.
        new EmojiEditTextHelper(view, true).refreshTransformation(true);
        view.setText(GRIN);
        view.measure(0, 0);
        assertEquals(0, emojiSpans(view.getText()));
        assertEquals(1, emojiSpans(view.getLayout().getText()));
    }

    @Test
    public void textTypedWhileLoadingIsProcessedOnceTheMetadataArrives() throws Exception {
        EmojiCompat.MetadataRepoLoaderCallback[] pending = new EmojiCompat.MetadataRepoLoaderCallback[1];
        // The loader keeps the callback instead of answering, so EmojiCompat stays loading until
        // the test calls it.
        configure(callback -> pending[0] = callback);
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        Robolectric.setupActivity(Activity.class).setContentView(view);
        EmojiEditTextHelper helper = new EmojiEditTextHelper(view, true);
        view.setFilters(helper.wrapFilters(view.getFilters()));
        view.setText(GRIN);
        // While the metadata is loading the text goes in unprocessed.
        assertEquals(0, emojiSpans(view.getText()));

        pending[0].onLoaded(oneEmojiRepo());
        // Load completion is delivered through the main looper; idling it lets the helper
        // reprocess the text already in the view.
        ShadowLooper.idleMainLooper();

        assertEquals(1, emojiSpans(view.getText()));
    }

    @Test
    public void disablingRemovesTheFilterAndUnwrapsTheTransformation() {
        // The load fails, so EmojiCompat never has metadata; the helper still wraps, but the text
        // comes back unchanged.
        configure(callback -> callback.onFailed(new IllegalStateException("no font")));
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        InputFilter length = new InputFilter.LengthFilter(5);
        view.setFilters(new InputFilter[] {length});
        view.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        EmojiEditTextHelper helper = new EmojiEditTextHelper(view, true);

        InputFilter[] wrapped = helper.wrapFilters(view.getFilters());
        // The emoji filter is added after the length filter, and wrapping an array that already
        // holds it returns that array, so it is never added twice.
        assertEquals(2, wrapped.length);
        assertSame(wrapped, helper.wrapFilters(wrapped));
        PasswordTransformationMethod password = PasswordTransformationMethod.getInstance();
        // A password transformation is returned as it is, not wrapped.
        assertSame(password, helper.wrapTransformationMethod(password));
        view.setFilters(wrapped);
        helper.refreshTransformation(true);
        assertTrue(view.getTransformationMethod() instanceof EmojiTransformationMethod);
        view.setText(GRIN);
        assertEquals(GRIN, view.getText().toString());

        helper.setEnabled(false);
        // Disabling takes the emoji filter back out and restores the single-line transformation
        // the emoji one had wrapped.
        assertArrayEquals(new InputFilter[] {length}, view.getFilters());
        assertSame(SingleLineTransformationMethod.getInstance(), view.getTransformationMethod());
    }
}
