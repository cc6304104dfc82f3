/*
 * Stand-in for XPopup (com.lxj.xpopup), not the real library: a centred dialog with a title, a
 * message and cancel / confirm buttons. Cancel dismisses and calls the OnCancelListener; confirm
 * calls the OnConfirmListener and dismisses when autoDismiss (the default).
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * The title, message, button texts and listeners are read only when createImplView builds the view
 * on the first show(). Setters called after that have no visible effect unless the popup is
 * rebuilt. The message TextView is created in the constructor and reused for each build.
 */
public class ConfirmPopupView extends CenterPopupView {
    CharSequence title;
    CharSequence content;
    CharSequence cancelText = "取消";
    CharSequence confirmText = "确定";
    OnConfirmListener confirmListener;
    OnCancelListener cancelListener;
    public boolean isHideCancel;
    private TextView contentView;

    public ConfirmPopupView(Context context) {
        super(context);
        // Built at once so getContentTextView() works before show().
        buildContentView();
    }

    /**
     * The hint argument is dropped in this stub, unlike XPopup, which keeps it for its input
     * dialog subclass.
     */
    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content, CharSequence hint) {
        this.title = title;
        this.content = content;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    public TextView getContentTextView() {
        return contentView;
    }

    private void buildContentView() {
        contentView = new TextView(getContext());
        contentView.setTextSize(15);
        contentView.setGravity(Gravity.CENTER);
    }

    @Override
    protected View createImplView(ViewGroup container) {
        boolean dark = popupInfo != null && popupInfo.isDarkTheme;
        int textColor = dark ? Color.WHITE : 0xFF333333;
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(px(20), px(18), px(20), px(6));

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(textColor);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView.setText(content);
        contentView.setTextColor(textColor);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = px(12);
        root.addView(contentView, contentLp);

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        LinearLayout.LayoutParams buttonsLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsLp.topMargin = px(12);
        root.addView(buttons, buttonsLp);

        TextView cancel = button(cancelText, dark ? 0xFFBBBBBB : 0xFF666666);
        cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        buttons.addView(cancel);

        TextView confirm = button(confirmText, 0xFF2196F3);
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (popupInfo == null || !Boolean.FALSE.equals(popupInfo.autoDismiss)) {
                    dismiss();
                }
            }
        });
        buttons.addView(confirm);
        return root;
    }

    private TextView button(CharSequence text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(15);
        button.setTextColor(color);
        button.setPadding(px(14), px(12), px(14), px(12));
        return button;
    }

    private int px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
