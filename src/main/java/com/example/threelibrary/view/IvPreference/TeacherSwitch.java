/*
 * A title-and-switch settings row whose checked state is kept as "true" or "false" text in the
 * inherited value. The boolean setter converts the flag to that text. A changed value is stored
 * through PrefBase, and then the switch is set from Boolean.parseBoolean of the stored text.
 */
package com.example.threelibrary.view.IvPreference;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.view.switchbutton.SwitchButton;

public class TeacherSwitch extends PrefBase {

    private TextView titleView;
    private SwitchButton switchButton;

    public boolean isChecked() {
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

    @Override
    public void setValue(String newValue) {
        // When the new text equals the current value, neither the base setter nor the switch is
        // touched.
        if (!StringUtils.isEqual(value, newValue)) {
            super.setValue(newValue);
            switchButton.setChecked(isChecked());
        }
    }

    public void setValue(boolean checked) {
        setValue(Boolean.toString(checked));
    }

}
