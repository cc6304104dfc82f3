/*
 * Handles taps on grid cells according to the activity's pickMode. With nothing chosen it offers
 * video or image through an action sheet. In video mode taps do nothing, and in image mode only
 * the add tile opens the image picker.
 */
package com.example.threelibrary.photo;

import android.view.View;

import com.example.threelibrary.R;

import dialog.ActionSheet;

class PhotoClickListener implements View.OnClickListener {
    final int position;
    final AddAlbumActivity.PhotoGridAdapter adapter;

    PhotoClickListener(AddAlbumActivity.PhotoGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.activity.pickMode == -1) {
            if (adapter.activity.isFinishing()) { // 防止销毁后使用activity
                return;
            }
            int[] itemTextResIds = {R.string.publish_circle_video, R.string.publish_circle_image};

            adapter.activity.actionSheet = new ActionSheet(adapter.activity.thisActivity, itemTextResIds,
                    new PickTypeListener(this));
            adapter.activity.canDownLoad();
        } else if (adapter.activity.pickMode == 1) {
            int photoSize = adapter.activity.photoPaths.size();
            if (photoSize < adapter.activity.maxPhotoCount) {
                // 视频模式下点击不做处理
            }
        } else if (adapter.activity.pickMode == 3) {
            int photoSize = adapter.activity.photoPaths.size();
            // Only the trailing add tile, whose position equals the current count, opens the
            // picker. Taps on existing photos are ignored.
            if (photoSize < adapter.activity.maxPhotoCount && position == photoSize) {
                adapter.activity.pickImages();
            }
        }
    }
}
