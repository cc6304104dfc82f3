/*
 * WebView measured at its full content height, as NoScrollTCWebView is, so that a scrolling parent
 * does the scrolling.
 */
package com.obrania.tingshudaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 类说明：webview 测量
 */
public class NoScrollWebView extends WebView {
    public NoScrollWebView(Context mContext, AttributeSet mAttributeSet) {
        super(mContext,mAttributeSet);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The same AT_MOST cap of 536870911 pixels leaves the height effectively unbounded.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
