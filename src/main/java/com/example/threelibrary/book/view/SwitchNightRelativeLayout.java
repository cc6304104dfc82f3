/*
 * Container that inflates a night-switch layout in its constructor and adds it as a child. Because
 * this happens before any XML children are attached, the inflated view becomes child 0.
 */
package com.example.threelibrary.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.threelibrary.R;

public class SwitchNightRelativeLayout extends RelativeLayout {
    private View nightSwitchView;

    public SwitchNightRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchNightRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With a null parent the inflated root loses its layout_* attributes and gets wrap_content
        // defaults from addView.
        nightSwitchView = LayoutInflater.from(getContext()).inflate(R.layout.layout_switch_night, null);
        final ImageView switchIcon = nightSwitchView.findViewById(R.id.tv_icon);
        addView(nightSwitchView);
    }


}
