/*
 * WebView measured at its full content height, so that a scrolling parent does the scrolling.
 */
package com.obrania.tingshudaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NoScrollTCWebView extends WebView {
    /**
     * Integer.MAX_VALUE >> 2 is 536870911, which fits the 30-bit size field of a MeasureSpec, so
     * the AT_MOST height is effectively unbounded.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //回呼这个方法，specSize的值是设定的高度值，这样让话把高度值写死了
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));//MeasureSpec.AT_MOST-表示子布局最多为由父布局指定的SpecSize值
    }

    protected NoScrollTCWebView() {
        super(null);
    }

    public NoScrollTCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
