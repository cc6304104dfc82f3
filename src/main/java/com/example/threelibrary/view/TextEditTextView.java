package com.example.threelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that tells when the soft keyboard is closed with the back key, which an EditText
 * otherwise never learns.
 */
public class TextEditTextView extends AppCompatEditText {

    public interface OnKeyBoardHideListener {
        void onKeyBoardHide(int keyCode, KeyEvent event);
    }

    private OnKeyBoardHideListener onKeyBoardHideListener;

    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
        this.onKeyBoardHideListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onKeyBoardHideListener != null) {
            onKeyBoardHideListener.onKeyBoardHide(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
