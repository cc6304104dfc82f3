package com.example.threelibrary.photo;

/**
 * Updates the loading title with upload progress.
 */
class VideoProgressTask implements Runnable {
    final UploadProgressListener listener;
    final double progress;
    VideoProgressTask(UploadProgressListener listener, double progress){
        this.listener = listener;
        this.progress = progress;
    }
    @Override
    public void run() {
        if(!listener.task.activity.isRunning) return;
        // Only the video (index 0) updates the title; for example, 0.437 becomes (int)43.7 = 43,
        // giving "视频上传中 43%".
        if(listener.task.index==0) listener.task.activity.loadingPopup.setTitle("视频上传中 " + (int)(progress*100) + "%");
    }
}
