/*
 * Draws one of two round icons, chosen by the type code passed to the constructor, in a square
 * view of the given size. Type 1 fills a light grey disc and draws a black outlined body on it: a
 * line, a half-circle arc and a line, plus a small filled triangle at its upper left. Type 2 fills
 * a white disc and strokes a green closed outline over it. Any other type draws only what
 * super.onDraw draws. Every coordinate is a fraction of size, fixed in the constructor.
 */
package com.obrania.tingshudaren.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Description:文件格式类型切换按钮，包括录像与拍照
 */

public class TypeButton extends View {


    private int type;
    private RectF arcBounds;
    private float centerX;
    private float centerY;
    private float radius;
    private Paint paint;
    private Path path;
    private float strokeWidth;
    private int size;
    private float unit;

    public TypeButton(Context context, int type, int size) {
        super(context);
        this.type = type;
        this.size = size;
        radius = size / 2.0f;
        centerX = size / 2.0f;
        centerY = size / 2.0f;
        paint = new Paint();
        path = new Path();
        strokeWidth = size / 50f;
        // unit sets the scale of the type 1 drawing. For example, size 120 gives a unit of 10, a
        // strokeWidth of 2.4 and a radius of 60.
        unit = size / 12f;
        // A 2*unit square whose left edge sits on the centre, so its circle's bottom point is
        // (centerX+unit, centerY+unit) and its top point is (centerX+unit, centerY-unit).
        arcBounds = new RectF(centerX, centerY - unit, centerX + unit * 2, centerY + unit);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (type == 1) {
            //绘制底层圆
            paint.setAntiAlias(true);
            paint.setColor(0xeeDCDCDC);
            paint.setStyle(Paint.Style.FILL);
            //绘制底层小灰色圆
            canvas.drawCircle(centerX, centerY, radius, paint);
            //绘制摄像机图形:1.摄像机主机
            paint.setColor(0xff000000);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            path.moveTo(centerX - unit / 7, centerY + unit);
            path.lineTo(centerX + unit, centerY + unit);
            // Starting at 90° and sweeping -180° runs from the bottom of arcBounds around its
            // right side to its top. The arc therefore joins the lineTo end before it and the
            // lineTo that follows.
            path.arcTo(arcBounds, 90, -180);
            path.lineTo(centerX - unit, centerY - unit);
            canvas.drawPath(path, paint);
            // Switching to FILL before the reset makes the triangle solid. Resetting drops the
            // outline already drawn, so that outline is not filled over.
            paint.setStyle(Paint.Style.FILL);
            //绘制摄像机图形：2.左上角三角形
            path.reset();
            // With size 120 (unit 10, centre 60) the triangle's corners are (50,45), (50,≈55.65)
            // and (44,50).
            path.moveTo(centerX - unit, (float) (centerY - unit * 1.5));
            path.lineTo(centerX - unit, (float) (centerY - unit / 2.3));
            path.lineTo((float) (centerX - unit * 1.6), centerY - unit);
            path.close();
            canvas.drawPath(path, paint);
        }

        if (type == 2) {
            //绘制底层圆
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);
            //绘制图片图形形状
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff00cc00);
            paint.setStrokeWidth(strokeWidth);
            // With size 120 the outline runs (40,60) → (≈54.3,≈75.6) → (90,≈45.9) → (≈54.3,≈72.8)
            // and closes back to the start.
            path.moveTo(centerX - size / 6f, centerY);
            path.lineTo(centerX - size / 21.2f, centerY + size / 7.7f);
            path.lineTo(centerX + size / 4f, centerY - size / 8.5f);
            path.lineTo(centerX - size / 21.2f, centerY + size / 9.4f);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The call to super is overridden at once by a fixed size-by-size square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size, size);
    }
}
