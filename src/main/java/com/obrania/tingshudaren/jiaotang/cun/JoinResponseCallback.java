/*
 * Handles the "/inCun" reply for one village. Every reply and every error dismisses the activity's
 * loading indicator. Only a result type of 2 counts as joined: it shows a welcome toast and
 * schedules JoinDoneRunnable. An error shows a retry-later toast instead.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;
import org.xutils.x;

class JoinResponseCallback implements TrStatic.RequestCallback {
final CunActivity activity;
    final SuperBean bean;
JoinResponseCallback(CunActivity activity,SuperBean bean){this.activity=activity;this.bean=bean;}
    @Override
    public void onSuccess(String result, int what) {
        // Dismisses the loading indicator on every result, including failures reported through
        // onSuccess.
        this.activity.loading.dismiss();
        // Any other type, for example 1, ends here with no message, and the screen stays open.
        if (what == 2) {
            TrStatic.showToast("欢迎加入——" + this.bean.getName());
            x.task().postDelayed(new JoinDoneRunnable(this), 200);
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        this.activity.loading.dismiss();
        TrStatic.showToast("加入失败，请稍后重试");
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

}
