/*
 * Keeps a FrameLayout square, using its measured width as the side length whatever height the
 * parent offers.
 */
package com.lanvozo.shared.mediapicker.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 高度始终等于宽度的 FrameLayout。
 */
public class SquareCellView extends FrameLayout {
    public SquareCellView(Context c) { this(c, null); }
    public SquareCellView(Context c, AttributeSet a) { this(c, a, 0); }
    public SquareCellView(Context c, AttributeSet a, int s) { super(c, a, s); }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec measures children against the width too; a
        // cell 120 px wide measures its children for a 120 px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int w = getMeasuredWidth();
        setMeasuredDimension(w, w);
    }
}
