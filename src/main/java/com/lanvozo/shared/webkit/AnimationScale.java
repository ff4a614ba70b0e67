/*
 * Reports whether the system animator duration scale is zero or below, which the menu treats as
 * animations turned off.
 */
package com.lanvozo.shared.webkit;

import android.content.Context;
import android.provider.Settings;

/**
 * 读取系统「动画时长缩放」，缩放为 0 或以下时视为动画已关闭。
 */
final class AnimationScale {

    private AnimationScale() {
    }

    /**
     * A null context, a missing setting (default 1) or any exception counts as animations enabled.
     */
    static boolean animationsDisabled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            float scale = Settings.Global.getFloat(
                    context.getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE,
                    1f);
            return scale <= 0f;
        } catch (Exception ignored) {
            return false;
        }
    }
}
