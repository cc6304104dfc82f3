/*
 * Callback for the /inCun join request made by requestJoin. Only retCode 2 counts as a join: it
 * shows a welcome toast with the church name and, 200 ms later, runs JoinSuccessRunnable. Any
 * other retCode ends with the loading view closed and no message.
 */
package com.obrania.tingshudaren.jiaotang.cun;

import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.TrStatic;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Handles the /inCun response. onSuccess hides loading whatever the retCode; onError hides
 * loading and shows a toast.
 */
class JoinResultListener implements TrStatic.RequestCallback {
    final JiaoTangListActivity activity;
    final SuperBean bean;

    JoinResultListener(JiaoTangListActivity activity, SuperBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    @Override
    public void onSuccess(String result, int retCode) {
        this.activity.loading.dismiss();
        if (retCode == 2) {
            TrStatic.showToast("欢迎加入——" + this.bean.getName());
            x.task().postDelayed(new JoinSuccessRunnable(this), 200);
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        this.activity.loading.dismiss();
        TrStatic.showToast("加入失败，请稍后重试");
    }

    @Override
    public void onFinished() {
    }
}
