package app.recentphotos;

import android.view.View;
import android.widget.ImageView;

import com.example.threelibrary.R;
import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.example.threelibrary.util.XPopupHelper;

import recycler.RecyclerViewHolder;

/**
 * Opens the full-screen viewer over all photos of the tapped photo's day group, starting at the
 * tapped position.
 */
class PhotoItemClickListener implements View.OnClickListener {

    final PhotoGridAdapter gridAdapter;
    final RecyclerViewHolder holder;
    final int position;

    PhotoItemClickListener(PhotoGridAdapter gridAdapter, RecyclerViewHolder holder, int position) {
        this.gridAdapter = gridAdapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final CustomImageViewerPopup popup = new CustomImageViewerPopup(this.gridAdapter.recentAdapter.fragment.p());
        popup.setJustPreview(false);
        popup.loadPhotos(this.gridAdapter.recentPhoto.getPhotoList());
        popup.a0((ImageView) holder.getView(R.id.image), position);
        popup.c0(new XPopupHelper());
        popup.V(false);
        popup.W(false);
        // Deletes made in the viewer are applied to the group and to the outer list by
        // PhotoDeleteCallback.
        popup.setOnUpdateBackViewListener(new PhotoDeleteCallback(this));

        popup.b0(new PhotoViewerSourceListener(this, popup));
        nb.a_2.a_3 builder = new nb.a_2.a_3(this.gridAdapter.recentAdapter.fragment.p());
        builder.j(popup).O();
    }
}
