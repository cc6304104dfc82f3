/*
 * Applies the choice made in the mode ActionSheet to the activity: video opens the video picker
 * with room for one item, image opens the image picker if the tapped cell was the add cell.
 */
package com.example.threelibrary.photo.addPhoto;

import com.example.threelibrary.R;

import dialog.ActionSheet;

class PickerCallback implements ActionSheet.ActionSheetListener {
    final GridItemClickListener listener;

    PickerCallback(GridItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(int which) {
        // which is the string resource id of the chosen item, matching the ids passed to the
        // ActionSheet.
        if (which == R.string.publish_circle_video) {
            listener.activity.openVideoPicker();
            listener.activity.publishMode = 1;
            listener.activity.maxCount = 1;
        } else if (which == R.string.publish_circle_image) {
            int len = listener.activity.photoPaths.size();
            if (len < listener.activity.maxCount && listener.position == len) {
                //添加图片
                listener.activity.openImagePicker();
            }
            // Image mode is set even if the tapped cell was not the add cell, so the next add-cell
            // tap opens the picker directly.
            listener.activity.publishMode = 3;
            listener.activity.maxCount = 9;
        }
    }
}
