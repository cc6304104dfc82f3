/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: a popup whose content spans the
 * screen width at the bottom, at most getMaxHeight() high (no limit when 0). Content without a
 * background gets a card with rounded top corners. No drag-to-close.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class BottomPopupView extends BasePopupView {
    protected PopupContainer bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        bottomPopupContainer = new PopupContainer(getContext());
        bottomPopupContainer.maxHeight = getMaxHeight();
        View impl = createImplView(bottomPopupContainer);
        if (impl != null) {
            bottomPopupContainer.addView(impl);
            float r = dp(12);
            applyDefaultBackground(impl, new float[]{r, r, r, r, 0, 0, 0, 0});
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        addView(bottomPopupContainer, lp);
    }
}
