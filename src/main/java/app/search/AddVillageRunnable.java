/*
 * Deferred step after confirmation: it calls joinVillage on the callback's fragment with the
 * callback's bean.
 */
package app.search;

class AddVillageRunnable implements Runnable {
    final AddConfirmCallback callback;

    AddVillageRunnable(AddConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.fragment.joinVillage(this.callback.bean);
    }
}
