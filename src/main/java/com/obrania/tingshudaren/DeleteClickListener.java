/*
 * Handles a tap on a row's delete button by showing a warning dialog. Deletion happens only when
 * the user confirms, through DeleteConfirmListener, using the item and position captured here.
 */
package com.obrania.tingshudaren;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import model.WorkItem;

class DeleteClickListener implements View.OnClickListener {
    final MyListAdapter adapter;
    final WorkItem item;
    /**
     * This is the row index captured at bind time, and the activity uses it as the index to remove
     * from its items list.
     */
    final int position;

    DeleteClickListener(MyListAdapter adapter, WorkItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        new SweetAlertDialog(adapter.activity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("确定要删除" + item.getTitle())
                .setContentText("一旦删除无法恢复")
                .setConfirmText("删除")
                .setConfirmClickListener(new DeleteConfirmListener(this))
                .show();

    }
}
