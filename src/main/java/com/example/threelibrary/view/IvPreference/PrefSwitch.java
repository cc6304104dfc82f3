/*
 * A settings row with a title and an on/off switch. The checked state is stored in the inherited
 * value as the text "true" or "false". The title text and its size can be set, and the title can
 * carry a header drawable. A value change goes through PrefBase and then sets the switch from the
 * parsed text.
 */
package com.example.threelibrary.view.IvPreference;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.view.switchbutton.SwitchButton;

public class PrefSwitch extends PrefBase {

    private TextView titleView;
    private SwitchButton switchButton;

    public boolean isChecked() {
        // Null or any text other than "true" (case ignored) means unchecked.
        return Boolean.parseBoolean(value);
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

    public void setTitleSize(int textSize) {
        if (titleView != null) {
            // Skipped when there is no title view; otherwise the size is read as dip.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

    @Override
    public void setValue(String value) {
        // The early comparison keeps an equal value from re-setting the switch or firing the
        // change listener.
        if (!StringUtils.isEqual(this.value, value)) {
            super.setValue(value);
            switchButton.setChecked(isChecked());
        }
    }

    public void setValue(boolean checked) {
        setValue(Boolean.toString(checked));
    }

}
