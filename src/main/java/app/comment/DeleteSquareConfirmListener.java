/*
 * Turns the popup's confirm button into a delete: it passes the square captured by the click
 * listener to that listener's presenter.
 */
package app.comment;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class DeleteSquareConfirmListener implements OnConfirmListener {
    final DeleteClickListener clickListener;

    DeleteSquareConfirmListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onConfirm() {
        clickListener.presenter.deleteSquare(clickListener.square);
    }
}
