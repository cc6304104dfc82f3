/*
 * Reader menu overlay holding a top bar and a bottom bar, picked up by child position after
 * inflation. Showing makes the bars visible and slides the top bar down from above and the bottom
 * bar up from below, both fading in over 200 ms; GONE plays the reverse. The bar fields are null
 * until onFinishInflate runs, so setVisibility with VISIBLE or GONE before that throws a
 * NullPointerException. Translation distances come from DensityUtil.dpToPx and are recomputed on
 * each call.
 */
package com.example.threelibrary.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.example.threelibrary.util.DensityUtil;

public class ReaderMenuLayout extends RelativeLayout {
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;

    public ReaderMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReaderMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Children 2 and 3 must be RelativeLayouts; children 0 and 1 are not referenced here.
        topLayout = (RelativeLayout) getChildAt(2);
        bottomLayout = (RelativeLayout) getChildAt(3);
    }

    public void setShow(boolean isShow) {
    }

    @Override
    public void setVisibility(int visibility) {
        // The dpToPx value for 110 is how far the top bar travels and the value for 60 is how far
        // the bottom bar travels.
        int topMenuHeight = DensityUtil.dpToPx(getContext(), 110);
        int bottomMenuHeight = DensityUtil.dpToPx(getContext(), 60);
        // Only INVISIBLE hides this layout itself. VISIBLE also shows this layout, and GONE acts
        // on the two bars alone.
        switch (visibility) {
            case VISIBLE:
                super.setVisibility(VISIBLE);
                topLayout.setVisibility(VISIBLE);
                bottomLayout.setVisibility(VISIBLE);
                AnimationSet topShow = new AnimationSet(true);
                // A negative fromY places the top bar above its resting spot, so it moves down to
                // offset 0.
                TranslateAnimation topTranslateShow = new TranslateAnimation(0, 0, -topMenuHeight, 0);
                AlphaAnimation alphaShow = new AlphaAnimation(0, 1);
                topShow.addAnimation(topTranslateShow);
                topShow.addAnimation(alphaShow);
                topShow.setDuration(200);
                topLayout.startAnimation(topShow);

                AnimationSet bottomShow = new AnimationSet(true);
                // A positive fromY places the bottom bar below its resting spot, so it moves up to
                // offset 0.
                TranslateAnimation bottomTranslateShow = new TranslateAnimation(0, 0, bottomMenuHeight, 0);
                bottomShow.addAnimation(bottomTranslateShow);
                bottomShow.addAnimation(alphaShow);
                bottomShow.setDuration(200);
                bottomLayout.startAnimation(bottomShow);
                break;
            case INVISIBLE:
                super.setVisibility(INVISIBLE);
                break;
            case GONE:
                topLayout.setVisibility(GONE);
                bottomLayout.setVisibility(GONE);
                AnimationSet topGone = new AnimationSet(true);
                // Reverse of the show path: the top bar moves from 0 up to minus the top distance
                // while fading out.
                TranslateAnimation topTranslateGone = new TranslateAnimation(0, 0, 0, -topMenuHeight);
                AlphaAnimation alphaGone = new AlphaAnimation(1, 0);
                topGone.addAnimation(topTranslateGone);
                topGone.addAnimation(alphaGone);
                topGone.setDuration(200);
                topLayout.startAnimation(topGone);

                AnimationSet bottomGone = new AnimationSet(true);
                // The bottom bar moves from 0 down by the bottom distance while fading out.
                TranslateAnimation bottomTranslateGone = new TranslateAnimation(0, 0, 0, bottomMenuHeight);
                bottomGone.addAnimation(bottomTranslateGone);
                bottomGone.addAnimation(alphaGone);
                bottomGone.setDuration(200);
                bottomLayout.startAnimation(bottomGone);
                break;
            default:
                break;
        }
    }
}
