/*
 * Runs 200 ms after a successful join and sends event 10009 with the joined village, which makes
 * CunActivity close itself.
 */
package com.obrania.tingshudaren.jiaotang.cun;

class JoinDoneRunnable implements Runnable {
    final JoinResponseCallback joinResponseCallback;
    JoinDoneRunnable(JoinResponseCallback joinResponseCallback1) {this.joinResponseCallback = joinResponseCallback1;}

    @Override
    public void run() {
        this.joinResponseCallback.activity.sendEvent(10009, this.joinResponseCallback.bean);
    }
}
