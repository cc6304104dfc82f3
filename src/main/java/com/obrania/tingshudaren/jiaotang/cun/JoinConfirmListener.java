/*
 * Confirm handler for the join dialog: it keeps the activity and the chosen bean, and on confirm
 * posts a JoinConfirmRunnable built from itself to xUtils' task queue with a 200 ms delay.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import com.example.threelibrary.model.SuperBean;

import org.xutils.x;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class JoinConfirmListener implements OnConfirmListener {
    final JiaoTangListActivity activity;
    final SuperBean bean;

    JoinConfirmListener(JiaoTangListActivity activity, SuperBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onConfirm() {
        x.task().postDelayed(new JoinConfirmRunnable(this), 200);
    }
}
