/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: called when the image viewer moves
 * to another page, so the caller can hand it the matching source view (updateSrcView).
 */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.ImageViewerPopupView;

public interface OnSrcViewUpdateListener {
    void onSrcViewUpdate(ImageViewerPopupView popupView, int position);
}
