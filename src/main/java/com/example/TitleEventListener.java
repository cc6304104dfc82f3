/*
 * Receives data messages from the web helper for UniWebViewActivity. Code 110021 carries a new
 * toolbar title, applied through a queued TitleUpdateTask, and code 110022 carries an address
 * stored in the activity's pendingUrl.
 */
package com.example;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.util.ResponseBean;

import org.xutils.x;

import app.detail.DetailBase;

class TitleEventListener implements DetailBase.DataListener {
    final UniWebViewActivity activity;
    final Toolbar toolbar;

    TitleEventListener(UniWebViewActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
    }

    @Override
    public void onData(ResponseBean data) {
        if (data.getCode().intValue() == 110021) {
            activity.title = data.getData().toString();
            x.task().postDelayed(new TitleUpdateTask(this), 0); // 传递当前实例给Runnable
        }
        if (data.getCode().intValue() == 110022) {
            activity.pendingUrl = data.getData().toString();
        }
    }
}
