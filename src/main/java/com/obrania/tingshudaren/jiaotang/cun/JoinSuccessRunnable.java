/*
 * Delayed last step of a successful join: it sends event 10009 with the joined bean through the
 * activity, and doEvent finishes the activity on that code.
 */
package com.obrania.tingshudaren.jiaotang.cun;

class JoinSuccessRunnable implements Runnable {
    final JoinResultListener outer;

    JoinSuccessRunnable(JoinResultListener joinResultListener) {
        this.outer = joinResultListener;
    }

    @Override
    public void run() {
        JoinResultListener joinResultListener = this.outer;
        joinResultListener.activity.sendEvent(10009, joinResultListener.bean);
    }
}
