/*
 * Displays a drawable through an image matrix built from one uniform scale and a translation.
 * Pinch, double-tap and drag change only scale, offsetX and offsetY, and applyMatrix then rebuilds
 * the matrix. The fit scale, minScale, is recomputed whenever the drawable or layout size changes,
 * and maxScale is four times it. Each zoom or pan step passes through clampOffsets, which centres
 * the image on an axis where it is smaller than the view and otherwise keeps its edges from moving
 * inside the view. While zoomed or pinching, the view asks its parent not to intercept touches, so
 * a surrounding pager gets swipes only at fit scale.
 */
package com.lanvozo.shared.mediapicker.internal.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    /**
     * Current uniform scale, in view pixels per drawable pixel.
     */
    private float scale = 1f;
    private float minScale = 1f;
    /**
     * These 1 and 4 defaults hold only until the first successful fitToDrawable.
     */
    private float maxScale = 4f;
    /**
     * Position of the drawable's top-left corner in view pixels, applied after scaling.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Last pointer position used for panning; it is reset on down, during a pinch and when a
     * finger lifts, so the next move never jumps.
     */
    private float lastTouchX;
    private float lastTouchY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private Runnable tapListener;
    private ValueAnimator zoomAnimator;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is needed for setImageMatrix to take effect; super is called directly
        // because it is used during construction.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between fit and double fit, capped at maxScale. With minScale 0.5, a
                // scale above 0.75 returns to 0.5, otherwise the target is min(2.0, 1.0) = 1.0.
                float target = scale > minScale * 1.5f ? minScale : Math.min(maxScale, minScale * 2f);
                animateZoom(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.run();
                }
                return true;
            }
        });
    }

    public void setOnTapListener(Runnable listener) {
        tapListener = listener;
    }

    public boolean isZoomed() {
        // Counts as zoomed only when more than 5% above fit; with minScale 0.5, the scale must
        // exceed 0.525.
        return scale > minScale * 1.05f;
    }

    /**
     * Also stops any running double-tap animation, so it cannot keep changing the scale after the
     * reset.
     */
    public void resetZoom() {
        cancelZoomAnimation();
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        fitToDrawable(drawable);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A size change refits the image, which drops any current zoom.
        if (changed) {
            fitToDrawable(getDrawable());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before the first layout the width is 0 and this fit is skipped; onLayout then fits once
        // the size is known.
        fitToDrawable(drawable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // At fit scale the parent may still take the gesture, for example a pager swipe; once
            // zoomed, the drag stays with this view.
            lockParentTouch(isZoomed());
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger always locks the parent, since it starts a pinch.
            lockParentTouch(true);
        }

        // Both detectors see every event, so double-taps and pinches are recognised alongside the
        // panning below.
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // During a pinch, panning is skipped but the last position is tracked, so the drag after
        // the pinch starts without a jump.
        if (scaleDetector.isInProgress()) {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            lockParentTouch(true);
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // At fit scale a drag does not move the image, leaving the gesture to the parent.
                if (isZoomed()) {
                    float dx = event.getX() - lastTouchX;
                    float dy = event.getY() - lastTouchY;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    offsetX += dx;
                    offsetY += dy;
                    clampOffsets();
                    applyMatrix();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pan goes on from a finger that stays, as index 0 may now be another finger.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastTouchX = event.getX(remaining);
                lastTouchY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isZoomed()) {
                    clampOffsets();
                    applyMatrix();
                }
                // Releases the parent lock at the end of every gesture, so the next gesture starts
                // unlocked.
                lockParentTouch(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void lockParentTouch(boolean lock) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(lock);
        }
    }

    private void fitToDrawable(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        // Skips fitting while the view is unmeasured or the drawable has no intrinsic size, such
        // as a plain colour drawable, which reports -1.
        if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        // Fits the whole image inside the view. A 1080x1920 view and a 2000x1000 drawable give
        // scaleX 0.54 and scaleY 1.92, so minScale is 0.54, offsetX is 0 and offsetY is (1920 -
        // 540) / 2 = 690.
        float scaleX = viewWidth / (float) drawableWidth;
        float scaleY = viewHeight / (float) drawableHeight;
        minScale = Math.min(scaleX, scaleY);
        maxScale = minScale * 4f;
        scale = minScale;
        offsetX = (viewWidth - drawableWidth * scale) / 2f;
        offsetY = (viewHeight - drawableHeight * scale) / 2f;
        applyMatrix();
    }

    private void clampOffsets() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        float scaledWidth = drawableWidth * scale;
        float scaledHeight = drawableHeight * scale;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // Narrower than the view: centre it. Wider: offset ranges from viewWidth - scaledWidth up
        // to 0, so neither edge pulls inside. A 2160px image in a 1080px view allows offsets from
        // -1080 to 0.
        if (scaledWidth <= viewWidth) {
            offsetX = (viewWidth - scaledWidth) / 2f;
        } else {
            offsetX = Math.min(0f, Math.max(viewWidth - scaledWidth, offsetX));
        }

        if (scaledHeight <= viewHeight) {
            offsetY = (viewHeight - scaledHeight) / 2f;
        } else {
            offsetY = Math.min(0f, Math.max(viewHeight - scaledHeight, offsetY));
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (minScale <= 0f) {
            return;
        }
        // Clamps the new scale to between minScale and maxScale; when it is already at a limit,
        // the early return leaves the offsets untouched.
        float newScale = Math.max(minScale, Math.min(maxScale, scale * factor));
        if (newScale == scale) {
            return;
        }
        float scaleFactor = newScale / scale;
        // Keeps the point under the focus fixed. With focus 500, offset 0 and a factor of 2, the
        // offset becomes -500, so the image point that was at 500 stays at 500.
        offsetX = focusX - (focusX - offsetX) * scaleFactor;
        offsetY = focusY - (focusY - offsetY) * scaleFactor;
        scale = newScale;
        clampOffsets();
        applyMatrix();
    }

    private void animateZoom(float targetScale, float focusX, float focusY) {
        cancelZoomAnimation();
        float startScale = scale;
        // Animates a 0 to 1 fraction over 200ms, which each frame maps onto a scale between the
        // start and the target.
        zoomAnimator = ValueAnimator.ofFloat(0f, 1f);
        zoomAnimator.setDuration(200);
        zoomAnimator.setInterpolator(new DecelerateInterpolator());
        zoomAnimator.addUpdateListener(animation -> {
            float fraction = (float) animation.getAnimatedValue();
            float newScale = startScale + (targetScale - startScale) * fraction;
            float oldScale = scale;
            if (oldScale <= 0f) {
                return;
            }
            // Each frame applies only the change from the current scale, so the focus point stays
            // fixed on every step.
            float factor = newScale / oldScale;
            offsetX = focusX - (focusX - offsetX) * factor;
            offsetY = focusY - (focusY - offsetY) * factor;
            scale = newScale;
            clampOffsets();
            applyMatrix();
        });
        zoomAnimator.start();
    }

    private void cancelZoomAnimation() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
            zoomAnimator = null;
        }
    }

    private void applyMatrix() {
        // The scale is applied first and the translation second, so offsets are in view pixels
        // rather than drawable pixels.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        setImageMatrix(matrix);
    }
}
