/*
 * Runs 200 ms after a successful join and posts event 10009, carrying the joined bean, through the
 * fragment.
 */
package app.search;

class JoinSuccessRunnable implements Runnable {
    final JoinResultCallback callback;

    JoinSuccessRunnable(JoinResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.fragment.postEventWithData(10009, this.callback.bean);
    }
}
