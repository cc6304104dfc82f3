/*
 * A group of settings rows under an optional title, kept in a vertical layout that ends in a
 * footer view. addView separates views listed as fixed from ordinary rows. Each row gets a divider
 * when it follows another row. The row is inserted before the footer, and PrefBase rows are hooked
 * up so their clicks reach the group's item listener. Rows that have a key are also recorded so a
 * value-change listener can be set on all of them at once.
 */
package com.example.threelibrary.view.IvPreference;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;

import java.util.HashMap;
import java.util.Map;

public class PrefGroup extends PrefBase {

    public interface ItemPrefClickListener {
        void onItemPrefClick(PrefGroup group, PrefBase pref);
    }

    private HashMap<String, PrefBase> keyedPrefs; // 用有key的PrefBase, 持有字典

    private LinearLayout.LayoutParams footerParams;

    /**
     * Views whose ids match an entry here are added directly. When the array is null, every view
     * counts as fixed.
     */
    private View[] fixedViews;

    private ItemPrefClickListener itemClickListener;

    private View groupFooter;

    private TextView groupTitleView;

    /**
     * Adds a divider 1 pixel tall and full width, inset on the left by the dimension resource.
     * addViewInLayout with index -1 appends it without requesting a new layout.
     */
    private View addDivider(int index) {
        int margin = getResources().getDimensionPixelOffset(
                R.dimen.pref_divider_margin_horizontal);
        LayoutParams dividerParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 1);
        dividerParam.setMargins(margin, 0, 0, 0);

        View divider = new View(getContext());
        divider.setBackgroundResource(R.color.list_divider_color);
        super.addViewInLayout(divider, index, dividerParam);
        return divider;
    }

    private void registerPref(PrefBase pref) {
        if (pref == null) {
            return;
        }
        // The map is created on first use, so it stays null until a PrefBase row is added.
        if (keyedPrefs == null) {
            this.keyedPrefs = new HashMap<String, PrefBase>();
        }
        String prefKey = pref.getKey();
        // 如果有自己的key, 则必须唯一, 否则不保存
        if (!TextUtils.isEmpty(prefKey) && keyedPrefs.get(prefKey) == null) {
            keyedPrefs.put(prefKey, pref);
        }
    }

    /**
     * Null or empty titles leave any existing group title unchanged. The ViewStub is inflated only
     * the first time a title is set.
     */
    private void setGroupTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (groupTitleView == null) {
                ((ViewStub) this.findViewById(R.id.pref_group_title_stub)).inflate();
                groupTitleView = ((TextView) this.findViewById(R.id.pref_group_title));
            }
            groupTitleView.setText(title);
        }
    }

    /**
     * Matching is by view id only, so any view that shares an id with a fixed view is treated as
     * fixed.
     */
    private boolean isFixedView(View view) {
        if (fixedViews == null) {
            return true;
        }
        for (View fixedView : fixedViews) {
            if (fixedView.getId() == view.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addView(View view, ViewGroup.LayoutParams params) {
        if (isFixedView(view)) {
            super.addView(view, params);
            return;
        }

        // The footer is taken out first so the new row and its divider go before it.
        detachViewFromParent(groupFooter);

        int childs = getChildCount();

        // Example: children are [title, row A] after the footer is removed. The last child is row
        // A, which is not fixed, so a divider is appended, then row B, then the footer goes back
        // at the end.
        if (childs != 0 && !isFixedView(getChildAt(childs - 1))) {
            addDivider(-1);
        }
        super.addView(view, params);

        attachViewToParent(groupFooter, -1, footerParams);
        // 接管PrefBase的设置, 对于PrefGroup,用keyedPrefs去保存下即可
        if (view instanceof PrefBase) {
            PrefBase pref = (PrefBase) view;
            pref.setInnerOnClickListener(this);
            registerPref(pref);
        }
    }

    /**
     * This replaces PrefBase.onClick, so the group's own outer and pref listeners are not called
     * from here. A child row's click reaches this method through the inner listener set in
     * addView.
     */
    public void onClick(View v) {
        if (v instanceof PrefBase && itemClickListener != null) {
            itemClickListener.onItemPrefClick(this, (PrefBase) v);
        }
    }

    public void setOnItemPrefClickListener(ItemPrefClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Only rows registered so far get the listener. Rows without a key, rows with a duplicate key,
     * and rows added later are left out.
     */
    public void setOnItemPrefValueChangeListener(PrefBase.ValueChangeListener listener) {
        if (keyedPrefs == null) {
            return;
        }
        for (Map.Entry<String, PrefBase> entry : keyedPrefs.entrySet()) {
            entry.getValue().setValueChangeListener(listener);
        }
    }

    /**
     * The resource string goes through setTitle(String), so it updates both the stored title and
     * the title view.
     */
    public void setTitle(int titleId) {
        this.setTitle(this.getResources().getString(titleId));
    }

    public void setTitleBackground(String color){
        // Color.parseColor throws IllegalArgumentException on a string it does not recognise.
        groupTitleView.setBackgroundColor(Color.parseColor(color));
    }

    public void setTitleColor(String color){
        groupTitleView.setTextColor(Color.parseColor(color));
    }

    public void setTitleSize(int textSize){
        groupTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setmTvTitleVisible(int visiable){
        groupTitleView.setVisibility(visiable);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        setGroupTitle(title);
    }
}
