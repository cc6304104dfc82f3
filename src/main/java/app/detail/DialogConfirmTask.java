/*
 * Runs after a page dialog is confirmed and calls the page method named by the bean's
 * dialog_confirmMethod with dialog_confirmData, doing nothing when no method name is set.
 */
package app.detail;

class DialogConfirmTask
        implements Runnable
{
    final ShowDialogCallback callback;

    DialogConfirmTask(ShowDialogCallback showDialogCallback)
    {
        callback = showDialogCallback;

    }

    @Override
    public void run()
    {
        if (callback.bean.dialog_confirmMethod != null) {
            callback.pageView.callWebMethod(callback.bean.dialog_confirmMethod, callback.bean.dialog_confirmData);
        }
    }
}
