package com.obrania.tingshudaren.jiaotang.cun;

/**
 * Calls joinCun on the stored activity with the stored bean, or, when made from a
 * JoinConfirmListener, runs requestJoin on the listener's activity for the listener's bean.
 */
class JoinConfirmRunnable implements Runnable {
    final JoinConfirm joinConfirm;
    private final JoinConfirmListener listener;
    JoinConfirmRunnable(JoinConfirm joinConfirm){this.joinConfirm=joinConfirm;this.listener=null;}

    JoinConfirmRunnable(JoinConfirmListener joinConfirmListener) {
        this.joinConfirm = null;
        this.listener = joinConfirmListener;
    }

    @Override
    public void run() {
        if (this.listener != null) {
            JoinConfirmListener joinConfirmListener = this.listener;
            joinConfirmListener.activity.requestJoin(joinConfirmListener.bean);
            return;
        }
        this.joinConfirm.activity.joinCun(this.joinConfirm.bean);
    }
}
