/*
 * Applies the title held by the listener's activity to its toolbar, only while the activity
 * reports isRunning; a blank title is first replaced by the default detail title.
 */
package com.example;

import com.example.threelibrary.util.StringUtils;

class TitleUpdateTask implements Runnable {
    final TitleEventListener listener;

    TitleUpdateTask(TitleEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.activity.isRunning) {
            if (StringUtils.isBlank(listener.activity.title)) {
                listener.activity.title = "详情";
            }
            // 更新Toolbar标题
            listener.toolbar.setTitle(listener.activity.title);
        }
    }
}
