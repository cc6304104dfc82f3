/*
 * Decides what a tap on a grid cell does from the activity's mediaType. Before a type is chosen,
 * it builds a video/image action sheet wired to PickTypeListener and calls canDownLoad, whose
 * callback shows the sheet. In photo mode only the add cell opens the picker.
 */
package com.example.threelibrary.add;

import android.view.View;

import com.example.threelibrary.R;

import dialog.ActionSheet;

class PhotoItemClickListener implements View.OnClickListener {
    final AddFolderActivity.PhotoGridAdapter adapter;
    /**
     * Index of the cell as it was when drawn; equal to the list size only for the add cell.
     */
    final int position;

    PhotoItemClickListener(AddFolderActivity.PhotoGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.activity.mediaType == -1) {
            // A finishing activity gets no dialog.
            if (adapter.activity.isFinishing())
                return;
            int choices[] = {R.string.publish_circle_video, R.string.publish_circle_image};
            adapter.activity.actionSheet = new ActionSheet(adapter.activity.thisActivity, choices,
                    new PickTypeListener(this));
            adapter.activity.canDownLoad();
        } else if (adapter.activity.mediaType == 1) {


            int currentCount = adapter.activity.photoPaths.size();
            // 允许选中的视频最多只有1位
            int maxCount = adapter.activity.maxPhotos;
        } else if (adapter.activity.mediaType == 3) {
            int currentCount = adapter.activity.photoPaths.size();
            int maxCount = adapter.activity.maxPhotos;
            // Only a tap on the add cell, which exists while below the cap, opens the picker; taps
            // on existing photos do nothing.
            if (currentCount < maxCount) {

                if (position == currentCount) {
                    adapter.activity.showPhotoPicker();
                }
            }
        }


    }
}
