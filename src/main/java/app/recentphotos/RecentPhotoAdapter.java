/*
 * Binds each day group as a titled block holding its own nested grid of photos, with every grid
 * sharing the recycled view pool passed in by the fragment.
 */
package app.recentphotos;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.R;
import com.example.threelibrary.model.RecentPhoto;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.Collection;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

class RecentPhotoAdapter extends BaseRecyclerAdapter<RecentPhoto> {

    final AlbumPhotoFragment fragment;
    final RecyclerView.RecycledViewPool viewPool;

    RecentPhotoAdapter(AlbumPhotoFragment fragment, Collection<RecentPhoto> photoList, RecyclerView.RecycledViewPool viewPool ) {
        super(photoList);
        this.fragment = fragment;
        this.viewPool = viewPool;
    }

    @Override
    protected int getItemLayoutId(RecentPhoto item) {
        return R.layout.item_recent_photo;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, RecentPhoto item, int position, int viewType) {


        //图片按天分块
        WrapRecyclerView grid3_rvPhotos = (WrapRecyclerView) holder.getView(R.id.itemRecyclerView);
        // Nested scrolling is off so the outer list does the scrolling; the shared pool and
        // 100-view cache apply to every day grid.
        grid3_rvPhotos.setNestedScrollingEnabled(false);
        grid3_rvPhotos.setRecycledViewPool(viewPool);
        grid3_rvPhotos.setItemViewCacheSize(100);
        grid3_rvPhotos.setItemAnimator(new DefaultItemAnimator());
        // A day with a null or empty photo list is bound with neither title nor grid.
        if (item.getPhotoList() != null && item.getPhotoList().size() > 0) {
            // Each branch sets 3, so every day grid has three columns.
            int spanCount = 3;
            if (item.getPhotoList().size() == 1 || item.getPhotoList().size() == 2) {
                spanCount = 3;
            } else if (item.getPhotoList().size() > 3) {
                spanCount = 3;
            }
            holder.setText(R.id.photo_date, item.getTitle());

            grid3_rvPhotos.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
            // Without a childAdapter on the holder, a new PhotoGridAdapter is built over the day's
            // list and group; otherwise that child adapter only receives the new list.
            if (holder.childAdapter == null) {
                grid3_rvPhotos.setAdapter(new PhotoGridAdapter(this, item.getPhotoList(), item, grid3_rvPhotos).setAnimationEnabled(false).build());

            } else {

                holder.childAdapter.setData(item.getPhotoList());
            }
        }


    }
}
