/*
 * Opens the owner's more menu for a post as a centered, dark list with a delete entry and a cancel
 * entry. The chosen entry is handled by MoreItemSelectListener, which reaches the adapter and the
 * bean through this listener's fields.
 */
package app.comment;

import android.view.View;

import com.example.threelibrary.model.SquareBean;

import com.lxj.xpopup.XPopup;

class MoreButtonListener implements View.OnClickListener {
    final SquareAdapter adapter;
    final SquareBean bean;

    MoreButtonListener(SquareAdapter adapter, SquareBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        new XPopup.Builder(adapter.presenter.activity)
                .hasShadowBg(false)
                .isDarkTheme(true)
                .asCenterList("请选择一项", new String[]{"删除", "取消"}, new MoreItemSelectListener(this))
                .show();
    }
}
