/*
 * Opens a full-screen image viewer over the tapped day's whole photo list, starting at the tapped
 * cell, with the indicator and save button off. It registers PhotoDeleteCallback to update the
 * lists after a deletion and PhotoViewerSourceListener to point the viewer back at grid cells
 * while paging.
 */
package app.recentphotos;

import android.view.View;
import android.widget.ImageView;

import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.util.XPopupHelper;
import com.lxj.xpopup.XPopup;

import recycler.RecyclerViewHolder;

class PhotoItemClickListener implements View.OnClickListener {

    final PhotoGridAdapter gridAdapter;
    final RecyclerViewHolder holder;
    /**
     * Position at bind time, used as the viewer's start page.
     */
    final int position;

    PhotoItemClickListener(PhotoGridAdapter gridAdapter, RecyclerViewHolder holder, int position) {
        this.gridAdapter = gridAdapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final CustomImageViewerPopup popup = new CustomImageViewerPopup(this.gridAdapter.recentAdapter.fragment.getContext());
        popup.setJustPreview(false);
        popup.loadPhotos(this.gridAdapter.recentPhoto.getPhotoList());
        popup.setSrcView((ImageView) holder.getView(R.id.image), position);
        popup.setXPopupImageLoader(new XPopupHelper());
        popup.isShowIndicator(false);
        popup.isShowSaveButton(false);
        popup.setOnUpdateBackViewListener(new PhotoDeleteCallback(this));

        popup.setSrcViewUpdateListener(new PhotoViewerSourceListener(this, popup));
        XPopup.Builder builder = new XPopup.Builder(this.gridAdapter.recentAdapter.fragment.getContext());
        builder.asCustom(popup).show();
    }
}
