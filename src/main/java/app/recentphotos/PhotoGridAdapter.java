/*
 * Binds one day's photos as image cells in that day's grid, keeping links to the outer adapter,
 * the day group and the grid view so the click listener and viewer callbacks can reach the
 * fragment and its lists.
 */
package app.recentphotos;

import android.widget.ImageView;

import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.RecentPhoto;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.Collection;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

class PhotoGridAdapter extends BaseRecyclerAdapter<Photo> {

    final RecentPhotoAdapter recentAdapter;
    final RecentPhoto recentPhoto;
    final WrapRecyclerView recyclerView;

    PhotoGridAdapter(RecentPhotoAdapter adapter, Collection<Photo> photoList, RecentPhoto recentPhoto, WrapRecyclerView recyclerView) {
        super(photoList);
        this.recentAdapter = adapter;
        this.recentPhoto = recentPhoto;
        this.recyclerView = recyclerView;
    }

    @Override
    protected int getItemLayoutId(Photo item) {
        return R.layout.fragment_square_imageview;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, Photo item, int position, int viewType) {


        // setIsRecyclable(false) keeps each bound holder out of the recycle pool, and each bind
        // attaches a new listener holding this holder and position.
        holder.setIsRecyclable(false);
        holder.loadImage(R.id.image, item.getImgUrl(), recentAdapter.fragment.getContext(),true).setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.getView(R.id.image).setOnClickListener(new PhotoItemClickListener(this, holder, position));


    }
}
