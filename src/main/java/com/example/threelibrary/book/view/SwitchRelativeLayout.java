/*
 * Two-part section made of a content layout and a toggle layout, both read by position once
 * inflation finishes. setVisibility routes VISIBLE and GONE mainly to the content, fading it with
 * a 200 ms alpha animation. Fields are null until onFinishInflate runs, so VISIBLE or GONE before
 * that throws a NullPointerException.
 */
package com.example.threelibrary.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SwitchRelativeLayout extends RelativeLayout {
    private RelativeLayout contentLayout;
    private RelativeLayout toggleLayout;

    public SwitchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Child 0 and child 1 must both be RelativeLayouts, and the toggle's first child must be
        // an ImageView, or the casts throw ClassCastException.
        contentLayout = (RelativeLayout) getChildAt(0);
        toggleLayout = (RelativeLayout) getChildAt(1);
        ImageView arrow = (ImageView) toggleLayout.getChildAt(0);
    }

    public void setShow(boolean isShow) {
    }

    @Override
    public void setVisibility(int visibility) {
        // VISIBLE shows the layout again and fades the content in; GONE fades only the content out
        // over 200 ms and leaves the toggle shown. INVISIBLE hides the whole layout without animation.
        switch (visibility) {
            case VISIBLE:
                super.setVisibility(VISIBLE);
                contentLayout.setVisibility(VISIBLE);
                // An alpha of 0 to 1 inside the set makes the content fade fully in over the
                // duration set on the set.
                AnimationSet show = new AnimationSet(true);
                AlphaAnimation alphaShow = new AlphaAnimation(0, 1);
                show.addAnimation(alphaShow);
                show.setDuration(200);
                contentLayout.startAnimation(show);
                break;
            case INVISIBLE:
                super.setVisibility(INVISIBLE);
                break;
            case GONE:
                // The superclass is not called here, so this layout keeps whatever visibility it
                // had; a later VISIBLE call shows the content again.
                contentLayout.setVisibility(GONE);
                AnimationSet gone = new AnimationSet(true);
                AlphaAnimation alphaGone = new AlphaAnimation(1, 0);
                gone.addAnimation(alphaGone);
                gone.setDuration(200);
                contentLayout.startAnimation(gone);
                break;
            default:
                break;
        }
    }
}
