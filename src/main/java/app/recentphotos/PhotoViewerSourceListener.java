/*
 * Keeps the viewer's source view on a grid cell as the user pages: it picks the cell's current
 * parent grid, or the grid saved in the adapter, and uses the child at the paged position.
 */
package app.recentphotos;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.threelibrary.XPopup.CustomImageViewerPopup;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.lxj.xpopup.interfaces.OnSrcViewUpdateListener;

class PhotoViewerSourceListener implements OnSrcViewUpdateListener {

    final PhotoItemClickListener clickListener;
    final CustomImageViewerPopup popup;

    PhotoViewerSourceListener(PhotoItemClickListener clickListener, CustomImageViewerPopup popup) {
        this.clickListener = clickListener;
        this.popup = popup;
    }

    @Override
    public void onSrcViewUpdate(ImageViewerPopupView popupView, int position) {
        // Uses the current parent of holder.itemView, and falls back to the grid captured when the
        // adapter was built if the cell is detached.
        RecyclerView myRecyclerView = (RecyclerView) this.clickListener.holder.itemView.getParent();
        ViewGroup cRecyclerView;
        if (myRecyclerView == null) {
            cRecyclerView = this.clickListener.gridAdapter.recyclerView;
        } else {
            cRecyclerView = myRecyclerView;
        }

        // An emptied day clears the source view, and a grid with no children leaves it unchanged.
        // getChildAt indexes attached children, so the position matches a cell only while that
        // cell is attached at that index.
        if (this.clickListener.gridAdapter.recentPhoto.getPhotoList().size() == 0) {
            popupView.updateSrcView(null);
        } else if (cRecyclerView != null) {
            if (cRecyclerView.getChildCount() > 0) {
                //你滑动的position, 不是当前点击的 position
                popupView.updateSrcView((ImageView) cRecyclerView.getChildAt(position));
                this.popup.updatePageCount(popupView, position);
            }
        }
    }
}
