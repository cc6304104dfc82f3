/*
 * Draws a bar that grows from the left edge, with a length of progress out of 15000 of the view
 * width. The bar uses a selectable colour, or red once it is cancelled. Each setter stores its
 * value and calls invalidate, so onDraw reads the current state. When the computed length reaches
 * the full width, no bar is drawn and the end listener is called instead.
 */
package com.example.threelibrary.circle.weichatsamplevideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.example.threelibrary.R;

public class BothWayProgressBar extends View {
    private int progress;
    private Paint normalPaint;
    private Paint cancelPaint;
    private boolean cancelled;
    private int visibility;
    private OnProgressEndListener progressEndListener;

    public BothWayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        cancelled = false;
        // Starts hidden, so nothing is drawn until setVisibility(VISIBLE) is called.
        visibility = INVISIBLE;
        normalPaint = new Paint();
        normalPaint.setColor(getResources().getColor(R.color.title_layout_bg));
        cancelPaint = new Paint();
        cancelPaint.setColor(Color.RED);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visibility == View.VISIBLE) {
            int height = getHeight();
            int width = getWidth();
            // With a width of 1080 and progress 7500, integer maths gives a bar of 540 px. From
            // progress 15000 upward the length reaches the width, so the listener fires on every
            // redraw.
            if (progress * width / 15000 < width) {
                canvas.drawRect(0, 0, progress * width / 15000, height, cancelled ? cancelPaint : normalPaint);
            } else {
                // 进度条跑完
                if (progressEndListener != null) {
                    progressEndListener.onProgressEnd();
                }
            }
        } else {
            canvas.drawColor(Color.argb(0,0,0,0));
        }
    }

    public void setCancel(boolean cancel) {
        cancelled = cancel;
        invalidate();
    }

    public void setOnProgressEndListener(OnProgressEndListener listener) {
        progressEndListener = listener;
    }

    /**
     * 设置不同场景的不同进度条颜色
     */
    public void setPainColorType(int components) {
        // Values other than 0, 1 and 2 leave the colour as it is. There is no invalidate here, so
        // the change shows on the next redraw.
        switch (components) {
            case 0:
                normalPaint.setColor(getResources().getColor(R.color.title_layout_bg));
                break;
            case 1:
                normalPaint.setColor(getResources().getColor(R.color.teacher_reveal_color_new));
                break;
            case 2:
                normalPaint.setColor(getResources().getColor(R.color.leader_reveal_color));
                break;
        }

    }

    public interface OnProgressEndListener {
        void onProgressEnd();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void setVisibility(int visibility) {
        // The value is only stored for onDraw, not passed to super, so this switches the drawing
        // rather than the view's own visibility.
        this.visibility = visibility;
        invalidate();
    }
}
