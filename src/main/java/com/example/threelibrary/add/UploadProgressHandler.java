/*
 * Forwards each upload progress value of one task by posting a VideoProgressUpdater through the
 * xUtils task controller.
 */
package com.example.threelibrary.add;

import com.qiniu.android.storage.UpProgressHandler;

import org.xutils.x;

class UploadProgressHandler implements UpProgressHandler {

    final ItemUploadTask task;

    UploadProgressHandler(ItemUploadTask task) {
        super();
        this.task = task;
    }

    @Override
    public void progress(String key, double percent) {
        x.task().post(new VideoProgressUpdater(this, percent));
    }
}
