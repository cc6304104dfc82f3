/*
 * Reacts to a tap on the grid cell at a fixed position. While no media type is chosen, it builds a
 * sheet offering video or images, stores it on the activity and calls canDownLoad; the activity's
 * canDownLoadCallBack later shows that stored sheet. In image mode it opens the image picker only
 * for the trailing add cell, and only while fewer than maxCount images exist.
 */
package com.obrania.tingshudaren;

import android.view.View;

import dialog.ActionSheet;

class PhotoClickListener implements View.OnClickListener {

    final PublichJiaohuiCircleActivity activity;
    final int position;

    PhotoClickListener(PublichJiaohuiCircleActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (activity.mediaType == -1) {//发布视频片或者视频
            if (activity.isFinishing()) return;
            int[] strs = {
                    R.string.publish_circle_video, R.string.publish_circle_image
            };
            // The sheet is only assigned here, not shown, so actionSheet must be set before
            // canDownLoadCallBack runs.
            activity.actionSheet = new ActionSheet(activity.thisActivity,
                    strs, new MediaTypePickListener(this));
            activity.canDownLoad();
        } else if (activity.mediaType == 1) {
            if (activity.mediaPaths.size() < activity.maxCount && position == activity.mediaPaths.size()) {
            }
        } else if (activity.mediaType == 3) {
            if (activity.mediaPaths.size() < activity.maxCount && position == activity.mediaPaths.size()) {
                activity.openImagePicker();
            }
        }
    }
}
