/*
 * A settings row with a title, an optional header image and a description line. The header image
 * is shown only when the inherited headerMode is non-zero.
 */
package com.example.threelibrary.view.IvPreference;

import android.widget.ImageView;
import android.widget.TextView;

// 带logo标签
public class LeaderPref extends PrefBase {
    private TextView titleView;
    private ImageView headerImageView;
    private TextView desView;

    public void setDesText(String text) {
        // Null or empty text hides the description view completely, so it takes no space in the
        // row.
        if (text == null || text.equals("")) {
            desView.setVisibility(GONE);
        }else {
            desView.setVisibility(VISIBLE);
            desView.setText(text);
        }

    }

    public void setHeaderImage(int resId) {
        // With headerMode 0 the resId is ignored and the image view is hidden.
        if(headerMode == 0) {
            headerImageView.setVisibility(GONE);
        }else {
            headerImageView.setVisibility(VISIBLE);
            headerImageView.setImageResource(resId);
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        titleView.setText(title);
    }

}
