/*
 * Keeps the album lists in step after the viewer deletes a photo: the photo leaves its day group,
 * an emptied group leaves the fragment's photoList, and the outer adapter is reset to that list.
 */
package app.recentphotos;

import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.model.Photo;

class PhotoDeleteCallback implements CustomImageViewerPopup.UpdateBackViewListener {

    final PhotoItemClickListener clickListener;

    PhotoDeleteCallback(PhotoItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPhotoRemoved(Photo photo, int position) {


        this.clickListener.gridAdapter.recentPhoto.getPhotoList().remove(position);
        // Example: deleting the only photo of a day removes that whole day block.
        if (this.clickListener.gridAdapter.recentPhoto.getPhotoList().size() == 0) {
            PhotoGridAdapter grid = this.clickListener.gridAdapter;
            grid.recentAdapter.fragment.photoList.remove(this.clickListener.gridAdapter.recentPhoto);
        }

        clickListener.gridAdapter.recentAdapter.fragment.photoAdapter.setData(clickListener.gridAdapter.recentAdapter.fragment.photoList);
    }
}
