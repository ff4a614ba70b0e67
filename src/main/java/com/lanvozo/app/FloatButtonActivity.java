/*
 * Lets the user set the floating button's size and opacity with two seek bars while watching a
 * live preview. Each bar's progress is an offset from its minimum: size progress 0..50 maps to
 * 50..100 percent and alpha progress 0..80 to 20..100 percent. Only changes made by the user are
 * saved through ActionButton. A change on either bar redraws the preview from both current values.
 */
package com.lanvozo.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvozo.shared.webkit.ActionButton;

import config.Config;
import config.ConfigStore;

import ui.Toasts;

public class FloatButtonActivity extends AppCompatActivity {
    // Alpha seek bar covers 20..100 percent
    private static int alphaFromProgress(SeekBar seekBar) {
        return seekBar.getProgress() + 20;
    }

    // Size seek bar covers 50..100 percent
    private static int sizeFromProgress(SeekBar seekBar) {
        return seekBar.getProgress() + 50;
    }

    private void onBackClick(View view) {
        finish();
    }

    private void updatePreview(View preview, TextView sizeValue, TextView alphaValue, int sizePercent, int alphaPercent) {
        sizeValue.setText(getString(R.string.float_button_percent, sizePercent));
        alphaValue.setText(getString(R.string.float_button_percent, alphaPercent));

        // Width and height get the same pixel value, so the preview stays square and its
        // background is built for that diameter.
        int diameter = Toasts.toPx(this, ActionButton.sizeForPercent(sizePercent));
        ViewGroup.LayoutParams params = preview.getLayoutParams();
        params.width = diameter;
        params.height = diameter;
        preview.setLayoutParams(params);
        preview.setBackground(ActionButton.createBackground(this, diameter));
        // Converts a percent to a view alpha, e.g. 60 becomes 0.6f.
        preview.setAlpha(alphaPercent / 100.0f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Config config = ConfigStore.instance().load(this);
        Toasts.applyStyle(this, config != null ? config.style : null);
        setContentView(R.layout.activity_float_button);

        findViewById(R.id.float_button_back).setOnClickListener(this::onBackClick);

        View preview = findViewById(R.id.float_button_preview);
        TextView sizeValue = findViewById(R.id.float_size_value);
        TextView alphaValue = findViewById(R.id.float_alpha_value);
        SeekBar sizeSeek = findViewById(R.id.seek_float_size);
        SeekBar alphaSeek = findViewById(R.id.seek_float_alpha);

        final int sizePercent = ActionButton.getSizePercent(this);
        final int alphaPercent = ActionButton.getAlphaPercent(this);

        // These maximums plus the offsets 50 and 20 both end at 100 percent.
        sizeSeek.setMax(50);
        alphaSeek.setMax(80);

        sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 50;
                // setProgress calls made here in onCreate report fromUser false, so restoring the
                // stored values does not write them back.
                if (fromUser) {
                    ActionButton.setSizePercent(FloatButtonActivity.this, value);
                }
                updatePreview(preview, sizeValue, alphaValue, value, alphaFromProgress(alphaSeek));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        alphaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 20;
                if (fromUser) {
                    ActionButton.setAlphaPercent(FloatButtonActivity.this, value);
                }
                updatePreview(preview, sizeValue, alphaValue, sizeFromProgress(sizeSeek), value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Listeners are attached first so these calls refresh the preview. A stored size of 50
        // gives progress 0, which equals the starting progress and fires no callback, so
        // updatePreview is also called directly below.
        sizeSeek.setProgress(sizePercent - 50);
        alphaSeek.setProgress(alphaPercent - 20);
        updatePreview(preview, sizeValue, alphaValue, sizePercent, alphaPercent);
    }
}
