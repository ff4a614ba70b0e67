/*
 * Keeps a TextView's input filters and transformation method in step with an emoji on/off flag.
 * The public methods only forward to one delegate chosen in the constructor. EnabledHelper edits
 * the view directly. SkippingHelper wraps an EnabledHelper and forwards only while EmojiCompat
 * reports itself configured. Enabling appends one EmojiInputFilter and wraps the transformation in
 * EmojiTransformationMethod, while disabling strips emoji filters and unwraps it; wrapFilters and
 * wrapTransformationMethod return the adjusted values for callers to set on the view.
 */
package app.emoji.widget;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiEditTextHelper {
    private final EmojiHelperBase helper;

    /**
     * With expectInitializedEmojiCompat false, every call re-checks EmojiCompat.isConfigured()
     * before acting; with true, EnabledHelper acts unconditionally. Both paths build an
     * EnabledHelper, so the emoji editable factory is installed on the view at once either way.
     */
    public EmojiEditTextHelper(TextView textView, boolean expectInitializedEmojiCompat) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        if (!expectInitializedEmojiCompat) {
            this.helper = new SkippingHelper(textView);
        } else {
            this.helper = new EnabledHelper(textView);
        }

    }

    /**
     * Returns the array to set on the view, which may be the same array or a new one, as decided
     * by EnabledHelper.addEmojiFilter and removeEmojiFilters.
     */
    public InputFilter[] wrapFilters(InputFilter[] filters) {
        return this.helper.wrapFilters(filters);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void refreshTransformation(boolean enabled) {
        this.helper.refreshTransformation(enabled);
    }

    public void setEnabled(boolean emojiEnabled) {
        this.helper.setEnabled(emojiEnabled);
    }

    public TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
        return this.helper.wrapTransformationMethod(transformationMethod);
    }

    /**
     * Holds the flag and this view's single EmojiInputFilter instance; the flag starts true and
     * decides whether the wrap calls add or remove the emoji pieces.
     */
    private static class EnabledHelper extends EmojiHelperBase {
        private final TextView textView;
        private final EmojiInputFilter inputFilter;
        private boolean enabled;

        EnabledHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.inputFilter = new EmojiInputFilter(textView);
            // From here on, editables the view creates come from EmojiEditableFactory.
            textView.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        /**
         * Identity check: if this helper's own filter is already present, the array comes back as
         * is, so repeated calls never stack it. Otherwise it is appended last, e.g. [A, B] becomes
         * [A, B, F].
         */
        private InputFilter[] addEmojiFilter(InputFilter[] filters) {
            int originalLen = filters.length;

            for(int i = 0; i < originalLen; ++i) {
                if (filters[i] == this.inputFilter) {
                    return filters;
                }
            }

            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, originalLen);
            newFilters[originalLen] = this.inputFilter;
            return newFilters;
        }

        /**
         * Keys are array indices; any EmojiInputFilter counts, not only this helper's own.
         */
        private SparseArray<InputFilter> findEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> sparseArray = new SparseArray<>(1);

            for(int i = 0; i < filters.length; ++i) {
                InputFilter inputFilter = filters[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }

            return sparseArray;
        }

        /**
         * Copies every entry whose index is not a key. Example: [A, F, B] gives keys {1}, a new
         * array of length 3 - 1 = 2, and the result [A, B]. With no emoji filters the input array
         * itself comes back.
         */
        private InputFilter[] removeEmojiFilters(InputFilter[] filters) {
            SparseArray<InputFilter> sparseArray = this.findEmojiFilters(filters);
            if (sparseArray.size() == 0) {
                return filters;
            } else {
                int originalLen = filters.length;
                InputFilter[] newFilters = new InputFilter[filters.length - sparseArray.size()];
                int j = 0;

                for(int i = 0; i < originalLen; ++i) {
                    if (sparseArray.indexOfKey(i) < 0) {
                        newFilters[j] = filters[i];
                        ++j;
                    }
                }

                return newFilters;
            }
        }

        private TransformationMethod unwrapTransformationMethod(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod)transformationMethod).getOriginalTransformationMethod() : transformationMethod;
        }

        /**
         * Reads the view's filters, passes them through wrapFilters for the current flag and
         * writes the result back.
         */
        private void updateFilters() {
            InputFilter[] filters = this.textView.getFilters();
            filters = this.wrapFilters(filters);
            this.textView.setFilters(filters);
        }

        private TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            // Already wrapped values are returned as is, so one wrapper never nests inside
            // another.
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            } else {
                // password input is never wrapped
                return transformationMethod instanceof PasswordTransformationMethod ? transformationMethod : new EmojiTransformationMethod(transformationMethod);
            }
        }

        InputFilter[] wrapFilters(InputFilter[] filters) {
            return !this.enabled ? this.removeEmojiFilters(filters) : this.addEmojiFilter(filters);
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        /**
         * Passing false does nothing; it does not unwrap.
         */
        void refreshTransformation(boolean isEmojiEnabled) {
            if (isEmojiEnabled) {
                this.updateTransformationMethod();
            }

        }

        /**
         * The flag is set first because updateTransformationMethod and updateFilters both read it
         * to choose between adding and removing.
         */
        void setEnabled(boolean emojiEnabled) {
            this.enabled = emojiEnabled;
            this.updateTransformationMethod();
            this.updateFilters();
        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return this.enabled ? this.wrapTransformation(transformationMethod) : this.unwrapTransformationMethod(transformationMethod);
        }

        /**
         * Sets the flag without touching the view; the next setEnabled or wrap call applies it.
         */
        void setEnabledFlag(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Re-applies the view's current transformation method through the flag-aware wrap.
         */
        void updateTransformationMethod() {
            TransformationMethod wrappedTransformationMethod = this.wrapTransformationMethod(this.textView.getTransformationMethod());
            this.textView.setTransformationMethod(wrappedTransformationMethod);
        }
    }

    /**
     * Forwards to its EnabledHelper only while EmojiCompat.isConfigured() is true; otherwise
     * inputs come back unchanged. The check runs on every call, so behaviour switches as soon as
     * configuration happens.
     */
    private static class SkippingHelper extends EmojiHelperBase {
        private final EnabledHelper enabledHelper;

        SkippingHelper(TextView textView) {
            this.enabledHelper = new EnabledHelper(textView);
        }

        private boolean isEmojiUnavailable() {
            return !EmojiCompat.isConfigured();
        }

        InputFilter[] wrapFilters(InputFilter[] filters) {
            return this.isEmojiUnavailable() ? filters : this.enabledHelper.wrapFilters(filters);
        }

        /**
         * Reports the remembered flag even while emoji support is not configured.
         */
        public boolean isEnabled() {
            return this.enabledHelper.isEnabled();
        }

        void refreshTransformation(boolean isEmojiEnabled) {
            if (!this.isEmojiUnavailable()) {
                this.enabledHelper.refreshTransformation(isEmojiEnabled);
            }
        }

        void setEnabled(boolean emojiEnabled) {
            if (this.isEmojiUnavailable()) {
                // only remember the flag until emoji support is configured
                this.enabledHelper.setEnabledFlag(emojiEnabled);
            } else {
                this.enabledHelper.setEnabled(emojiEnabled);
            }

        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            return this.isEmojiUnavailable() ? transformationMethod : this.enabledHelper.wrapTransformationMethod(transformationMethod);
        }
    }

    static class EmojiHelperBase {
        EmojiHelperBase() {
        }

        // every subclass overrides these; the base bodies are never meant to run
        InputFilter[] wrapFilters(InputFilter[] filters) {
            throw null;
        }

        TransformationMethod wrapTransformationMethod(TransformationMethod transformationMethod) {
            throw null;
        }

        public boolean isEnabled() {
            throw null;
        }

        void setEnabled(boolean emojiEnabled) {
            throw null;
        }

        void refreshTransformation(boolean isEmojiEnabled) {
            throw null;
        }
    }
}
