/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: a popup whose content sits in the
 * middle of the screen, at most 85% of the screen wide and getMaxHeight() (default 85% of the
 * screen) high. Content without a background gets a rounded card.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class CenterPopupView extends BasePopupView {
    protected PopupContainer centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        centerPopupContainer = new PopupContainer(getContext());
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        centerPopupContainer.maxWidth = (int) (screenWidth * .85f);
        centerPopupContainer.maxHeight = getMaxHeight() > 0 ? getMaxHeight() : (int) (screenHeight * .85f);
        View impl = createImplView(centerPopupContainer);
        if (impl != null) {
            centerPopupContainer.addView(impl);
            float r = dp(12);
            applyDefaultBackground(impl, new float[]{r, r, r, r, r, r, r, r});
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(centerPopupContainer, lp);
    }
}
