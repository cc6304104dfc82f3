/*
 * Binds the thumbnails of one post's photo grid. SquareAdapter creates this adapter once per row
 * holder and reuses it. Each cell loads its URL with center crop into the
 * fragment_square_imageview layout and gets a PhotoClickListener that carries its index.
 */
package app.comment;

import android.widget.ImageView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.Collection;
import java.util.List;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

class PhotoGridAdapter extends BaseRecyclerAdapter<Photo> {
    final SquareAdapter squareAdapter;
    final int columns;
    /**
     * Final and set once in the constructor. SquareAdapter passes the same list here and as the
     * base data.
     */
    final List photoList;
    final WrapRecyclerView recyclerView;

    PhotoGridAdapter(SquareAdapter squareAdapter, Collection<Photo> collection, int columns, List list, WrapRecyclerView wrapRecyclerView) {
        super(collection);
        this.squareAdapter = squareAdapter;
        this.columns = columns;
        this.photoList = list;
        this.recyclerView = wrapRecyclerView;
    }

    @Override
    protected int getItemLayoutId(Photo photo) {
        return R.layout.fragment_square_imageview;
    }

    @Override
    protected void convert(RecyclerViewHolder recyclerViewHolder, Photo photo, int i, int i1) {
        // This holder is kept out of recycling, so its image view and click listener are not
        // handed on to another cell.
        recyclerViewHolder.setIsRecyclable(false);
        recyclerViewHolder.loadImage(R.id.image, photo.getImgUrl(), squareAdapter.presenter.activity).setScaleType(ImageView.ScaleType.CENTER_CROP);
        recyclerViewHolder.getView(R.id.image).setOnClickListener(new PhotoClickListener(this, i, recyclerViewHolder));
    }
}
