/*
 * Performs the delete for the owner's more-menu flow after its short delay. It walks back through
 * the confirm and select listeners to reach the presenter and the bean that the more button
 * captured.
 */
package app.comment;

class DelayedDeleteRunnable implements Runnable {
    final MoreDeleteConfirmListener confirmListener;

    DelayedDeleteRunnable(MoreDeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        MoreButtonListener moreButtonListener = confirmListener.itemSelectListener.moreButtonListener;
        moreButtonListener.adapter.presenter.deleteSquare(moreButtonListener.bean);
    }
}
