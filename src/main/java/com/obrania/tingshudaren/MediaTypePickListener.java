/*
 * Handles the choice made in the media-type sheet. The video item opens the video picker and sets
 * video mode with one slot. The image item opens the image picker only when the tapped cell is the
 * trailing add cell and room remains, then sets image mode with nine slots.
 */
package com.obrania.tingshudaren;

import dialog.ActionSheet;

/**
 * 选择相片或者视频
 */
class MediaTypePickListener implements ActionSheet.ActionSheetListener {

    private final PhotoClickListener listener;

    MediaTypePickListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(int which) {
        if (which == R.string.publish_circle_video) {
            listener.activity.openVideoPicker();
            listener.activity.mediaType = 1;
            listener.activity.maxCount = 1;
        } else if (which == R.string.publish_circle_image) {
            if (listener.activity.mediaPaths.size() < listener.activity.maxCount && listener.position == listener.activity.mediaPaths.size()) {
                listener.activity.openImagePicker();
            }
            listener.activity.mediaType = 3;
            listener.activity.maxCount = 9;
        }
    }

}
