/*
 * Image view that darkens its drawable with a gray multiply filter while pressed and removes the
 * filter on release. The maskEnabled flag gates this in setPressed, and setEnabledMaskable clears
 * any current filter whichever value it sets.
 */
package com.obrania.tingshudaren.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

public class MaskableImageView extends AppCompatImageView {
    private boolean maskEnabled=true;
    public MaskableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyMask(boolean isPressed) {
        if (isPressed) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY); // 灰色蒙层
                // Schedules a redraw on the next animation frame so the filter change shows at
                // once.
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // 清除颜色蒙层
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.clearColorFilter();
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
    public void setEnabledMaskable(boolean maskable){
        // Because the filter is cleared whatever the new value is, switching masking off mid-press
        // never leaves the image gray.
        this.maskEnabled=maskable;
        // 清除颜色蒙层
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.clearColorFilter();
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (maskEnabled) {
            applyMask(pressed); // 控制是否启用蒙层
        }
    }
}
