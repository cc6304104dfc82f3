/*
 * Turns a linear layout holding two RelativeLayout children into a pair of buttons. Once inflation
 * finishes, each child gets a click handler that forwards to the first or second method of one
 * shared callback. The handlers look the callback up at click time, so it can be registered before
 * or after inflation, and clicks made while none is set are dropped.
 */
package com.example.threelibrary.zujian;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 包含两个按钮的悬浮式linearlayout
 */

public class DetailFloatLinearLayout extends LinearLayout {

    /**
     * Read on every click rather than captured, so it can be replaced at any time; null means
     * clicks do nothing.
     */
    private FloatBottomClickListener clickListener;

    // 两个子布局
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    @Override
    protected void onFinishInflate() {
        // Runs after the XML children have been added. The first two children must be
        // RelativeLayouts in that order, or the casts throw ClassCastException; child 0 maps to
        // onFirstClick and child 1 to onSecondClick.
        super.onFinishInflate();
        //当布局文件完成加载时调用
        firstLayout = (RelativeLayout) getChildAt(0);
        secondLayout = (RelativeLayout) getChildAt(1);

        firstLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFirstClick(v);
                }
            }
        });

        secondLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onSecondClick(v);
                }
            }
        });
    }

    /**
     * 设置监听器回调
     */
    public void setOnFloatBottomClickListener(FloatBottomClickListener listener) {
        this.clickListener = listener;
    }

    protected DetailFloatLinearLayout() {
        super(null);
    }

    /**
     * Listeners are not wired here because the children do not exist yet during construction.
     */
    public DetailFloatLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 给按钮设置一个监听器回调
     */
    public interface FloatBottomClickListener {
        void onSecondClick(View v);
        void onFirstClick(View v);
    }
}
