/*
 * A settings row with a title, a subtitle, an optional header image, a right-hand arrow and a
 * description line. The title goes to PrefBase and to the title view. The other setters only style
 * or show and hide their widgets. Several setters do nothing when their view is absent.
 */
package com.example.threelibrary.view.IvPreference;

import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 带Logo, 带右箭头的条目
 */
public class PrefForward extends PrefBase {
    // SubTitle不提供title相同的接口
    private TextView titleView;
    private TextView subTitleView;
    private ImageView headerImageView;
    private ImageView arrowImageView;
    private TextView desView;

    public void setArrowImage(int resId) {
        arrowImageView.setImageResource(resId);
    }

    public void setArrowVisible(int visibility) {
        arrowImageView.setVisibility(visibility);
    }

    public void setDesText(String text) {
        // Null or empty text hides the description; any other text shows it.
        if (text == null || text.equals("")) {
            desView.setVisibility(GONE);
        }else {
            desView.setVisibility(VISIBLE);
            desView.setText(text);
        }

    }

    // 设置条目的标题logo
    public void setHeaderImage(int resId) {
        // The image is set only when headerMode is non-zero; otherwise the view is hidden and
        // resId is unused.
        if(headerMode == 0) {
            headerImageView.setVisibility(GONE);
        }else {
            headerImageView.setVisibility(VISIBLE);
            headerImageView.setImageResource(resId);
        }
    }

    /**
     * The argument is a color int, applied only when the title view exists.
     */
    public void setPrefTitleColor(int mCulor){
        if (titleView !=null){
            titleView.setTextColor(mCulor);
        }
    }

    public void setSubTitleColor(int color) {
        // A color of 0 is ignored, so the subtitle keeps its current color.
        if(color != 0)
        subTitleView.setTextColor(color);
    }

    public void setSubTitleContent(String text) {
        if (subTitleView != null) {
            subTitleView.setText(text);
        }
    }

    public void setSubTitleVisible(int visibility) {
        if (subTitleView != null) {
            subTitleView.setVisibility(visibility);
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    /**
     * The size is read as dip, so textSize 16 means 16 density-independent pixels.
     */
    public void setTitleSize(int textSize){
        if (titleView !=null){
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

}
