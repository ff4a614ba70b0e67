package com.lanvozo.shared.filepicker.internal.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvozo.shared.filepicker.R;

import java.util.Locale;

/**
 * Rounded square in the colour of the file's kind, with a white glyph: picture, play, microphone
 * or page.
 */
public final class FileIconView extends FrameLayout {
    private final ImageView glyph;
    private final GradientDrawable square = new GradientDrawable();

    public FileIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        square.setCornerRadius(getResources().getDimension(R.dimen.fp_icon_radius));
        setBackground(square);
        glyph = new ImageView(context);
        int pad = getResources().getDimensionPixelSize(R.dimen.fp_icon_size) / 5;
        glyph.setPadding(pad, pad, pad, pad);
        glyph.setImageTintList(ColorStateList.valueOf(0xFFFFFFFF));
        addView(glyph, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFile(0, null);
    }

    /** type: 1 image, 2 video, 3 audio; any other type is coloured by the name's extension. */
    public void setFile(int type, String name) {
        glyph.setImageResource(type == 1 ? R.drawable.fp_ic_image : type == 2 ? R.drawable.fp_ic_play
                : type == 3 ? R.drawable.fp_ic_mic : R.drawable.fp_ic_file);
        square.setColor(getContext().getColor(colorFor(type, name)));
    }

    private static int colorFor(int type, String name) {
        if (type == 1) return R.color.fp_kind_image;
        if (type == 2) return R.color.fp_kind_video;
        if (type == 3) return R.color.fp_kind_audio;
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        String ext = lower.substring(lower.lastIndexOf('.') + 1);
        switch (ext) {
            case "pdf": return R.color.fp_kind_pdf;
            case "doc": case "docx": case "odt": case "rtf": return R.color.fp_kind_word;
            case "xls": case "xlsx": case "ods": case "csv": return R.color.fp_kind_sheet;
            case "ppt": case "pptx": case "odp": return R.color.fp_kind_slide;
            case "txt": case "md": case "log": case "json": case "xml": return R.color.fp_kind_text;
            case "zip": case "rar": case "7z": case "tar": case "gz": return R.color.fp_kind_zip;
            default: return R.color.fp_kind_file;
        }
    }
}
