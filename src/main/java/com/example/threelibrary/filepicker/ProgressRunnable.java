/*
 * Writes upload progress into the loading popup title as a whole percentage, only for the task at
 * index 0; a fraction of 0.427 shows 42%.
 */
package com.example.threelibrary.filepicker;

class ProgressRunnable implements Runnable {
     UploadProgressListener listener;
     double progress;

    ProgressRunnable(UploadProgressListener uploadProgressListener, double percent) {
        this.listener = uploadProgressListener;
        this.progress = percent;
    }

    @Override
    public void run() {
        UploadTask task = listener.task;
        if(task.index == 0){
            task.activity.loadingPopup.setTitle("视频上传中 " + (int)( progress * 100) + "%");
        }
    }
}
