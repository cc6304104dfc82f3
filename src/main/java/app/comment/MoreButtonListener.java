package app.comment;

import android.view.View;

import com.example.threelibrary.model.SquareBean;

import popup.DialogFactory;

/**
 * Owner's menu on a post, offering delete or cancel.
 */
class MoreButtonListener implements View.OnClickListener {
    final SquareAdapter adapter;
    final SquareBean bean;

    MoreButtonListener(SquareAdapter adapter, SquareBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        new DialogFactory.PopupBuilder(adapter.presenter.activity)
                .setHasShadowBg(false)
                .setDarkTheme(true)
                .asAttachList("请选择一项", new String[]{"删除", "取消"}, new MoreItemSelectListener(this))
                .show();
    }
}
