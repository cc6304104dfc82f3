/*
 * Applies the choice from the video/image action sheet, switching the activity into video mode
 * with a cap of 1 or photo mode with a cap of 9.
 */
package com.example.threelibrary.add;

import com.example.threelibrary.R;

import dialog.ActionSheet;

class PickTypeListener implements ActionSheet.ActionSheetListener {
    final PhotoItemClickListener listener;

    PickTypeListener(PhotoItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(int choice) {
        // choice is the string resource id of the tapped item, matched against the ids passed to
        // the sheet.
        if (choice == R.string.publish_circle_video) {
            listener.adapter.activity.prepareVideoPick();
            listener.adapter.activity.mediaType = 1;
            listener.adapter.activity.maxPhotos = 1;
        } else if (choice == R.string.publish_circle_image) {
            // The picker opens only if the tapped cell was the add cell, and before maxPhotos is
            // set below, so it uses the current cap.
            int currentCount = listener.adapter.activity.photoPaths.size();
            int maxCount = listener.adapter.activity.maxPhotos;
            if (currentCount < maxCount) {
                if (listener.position == currentCount) {
                    listener.adapter.activity.showPhotoPicker();
                }
            }
            // Mode 3 makes later taps on the add cell open the picker directly.
            listener.adapter.activity.mediaType = 3;
            listener.adapter.activity.maxPhotos = 9;
        }

    }
}
