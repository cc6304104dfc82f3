/*
 * Shows one progress value in the activity's loading popup title, and only while the activity is
 * running.
 */
package com.example.threelibrary.add;

class VideoProgressUpdater implements Runnable {

    final UploadProgressHandler handler;
    final double progress;

    VideoProgressUpdater(UploadProgressHandler handler, double progress) {
        super();
        this.handler = handler;
        this.progress = progress;
    }

    @Override
    public void run() {
        ItemUploadTask task = handler.task;
        AddFolderLoadingActivity activity = task.activity;
        if (activity.isRunning) {
            // only the video itself (index 0) reports progress, not the cover
            if (task.index == 0) {
                // Progress is a fraction, e.g. 0.457 becomes (int) 45.7 = 45 in the title.
                activity.loadingPopup.setTitle("视频上传中 " + ((int) (progress * 100)) + "%");
            }
        }
    }
}
