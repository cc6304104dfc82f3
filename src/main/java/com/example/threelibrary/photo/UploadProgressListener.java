/*
 * Receives Qiniu upload progress for one ImageUploadTask and hands each value on as a
 * VideoProgressTask.
 */
package com.example.threelibrary.photo;

import com.qiniu.android.storage.UpProgressHandler;

import org.xutils.x;

class UploadProgressListener implements UpProgressHandler {
    final ImageUploadTask task;
    UploadProgressListener(ImageUploadTask task){
        this.task = task;
    }
    @Override
    public void progress(String key, double percent) {
        // 在主线程刷新上传进度
        x.task().post(new VideoProgressTask(this, percent));
    }
}
