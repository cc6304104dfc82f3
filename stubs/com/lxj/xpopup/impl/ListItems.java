/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: builds the rows of the list popups
 * (one TextView per string, optional left icon); a tap reports onSelect(position, text) and
 * dismisses the popup when autoDismiss (the default).
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnSelectListener;

final class ListItems {
    private ListItems() {
    }

    static View build(final BasePopupView popup, CharSequence title, final String[] data, int[] iconIds,
                      final OnSelectListener listener) {
        Context context = popup.getContext();
        boolean dark = popup.popupInfo != null && popup.popupInfo.isDarkTheme;
        int textColor = dark ? Color.WHITE : 0xFF333333;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(16);
            titleView.setTextColor(textColor);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(px(context, 16), px(context, 14), px(context, 16), px(context, 10));
            column.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                final int position = i;
                TextView row = new TextView(context);
                row.setText(data[i]);
                row.setTextSize(15);
                row.setTextColor(textColor);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinWidth(px(context, 120));
                row.setPadding(px(context, 16), px(context, 12), px(context, 16), px(context, 12));
                if (iconIds != null && i < iconIds.length && iconIds[i] != 0) {
                    row.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
                    row.setCompoundDrawablePadding(px(context, 8));
                }
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSelect(position, data[position]);
                        }
                        if (popup.popupInfo == null || !Boolean.FALSE.equals(popup.popupInfo.autoDismiss)) {
                            popup.dismiss();
                        }
                    }
                });
                column.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(column);
        return scroll;
    }

    static int px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
