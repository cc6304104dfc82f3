package com.obrania.tingshudaren.jiaotang.cun;

/**
 * Calls joinCun on the stored activity with the stored bean.
 */
class JoinConfirmRunnable implements Runnable {
    final JoinConfirm joinConfirm;
    JoinConfirmRunnable(JoinConfirm joinConfirm){this.joinConfirm=joinConfirm;}
    @Override
    public void run() {
        this.joinConfirm.activity.joinCun(this.joinConfirm.bean);
    }
}
