/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: a small list of strings (optional
 * icons) shown next to the atView; tapping one reports it to the OnSelectListener. Custom row
 * layouts (bindLayoutId / bindItemLayoutId) are not supported; the built-in rows are used.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class AttachListPopupView extends AttachPopupView {
    private String[] data;
    private int[] iconIds;
    private OnSelectListener selectListener;

    public AttachListPopupView(Context context) {
        super(context);
    }

    public AttachListPopupView setStringData(String[] data, int[] iconIds) {
        this.data = data;
        this.iconIds = iconIds;
        return this;
    }

    public AttachListPopupView setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    protected View createImplView(ViewGroup container) {
        return ListItems.build(this, null, data, iconIds, selectListener);
    }
}
