package com.example.threelibrary.photo.addPhoto;

import com.qiniu.android.storage.UpProgressHandler;

import org.xutils.x;

/**
 * Qiniu progress callback of one ImageUploadTask; the progress is shown on the main thread by
 * UploadProgressUpdater.
 */
class ProgressListener implements UpProgressHandler {
    final ImageUploadTask task;

    ProgressListener(ImageUploadTask task) {
        this.task = task;
    }

    @Override
    public void progress(String key, double percent) {
        x.task().post(new UploadProgressUpdater(this, percent));
    }
}
