package com.obrania.tingshudaren.jiaotang.cun;

/**
 * Runs requestJoin on the listener's activity for the listener's bean.
 */
class JoinConfirmRunnable implements Runnable {
    private final JoinConfirmListener listener;

    JoinConfirmRunnable(JoinConfirmListener joinConfirmListener) {
        this.listener = joinConfirmListener;
    }

    @Override
    public void run() {
        JoinConfirmListener joinConfirmListener = this.listener;
        joinConfirmListener.activity.requestJoin(joinConfirmListener.bean);
    }
}
