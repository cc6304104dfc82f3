package com.example.threelibrary.view.title;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar: a back button on the left, a text on the right and, in the middle, a search box
 * (or a title when the layout gives the bar an android:text). Taps are reported to one listener
 * as (view, action, extra): ACTION_LEFT_BUTTON 2, ACTION_RIGHT_TEXT 3 (extra = search text),
 * ACTION_SEARCH 5 (search box tapped, extra = search text), ACTION_SEARCH_SUBMIT 6 (search key
 * of the keyboard, extra = search text), ACTION_SEARCH_DELETE 8 (search text cleared).
 */
public class CommonTitleBar extends LinearLayout {
    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_TEXT = 3;
    public static final int ACTION_SEARCH = 5;
    public static final int ACTION_SEARCH_SUBMIT = 6;
    public static final int ACTION_SEARCH_DELETE = 8;

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    public interface TextChangeListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public interface FocusListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    /** The search input; null when the bar shows a title. */
    public EditText searchEditText;
    /** The clickable view on the right (the right text). */
    public View rightCustomView;

    private final ImageButton leftImageButton;
    private final TextView rightTextView;
    private TextView centerTextView;
    private ImageView centerSearchRightImageView;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(48));
        TypedValue primary = new TypedValue();
        if (getBackground() == null
                && context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true)) {
            setBackgroundColor(primary.data);
        }

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        CharSequence title = a.getText(0);
        CharSequence hint = a.getText(1);
        a.recycle();

        leftImageButton = new ImageButton(context);
        leftImageButton.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        leftImageButton.setColorFilter(Color.WHITE);
        leftImageButton.setBackgroundColor(Color.TRANSPARENT);
        leftImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(v, ACTION_LEFT_BUTTON, null);
            }
        });
        addView(leftImageButton, new LayoutParams(dp(48), dp(48)));

        if (title != null) {
            centerTextView = new TextView(context);
            centerTextView.setText(title);
            centerTextView.setTextColor(Color.WHITE);
            centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            centerTextView.setGravity(Gravity.CENTER);
            centerTextView.setSingleLine(true);
            centerTextView.setEllipsize(TextUtils.TruncateAt.END);
            addView(centerTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        } else {
            addView(createSearchBox(context, hint), new LayoutParams(0, dp(34), 1f));
        }

        rightTextView = new TextView(context);
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(dp(12), 0, dp(12), 0);
        if (searchEditText != null) {
            rightTextView.setText("搜索");
        }
        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(v, ACTION_RIGHT_TEXT, searchText());
            }
        });
        addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        rightCustomView = rightTextView;
    }

    private View createSearchBox(Context context, CharSequence hint) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(17));
        box.setBackground(background);
        box.setPadding(dp(12), 0, dp(6), 0);
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(v, ACTION_SEARCH, searchText());
            }
        });

        searchEditText = new EditText(context);
        searchEditText.setBackground(null);
        searchEditText.setSingleLine(true);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        searchEditText.setPadding(0, 0, 0, 0);
        searchEditText.setHint(hint);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    notifyListener(v, ACTION_SEARCH_SUBMIT, searchText());
                    return true;
                }
                return false;
            }
        });
        box.addView(searchEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        centerSearchRightImageView = new ImageView(context);
        centerSearchRightImageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        centerSearchRightImageView.setVisibility(GONE);
        centerSearchRightImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                notifyListener(v, ACTION_SEARCH_DELETE, "");
            }
        });
        box.addView(centerSearchRightImageView, new LayoutParams(dp(24), dp(24)));
        // The clear button shows only while there is text to clear.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                centerSearchRightImageView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }
        });
        return box;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public void setTextChangeListener(final TextChangeListener textChangeListener) {
        if (searchEditText == null) {
            return;
        }
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textChangeListener.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textChangeListener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                textChangeListener.afterTextChanged(s);
            }
        });
    }

    public void setFocusListener(final FocusListener focusListener) {
        if (searchEditText == null) {
            return;
        }
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focusListener.onFocusChange(v, hasFocus);
            }
        });
    }

    public ImageButton getLeftImageButton() {
        return leftImageButton;
    }

    /** The title; null when the bar shows a search box. */
    public TextView getCenterTextView() {
        return centerTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /** The search input; null when the bar shows a title. */
    public EditText getCenterSearchEditText() {
        return searchEditText;
    }

    /** The clear button inside the search box; null when the bar shows a title. */
    public ImageView getCenterSearchRightImageView() {
        return centerSearchRightImageView;
    }

    private String searchText() {
        return searchEditText == null ? "" : searchEditText.getText().toString();
    }

    private void notifyListener(View v, int action, String extra) {
        if (listener != null) {
            listener.onClicked(v, action, extra);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
