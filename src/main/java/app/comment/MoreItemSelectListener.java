/*
 * Reacts to the more-menu choice by comparing the entry text. Only the delete entry opens a second
 * confirm popup, whose confirm is handed to MoreDeleteConfirmListener. The cancel entry, or any
 * other text, does nothing.
 */
package app.comment;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;

class MoreItemSelectListener implements OnSelectListener {
    final MoreButtonListener moreButtonListener;

    MoreItemSelectListener(MoreButtonListener moreButtonListener) {
        this.moreButtonListener = moreButtonListener;
    }

    @Override
    public void onSelect(int i, String s) {
        if ("删除".equals(s)) {
            new XPopup.Builder(moreButtonListener.adapter.presenter.context)
                    .asConfirm("提示", "是否要删除这条圈子", "取消", "删除", new MoreDeleteConfirmListener(this), null, false).show();
        }
    }
}
