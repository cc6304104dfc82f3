/*
 * Applies the choice from the media-type sheet. Video starts the video picker and caps the grid at
 * one item. Image opens the image picker if the tapped cell was the add tile, and restores the cap
 * of nine.
 */
package com.example.threelibrary.photo;

import com.example.threelibrary.R;

import dialog.ActionSheet;

class PickTypeListener implements ActionSheet.ActionSheetListener {
    PhotoClickListener clickListener;

    PickTypeListener(PhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemClick(int index) {
        // index is compared with the same resource ids that PhotoClickListener passed to the
        // ActionSheet.
        if (index == R.string.publish_circle_video) {
            clickListener.adapter.activity.pickVideo();
            clickListener.adapter.activity.pickMode = 1;
            clickListener.adapter.activity.maxPhotoCount = 1;

        } else if (index == R.string.publish_circle_image) {
            int photoSize = clickListener.adapter.activity.photoPaths.size();
            if (photoSize < clickListener.adapter.activity.maxPhotoCount && clickListener.position == photoSize) {
                clickListener.adapter.activity.pickImages();
            }
            clickListener.adapter.activity.pickMode = 3;
            clickListener.adapter.activity.maxPhotoCount = 9;

        }
    }
}
