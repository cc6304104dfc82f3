/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: a popup placed next to the view
 * given with XPopup.Builder.atView — below it, or above it when there is no room below, aligned
 * with its left edge (or its right edge when there is no room to the right). Without an atView it
 * is centred.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class AttachPopupView extends BasePopupView {
    protected PopupContainer attachPopupContainer;

    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        attachPopupContainer = new PopupContainer(getContext());
        attachPopupContainer.maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * .85f);
        attachPopupContainer.maxHeight = getMaxHeight();
        View impl = createImplView(attachPopupContainer);
        if (impl != null) {
            attachPopupContainer.addView(impl);
            float r = dp(6);
            applyDefaultBackground(impl, new float[]{r, r, r, r, r, r, r, r});
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.TOP | Gravity.START;
        addView(attachPopupContainer, lp);
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeNextToAtView();
            }
        });
    }

    private void placeNextToAtView() {
        View atView = popupInfo == null ? null : popupInfo.atView;
        int width = attachPopupContainer.getWidth();
        int height = attachPopupContainer.getHeight();
        if (atView == null || !atView.isAttachedToWindow()) {
            attachPopupContainer.setTranslationX((getWidth() - width) / 2f);
            attachPopupContainer.setTranslationY((getHeight() - height) / 2f);
            return;
        }
        int[] at = new int[2];
        int[] self = new int[2];
        atView.getLocationInWindow(at);
        getLocationInWindow(self);
        int atLeft = at[0] - self[0];
        int atTop = at[1] - self[1];
        int x = atLeft;
        if (x + width > getWidth()) {
            x = Math.max(0, atLeft + atView.getWidth() - width);
        }
        int y = atTop + atView.getHeight();
        if (y + height > getHeight()) {
            y = Math.max(0, atTop - height);
        }
        attachPopupContainer.setTranslationX(x);
        attachPopupContainer.setTranslationY(y);
    }
}
