/*
 * A LinearLayout whose constructor builds its only child, a 16sp fake-bold TextView. setTitle
 * writes into that child. setOnTitleClickListener puts the click handler on the whole layout, so a
 * tap anywhere inside it counts.
 */
package com.example.threelibrary.view.title;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Section heading of a page (SquareHistoryFragment's "附近周边" / hot list): one bold title line;
 * a tap on it goes to the OnTitleClickListener.
 */
public class TitlePrimary extends LinearLayout {

    public interface OnTitleClickListener {
        void onTitleClick(View view);
    }

    private final TextView titleView;

    public TitlePrimary(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.getPaint().setFakeBoldText(true);
        addView(titleView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnTitleClickListener(final OnTitleClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is this layout, because the click listener is set on it rather than on
                // titleView. A later call replaces the earlier listener.
                listener.onTitleClick(v);
            }
        });
    }
}
