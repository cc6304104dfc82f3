/*
 * Panel container that slides in from the right while fading in when shown, and slides toward the
 * right while fading out when made gone. Each of the three visibility values is passed on to the
 * superclass, so the requested state is always applied; only the animation differs. INVISIBLE
 * changes state with no animation, and any other value is ignored. onFinishInflate reads its
 * children by position and by id, which ties this class to the order in its XML layout.
 */
package com.example.threelibrary.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.R;
import com.example.threelibrary.util.DensityUtil;

public class IndexLayout extends RelativeLayout {

    public IndexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // The casts require child 0 to be a TextView, child 1 a RelativeLayout and child 2 a
        // RecyclerView, or a ClassCastException is thrown when inflation finishes.
        TextView tv1 = (TextView) getChildAt(0);
        RelativeLayout rl = (RelativeLayout) getChildAt(1);
        RecyclerView rv = (RecyclerView) getChildAt(2);
        // findViewById searches the whole subtree and returns null if the layout has no view with
        // that id.
        TextView tvStatus = (TextView) findViewById(R.id.tv_status);
        TextView tvOrder = (TextView) findViewById(R.id.tv_order);
        ImageView ivOrder = (ImageView) findViewById(R.id.iv_order);
    }

    @Override
    public void setVisibility(int visibility) {
        switch (visibility) {
            case VISIBLE:
                super.setVisibility(VISIBLE);
                AnimationSet animationSet1 = new AnimationSet(true);
                // The arguments are fromX, toX, fromY, toY in pixels: the panel starts offset
                // right by the dpToPx value for 300 and slides to offset 0, with no vertical
                // movement.
                TranslateAnimation translateAnimation1 = new TranslateAnimation(DensityUtil.dpToPx(getContext(), 300), 0, 0, 0);
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
                animationSet1.addAnimation(translateAnimation1);
                animationSet1.addAnimation(alphaAnimation1);
                // Duration set on the set reaches both child animations, so the slide and the fade
                // both last 200 ms.
                animationSet1.setDuration(200);
                this.startAnimation(animationSet1);
                break;
            case INVISIBLE:
                super.setVisibility(INVISIBLE);
                break;
            case GONE:
                super.setVisibility(GONE);
                AnimationSet animationSet = new AnimationSet(true);
                // Mirror of the show animation: from offset 0 to the dpToPx value for 300, with
                // alpha going 1 to 0.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, DensityUtil.dpToPx(getContext(), 300), 0, 0);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setDuration(200);
                this.startAnimation(animationSet);
                break;
            default:
                break;
        }
    }
}
