/*
 * Mutable holder for one suggestion: the text shown in its row and the listener run when that row
 * is tapped. Both are null until set.
 */
package app.list;

import android.view.View;

/**
 * 建议项
 */
public class SuggestItem {

    private String text;
    private View.OnClickListener clickListener;


    public View.OnClickListener getClickListener() {
        return clickListener;
    }


    public String getText() {
        return text;
    }


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public void setText(String text) {
        this.text = text;
    }


}
