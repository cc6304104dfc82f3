/*
 * Stand-in for bm-library's PhotoView (com.bm.library), not the real library: an ImageView that,
 * once enable() is called, zooms with a two-finger pinch (1x to 3x); getInfo() describes where the
 * image is drawn.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Switches on the pinch zoom. */
    public void enable() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(3f, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /** The image's drawn bounds in this view and the zoom, or empty bounds without an image. */
    public Info getInfo() {
        RectF rect = new RectF();
        if (getDrawable() != null) {
            rect.set(getDrawable().getBounds());
            getImageMatrix().mapRect(rect);
        }
        return new Info(rect, getScaleX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null && event.getPointerCount() > 1) {
            return scaleDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
