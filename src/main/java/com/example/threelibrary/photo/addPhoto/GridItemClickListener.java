/*
 * Handles a tap on a grid cell of AddPhotoActivity, using the activity's publishMode to decide
 * whether to offer the video/image ActionSheet, do nothing, or open the image picker for the add
 * cell.
 */
package com.example.threelibrary.photo.addPhoto;

import android.view.View;

import com.example.threelibrary.R;

import dialog.ActionSheet;

class GridItemClickListener implements View.OnClickListener {
    final AddPhotoActivity activity;

    final int position;

    GridItemClickListener(AddPhotoActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Before a mode is chosen, any cell shows the sheet; the activity's canDownLoadCallBack
        // then displays it.
        if (activity.publishMode == -1) {
            if (activity.isFinishing()) {
                return;
            }
            int[] items = {R.string.publish_circle_video, R.string.publish_circle_image};
            activity.pickerDialog = new ActionSheet(activity.thisActivity, items,
                    new PickerCallback(this));
            activity.canDownLoad();
        } else if (activity.publishMode == 1) {
            int len = activity.photoPaths.size();
            if (len < activity.maxCount && position == len) {
                //视频模式下不再添加
            }
        } else if (activity.publishMode == 3) {
            int len = activity.photoPaths.size();
            // Only the add cell opens the picker; taps on filled cells do nothing.
            if (len < activity.maxCount && position == len) {
                //添加图片
                activity.openImagePicker();
            }
        }
    }
}
