/*
 * A settings row that shows a title on the left and the display form of its value on the right,
 * with an optional arrow. setValue stores the value through PrefBase and then puts displayValue in
 * the value view. A ValueParser set on the row decides the text shown there. The other setters
 * style the title, the value text and the arrow.
 */
package com.example.threelibrary.view.IvPreference;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PrefKeyValue extends PrefBase {

    static {
        new ValueParser() {

            @Override
            public String parse(String value) {
                return TextUtils.isEmpty(value) ? "未设置" : value;
            }
        };
    }

    private TextView titleView;
    private TextView valueView;
    private ImageView arrowView;

    // 值：VISIBLE GONE INVISIBLE
    private int forwardVisibility;

    public void setArrowDrawable(int resId) {
        arrowView.setImageResource(resId);
    }

    /**
     * Only the exact lowercase strings "gone", "visible" and "invisible" are recognised. Null or
     * any other string keeps the previous setting. Before any match the field is 0, which is
     * View.VISIBLE, so the arrow is shown.
     */
    public void setForwardVisibility(String visibility) {
        if (visibility != null){
            if (visibility.equals("gone")){
                forwardVisibility= View.GONE;
            }else if (visibility.equals("visible")){
                forwardVisibility= View.VISIBLE;
            }else if (visibility.equals("invisible")){
                forwardVisibility= View.INVISIBLE;
            }
        }
        arrowView.setVisibility(forwardVisibility);
    }

    public void setHeaderImage(int resId) {
        Drawable drawable =getResources().getDrawable(resId);
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }

    public void setTitleColor(String color){
        // Accepts strings such as "#RRGGBB"; an unrecognised string makes Color.parseColor throw.
        titleView.setTextColor(Color.parseColor(color));
    }

    public void setTitleSize(int textSize){
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        valueView.setText(displayValue);
    }

    public void setValueColor(String color){
        valueView.setTextColor(Color.parseColor(color));
    }

    public void setValueSize(int textSize){
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

}
