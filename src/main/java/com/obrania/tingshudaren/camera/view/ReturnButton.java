/*
 * Draws a white, anti-aliased chevron pointing down, in a view as wide as the size given to the
 * constructor and half as tall. The constructor derives every geometry value from that one size.
 * onDraw strokes a two-segment path from near the top-left corner down to the bottom centre and
 * back up to near the top-right.
 */
package com.obrania.tingshudaren.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Description:向下箭头按钮
 */

public class ReturnButton extends View {

    private Paint paint;
    private float padding;
    private int centerX;
    private int height;
    private int width;
    Path path;

    public ReturnButton(Context context, int size) {
        super(context);
        width = size;
        height = size / 2;
        centerX = size / 2;
        // padding is both the inset and the stroke width. For example, size 60 gives a padding of
        // 4, a height of 30 and a centerX of 30.
        padding = size / 15f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(padding);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Points are inset by padding sideways and by padding/2 vertically, so the thick stroke
        // stays inside the view. With size 60 the path runs (4,2) → (30,28) → (56,2).
        path.moveTo(padding, padding / 2);
        path.lineTo(centerX, height - padding / 2);
        path.lineTo(width - padding, padding / 2);
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so the view is always size by size/2.
        setMeasuredDimension(width, width / 2);
    }
}
