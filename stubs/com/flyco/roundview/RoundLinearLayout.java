/*
 * Stand-in for FlycoRoundView (com.flyco.roundview), not the real library: a plain LinearLayout;
 * the rounded-background rv_* attributes are not supported (the layouts here set none).
 */
package com.flyco.roundview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RoundLinearLayout extends LinearLayout {
    public RoundLinearLayout(Context context) {
        super(context);
    }

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
