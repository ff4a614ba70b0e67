/*
 * Passes typed or pasted text through EmojiCompat.process once EmojiCompat has loaded. While
 * loading is still pending, text goes through unchanged and a callback is registered. When loading
 * finishes, that callback reprocesses the view's whole text, but only if this same filter is still
 * among the view's filters and the view is attached to a window. The filter creates its callback
 * on first need and reuses it afterwards.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiInputFilter implements InputFilter {
    private final TextView textView;
    private EmojiCompat.InitCallback callback;

    EmojiInputFilter(TextView view) {
        this.textView = view;
    }

    private EmojiCompat.InitCallback getCallback() {
        if (this.callback == null) {
            this.callback = new EmojiRefreshCallback(this.textView, this);
        }

        return this.callback;
    }

    /**
     * Negative offsets count as absent. Both valid gives a range, one valid gives a cursor at that
     * offset, and neither leaves the selection untouched.
     */
    static void setSelectionSafely(Spannable text, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(text, start, end);
        } else if (start >= 0) {
            Selection.setSelection(text, start);
        } else if (end >= 0) {
            Selection.setSelection(text, end);
        }
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (this.textView.isInEditMode()) {
            return source;
        } else {
            int loadState = EmojiCompat.get().getLoadState();
            switch (loadState) {
                case EmojiCompat.LOAD_STATE_LOADING:
                case EmojiCompat.LOAD_STATE_DEFAULT:
                    // not loaded yet: refresh the text once loading finishes
                    EmojiCompat.get().registerInitCallback(this.getCallback());
                    return source;
                case EmojiCompat.LOAD_STATE_SUCCEEDED:
                    // When the view's own text is loaded into an empty field (dest empty, range
                    // 0..0), it is passed back unprocessed.
                    if (dend == 0 && dstart == 0 && dest.length() == 0 && source == this.textView.getText()) {
                        return source;
                    } else if (source == null) {
                        return source;
                    } else {
                        // Only the inserted range is processed: for source "abc" with start 1 and
                        // end 3, the call sees "bc" from 0 to 2.
                        if (start != 0 || end != source.length()) {
                            source = source.subSequence(start, end);
                        }

                        return EmojiCompat.get().process(source, 0, source.length());
                    }
                default:
                    return source;
            }
        }
    }

    /**
     * Weak references keep a pending callback from holding the view or filter in memory; either
     * may be gone by the time it fires.
     */
    private static class EmojiRefreshCallback extends EmojiCompat.InitCallback {
        private final Reference<TextView> viewRef;
        private final Reference<EmojiInputFilter> filterRef;

        EmojiRefreshCallback(TextView textView, EmojiInputFilter filter) {
            this.viewRef = new WeakReference<>(textView);
            this.filterRef = new WeakReference<>(filter);
        }

        /**
         * Identity search, so a removed or replaced filter turns the refresh into a no-op; a null
         * view, filter or filter array gives false.
         */
        private boolean hasFilter(TextView textView, InputFilter filter) {
            InputFilter[] filters;
            if (filter != null && textView != null && (filters = textView.getFilters()) != null) {
                for(int i = 0; i < filters.length; ++i) {
                    if (filters[i] == filter) {
                        return true;
                    }
                }
            }

            return false;
        }

        public void onInitialized() {
            super.onInitialized();
            TextView textView = this.viewRef.get();
            EmojiInputFilter filter = this.filterRef.get();
            if (hasFilter(textView, filter)) {
                if (textView.isAttachedToWindow()) {
                    CharSequence text = textView.getText();
                    CharSequence processed = EmojiCompat.get().process(text);
                    // setText runs only when process hands back a different object than it was
                    // given.
                    if (text != processed) {
                        // Selection is read from processed before setText and applied to processed
                        // afterwards, so the cursor position carries over.
                        int selectionStart = Selection.getSelectionStart(processed);
                        int selectionEnd = Selection.getSelectionEnd(processed);
                        textView.setText(processed);
                        if (processed instanceof Spannable) {
                            EmojiInputFilter.setSelectionSafely((Spannable)processed, selectionStart, selectionEnd);
                        }

                    }
                }
            }
        }
    }
}
