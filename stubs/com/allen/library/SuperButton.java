/*
 * Stand-in for SuperButton (com.allen.library), not the real library: a Button whose background
 * shape is set in code. The colour setters record the shape; setUseShape() applies it: the solid
 * colour (or the normal / pressed selector colours when set) with a 1dp border in the stroke
 * colour when one was given.
 */
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

public class SuperButton extends AppCompatButton {
    private Integer solidColor;
    private Integer selectorNormalColor;
    private Integer selectorPressedColor;
    private Integer strokeColor;

    public SuperButton(Context context) {
        super(context);
    }

    /**
     * In this stub the shape attributes a layout sets (such as solid or stroke colour) are never
     * read; only setters before setUseShape() shape the button, while the real SuperButton reads
     * them from XML.
     */
    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SuperButton setShapeSolidColor(int color) {
        solidColor = color;
        return this;
    }

    public SuperButton setShapeSelectorNormalColor(int color) {
        selectorNormalColor = color;
        return this;
    }

    public SuperButton setShapeSelectorPressedColor(int color) {
        selectorPressedColor = color;
        return this;
    }

    public SuperButton setShapeStrokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public SuperButton setUseShape() {
        if (selectorNormalColor != null || selectorPressedColor != null) {
            StateListDrawable states = new StateListDrawable();
            int normal = selectorNormalColor != null ? selectorNormalColor : fallbackColor();
            int pressed = selectorPressedColor != null ? selectorPressedColor : normal;
            states.addState(new int[]{android.R.attr.state_pressed}, shape(pressed));
            states.addState(new int[]{}, shape(normal));
            setBackground(states);
        } else {
            setBackground(shape(fallbackColor()));
        }
        return this;
    }

    private int fallbackColor() {
        return solidColor != null ? solidColor : 0x00000000;
    }

    private GradientDrawable shape(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (strokeColor != null) {
            // In this stub the stroke is always 1dp wide, and no corner radius is set.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            drawable.setStroke(width, strokeColor);
        }
        return drawable;
    }
}
