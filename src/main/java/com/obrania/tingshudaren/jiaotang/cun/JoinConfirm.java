/*
 * Confirm handler for the join dialog. It holds the activity and the chosen village, and on
 * confirm it schedules JoinConfirmRunnable to call joinCun 200 ms later.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import com.example.threelibrary.model.SuperBean;

import org.xutils.x;

import com.lxj.xpopup.interfaces.OnConfirmListener;

class JoinConfirm implements OnConfirmListener {
    final CunActivity activity;
    final SuperBean bean;

    JoinConfirm(CunActivity activity,SuperBean bean){this.activity=activity;this.bean=bean;}

    @Override
    public void onConfirm() {
        x.task().postDelayed(new JoinConfirmRunnable(this), 200L);
    }
}
