/*
 * Stand-in for SuperTextView 2.x (com.allen.library), not the real library: a settings-style row
 * (RelativeLayout) with a left icon, a left text (with an optional smaller text above it), a
 * centred text and a right text. The layout attributes app:sLeftTextString, app:sCenterTextString
 * and app:sRightTextString (literal or @string) fill the three texts; setters change them later and
 * return the view. Only the members the app uses.
 */
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SuperTextView extends RelativeLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final ImageView leftIconIV;
    private final TextView leftTopTextView;
    private final TextView leftTextView;
    private final TextView centerTextView;
    private final TextView rightTextView;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int margin = dp(15);

        leftIconIV = new ImageView(context);
        leftIconIV.setId(View.generateViewId());
        LayoutParams iconLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLp.addRule(ALIGN_PARENT_START);
        iconLp.addRule(CENTER_VERTICAL);
        iconLp.setMarginStart(margin);
        addView(leftIconIV, iconLp);

        LinearLayout leftGroup = new LinearLayout(context);
        leftGroup.setOrientation(LinearLayout.VERTICAL);
        leftTopTextView = text(context, 12, 0xFF999999);
        leftTopTextView.setVisibility(GONE);
        leftGroup.addView(leftTopTextView);
        leftTextView = text(context, 15, 0xFF373737);
        leftGroup.addView(leftTextView);
        LayoutParams leftLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftLp.addRule(END_OF, leftIconIV.getId());
        leftLp.addRule(CENTER_VERTICAL);
        leftLp.setMarginStart(dp(10));
        addView(leftGroup, leftLp);

        centerTextView = text(context, 15, 0xFF373737);
        LayoutParams centerLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        centerLp.addRule(CENTER_IN_PARENT);
        addView(centerTextView, centerLp);

        rightTextView = text(context, 14, 0xFF999999);
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLp.addRule(ALIGN_PARENT_END);
        rightLp.addRule(CENTER_VERTICAL);
        rightLp.setMarginEnd(margin);
        addView(rightTextView, rightLp);

        leftTextView.setText(attrString(context, attrs, "sLeftTextString"));
        centerTextView.setText(attrString(context, attrs, "sCenterTextString"));
        rightTextView.setText(attrString(context, attrs, "sRightTextString"));
    }

    private static TextView text(Context context, float sizeSp, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        textView.setSingleLine(true);
        return textView;
    }

    private static CharSequence attrString(Context context, AttributeSet attrs, String name) {
        if (attrs == null) {
            return null;
        }
        int resId = attrs.getAttributeResourceValue(RES_AUTO, name, 0);
        if (resId != 0) {
            return context.getText(resId);
        }
        return attrs.getAttributeValue(RES_AUTO, name);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public SuperTextView setLeftString(CharSequence string) {
        leftTextView.setText(string);
        return this;
    }

    public SuperTextView setLeftTopString(CharSequence string) {
        leftTopTextView.setText(string);
        leftTopTextView.setVisibility(string == null || string.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    public SuperTextView setCenterString(CharSequence string) {
        centerTextView.setText(string);
        return this;
    }

    public SuperTextView setRightString(CharSequence string) {
        rightTextView.setText(string);
        return this;
    }

    public SuperTextView setCenterTextColor(int color) {
        centerTextView.setTextColor(color);
        return this;
    }

    /** Puts the drawable (at its intrinsic size; null removes it) right of the centre text. */
    public SuperTextView setCenterTvDrawableRight(Drawable drawable) {
        centerTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        return this;
    }

    public SuperTextView setLeftIcon(int resId) {
        leftIconIV.setImageResource(resId);
        return this;
    }

    /** Marks the row as the chosen one of a group (the view's selected state). */
    public SuperTextView setSelectedState(boolean selected) {
        setSelected(selected);
        return this;
    }

    /** Whether the row's own touch feedback is on; recorded only (clicks still reach its listeners). */
    public SuperTextView setTouchable(boolean touchable) {
        return this;
    }

    public ImageView getLeftIconIV() {
        return leftIconIV;
    }

    public TextView getCenterTextView() {
        return centerTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }
}
