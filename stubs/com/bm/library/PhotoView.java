/*
 * Stand-in for PhotoView (com.bm.library), a zoomable ImageView, which is not served here. It shows
 * its image as a plain ImageView; enable() only records that zooming was asked for (no gestures).
 */
package com.bm.library;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private boolean zoomEnabled;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        zoomEnabled = true;
    }

    /** Where the image is shown: its bounds in the view (as PhotoView's Info). */
    public Info getInfo() {
        RectF rect = new RectF(getDrawable() == null ? new android.graphics.Rect() : getDrawable().getBounds());
        getImageMatrix().mapRect(rect);
        return new Info(rect);
    }

    public static class Info {
        public final RectF mImgRect;

        Info(RectF imgRect) {
            mImgRect = imgRect;
        }

        @Override
        public String toString() {
            return mImgRect.width() + "x" + mImgRect.height();
        }
    }
}
