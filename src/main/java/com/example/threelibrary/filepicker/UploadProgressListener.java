package com.example.threelibrary.filepicker;

import com.qiniu.android.storage.UpProgressHandler;

import org.xutils.x;

/**
 * Upload progress of one UploadTask: each report is handed to the main thread as a ProgressRunnable.
 */
class UploadProgressListener implements UpProgressHandler {
    final UploadTask task;

    UploadProgressListener(UploadTask task) {
        this.task = task;
    }

    @Override
    public void progress(String key, double percent) {
        x.task().post(new ProgressRunnable(this, percent));
    }
}
