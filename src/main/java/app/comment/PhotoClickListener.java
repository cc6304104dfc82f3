/*
 * Opens the shared image viewer for one thumbnail of a post's photo grid. It passes the grid's
 * whole photo list, the tapped index, the tapped image view and the grid's recycler view.
 */
package app.comment;

import android.view.View;
import android.widget.ImageView;

import com.example.threelibrary.R;
import com.example.threelibrary.util.TrStatic;

import recycler.RecyclerViewHolder;

class PhotoClickListener implements View.OnClickListener {
    final PhotoGridAdapter grid;
    final int position;
    final RecyclerViewHolder holder;

    PhotoClickListener(PhotoGridAdapter grid, int position, RecyclerViewHolder holder) {
        this.grid = grid;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        TrStatic.showImageViewer(grid.photoList, position, (ImageView) holder.getView(R.id.image), grid.recyclerView);
    }
}
