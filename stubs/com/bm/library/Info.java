/*
 * Stand-in for bm-library's PhotoView (com.bm.library), not the real library: where PhotoView
 * draws its image and at what zoom.
 */
package com.bm.library;

import android.graphics.RectF;

public class Info {
    public final RectF imgRect;
    public final float scale;

    public Info(RectF imgRect, float scale) {
        this.imgRect = imgRect;
        this.scale = scale;
    }

    @Override
    public String toString() {
        return imgRect.width() + "x" + imgRect.height() + " @" + scale;
    }
}
