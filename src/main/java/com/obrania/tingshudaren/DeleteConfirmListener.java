/*
 * Confirm callback of the delete dialog. It reads the adapter, item and position back from the
 * DeleteClickListener that built it, asks the activity to delete that id and row, then closes the
 * dialog.
 */
package com.obrania.tingshudaren;

import cn.pedant.SweetAlert.SweetAlertDialog;

class DeleteConfirmListener implements SweetAlertDialog.OnSweetClickListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(SweetAlertDialog sweetAlertDialog) {
        clickListener.adapter.activity.deleteItem(clickListener.item.getId(),clickListener.position);
        sweetAlertDialog.dismissWithAnimation();
    }
}
