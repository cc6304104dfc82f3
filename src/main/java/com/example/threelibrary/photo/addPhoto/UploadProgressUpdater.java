/*
 * Applies one upload progress value to the activity's loading title for ImageUploadTask uploads.
 * It acts only while the activity is running; a progress of 0.457 shows as 45%.
 */
package com.example.threelibrary.photo.addPhoto;

      class  UploadProgressUpdater implements Runnable {
        final ProgressListener listener;
        final double progress;

        UploadProgressUpdater(ProgressListener listener, double progress) {
            this.listener = listener;
            this.progress = progress;
        }

        @Override
        public void run() {
            ImageUploadTask task =  listener.task;
            if (task.activity.isRunning) {
                int index = task.index;
                // Index 1 is the cover, so its progress never changes the title.
                if (index == 0) {
                    task.activity.loadingPopup.setTitle("视频上传中 "+((int)(progress*100))+"%");

                }
            }
        }
    }
