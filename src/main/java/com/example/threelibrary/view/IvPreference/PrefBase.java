/*
 * The base for the settings rows: a LinearLayout that keeps a key, a title, a raw value and a
 * display value, plus optional data. setValue is the one path that changes the value. It derives
 * displayValue through an optional ValueParser and then notifies a ValueChangeListener. Clicks
 * come in through onClick and go to up to three listeners. Subclasses override setTitle and
 * setValue to copy these fields into their own widgets.
 */
package com.example.threelibrary.view.IvPreference;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.example.threelibrary.util.StringUtils;

public abstract class PrefBase extends LinearLayout implements View.OnClickListener {

    public interface PrefClickListener {
        void onPrefClick(PrefBase pref);
    }

    public interface ValueChangeListener {
        void onValueChanged(PrefBase pref, String oldValue, String newValue);
    }

    public interface ValueParser {
        String parse(String value);
    }

    /**
     * Extra data attached by the caller. It is stored and returned as given.
     */
    protected Bundle data;
    protected String key;
    protected String title; // Title
    protected String value; // 真实值
    protected String displayValue; // UI界面显示的值，如果valueParser为null，则和value一样
    private View.OnClickListener innerClickListener; // 目前只在PrefGroup里设置
    private View.OnClickListener outerClickListener; // 外部的监听
    private ValueChangeListener valueChangeListener; // 值修改监听
    private ValueParser valueParser;
    private PrefClickListener prefClickListener;

    /**
     * Subclasses read this to decide whether a header image is shown; any non-zero value shows it.
     */
    protected int headerMode = 0; // logo显示与不显示，0时不显示

    public Bundle getData() {
        return data;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /**
     * The listeners run in a fixed order: the inner one set by a containing group, then the outer
     * one from setOnClickListener, then the pref-level listener. Any listener that is null is
     * skipped.
     */
    public void onClick(View view) {
        if (innerClickListener != null) {
            innerClickListener.onClick(view);
        }
        if (outerClickListener != null) {
            outerClickListener.onClick(view);
        }
        if (prefClickListener != null) {
            prefClickListener.onPrefClick(this);
        }
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    void setInnerOnClickListener(View.OnClickListener innerClickListener) {
        this.innerClickListener = innerClickListener;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * This overrides the View method and only stores the listener; it runs when onClick here is
     * invoked, after the inner listener.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.outerClickListener = onClickListener;
    }

    public void setOnPrefClickListener(PrefClickListener onPrefClickListener) {
        this.prefClickListener = onPrefClickListener;
    }

    /**
     * Only clickability changes; the view's enabled state stays as it was.
     */
    public void setPrefEnabled(boolean enabled) {
        setClickable(enabled);
    }

    public void setPrefVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Example: with a parser that maps empty text to a placeholder, setValue("") stores "" as
     * value and the placeholder as displayValue, then reports the old and new raw values. An equal
     * value changes nothing and notifies no one.
     */
    public void setValue(String value) {
        if (!StringUtils.isEqual(value, this.value)) {
            String oldValue = this.value;
            this.value = value;
            if (valueParser != null) {
                this.displayValue = valueParser.parse(value);
            } else {
                this.displayValue = value;
            }
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(this, oldValue, this.value);
            }
        }
    }

    public void setValueChangeListener(ValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * A new parser affects only later setValue calls; the current displayValue is not recomputed.
     */
    public void setValueParser(ValueParser valueParser) {
        this.valueParser = valueParser;
    }

    protected PrefBase() {
        super(null);
    }

}
