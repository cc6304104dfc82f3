/*
 * Lists images saved by earlier downloads. loadImages reads the cached list of file paths stored
 * under mydonwImgList, wraps each path in a RemenBean with a numbered title, and hands the result
 * to a single-column staggered grid. Tapping a row opens a full preview. A long press asks for
 * confirmation before DeleteConfirmCallback deletes the file, removes the path from the cached
 * list, saves the list back and reloads. Pull to refresh and load more both end in loadImages,
 * which rebuilds the whole list from the cache each time.
 */
package app.download;

import recycler.BaseRecyclerAdapter;
import recycler.RecyclerViewHolder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.example.threelibrary.LazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.util.FileUtil;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.jgl.baselibrary.model.RemenBean;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class DownloadedImagesFragment extends LazyFragment {
	private BaseRecyclerAdapter<RemenBean> imageAdapter;
	List<RemenBean> images = new ArrayList<>();
	/**
	 * Holds the paths last read from the cache. Row positions index into it directly, so it must
	 * keep the same order as images between a load and a delete.
	 */
	public List<String> cachedImages;
	int page = 1;
	RefreshLayout refreshLayout;
	private TextView emptyView;
	private ProgressBar progressBar;

	private boolean loading = false;

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.layout_preview, container, false);
	}

	@Override
	protected void registerEventBus(Bundle savedInstanceState) {
		super.registerEventBus(savedInstanceState);
		getArguments().getString("intent_String_tabName");

		getArguments().getInt("CategoryId");
		getArguments().getString("category");
		// The content layout is set before findViewT looks up the recycler and refresh views
		// inside it.
		setContentLayout(R.layout.fragment_video_item_item);

		WrapRecyclerView recyclerView = (WrapRecyclerView) findViewT(R.id.recyclerView);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setEmptyText("暂时还没下载任何图片哦");
		StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mLayoutManager);

		imageAdapter = new ImageAdapter(this, images);

		recyclerView.setAdapter(imageAdapter);

		refreshLayout = (RefreshLayout) findViewT(R.id.refreshLayout);
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				page = 1;
				loadImages(page);
				refreshLayout.finishRefresh(false);//传入false表示刷新失败
			}

			@Override
			public void onLoadMore(final RefreshLayout refreshLayout) {
				// The load-more work is posted with no delay, so it runs on a later pass of the
				// main loop rather than inside the listener callback.
				refreshLayout.getLayout().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loading) {

							refreshLayout.finishLoadMoreWithNoMoreData();
						}
						// page grows on every load more, but loadImages ignores its argument and
						// reloads the full cached list each time.
						page += 1;
						loadImages(page);
					}
				}, 0);

			}
		});

		loadImages(page);
	}

	@Override
	protected void unregisterEventBus() {
		super.unregisterEventBus();
		// Drops any pending message with what 1, so handleMessage does not touch the empty and
		// progress views after teardown.
		handler.removeMessages(1);
	}

	public void loadImages(int page) {
		// Clearing first means each call replaces the list rather than appending to it. With no
		// cached list the loop below does not run and the adapter gets an empty list.
		images.clear();
		cachedImages = TrStatic.getCacheList("mydonwImgList", String.class);
		if (cachedImages != null) {
			cachedImages.size();
		}
		// No cached list means there is nothing to show
		for (int i = 0; cachedImages != null && i < cachedImages.size(); i++) {
			RemenBean model1 = new RemenBean();
			// Titles are 1-based, so the third cached path is titled as the 3rd downloaded image.
			model1.setTitle("下载的第" + (i + 1) + "个图片");
			model1.setCoverImg(cachedImages.get(i));
			images.add(model1);
		}
		imageAdapter.setData(images);
		// Both the refresh and load-more indicators are ended here, whichever one started the
		// load.
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	};

	static class ImageAdapter extends BaseRecyclerAdapter<RemenBean> {
		/**
		 * Kept so row listeners can reach the fragment's context, its cached paths and loadImages.
		 */
		final DownloadedImagesFragment fragment;

		ImageAdapter(DownloadedImagesFragment $context, Collection<RemenBean> items) {
			super(items);
			fragment = $context;
		}

		@Override
		protected int getItemLayoutId(RemenBean remenBean) {
			return R.layout.remen;
		}

		@Override
		protected void convert(final RecyclerViewHolder holder, final RemenBean model, final int position, int itemViewType) {
			holder.setText(R.id.remen_title, model.getTitle());

			if (model.getCoverImg() != null) {
				ImageView remenImg = holder.loadImage(R.id.remen_img,
						model.getCoverImg(), fragment.getContext());
				ViewGroup.LayoutParams params = remenImg.getLayoutParams();
				// Rows with a cover image get a fixed image height of 180dp, whatever the
				// picture's own size.
				params.height = TrStatic.dpToPx(180.0f);
				remenImg.setLayoutParams(params);

			}
			//预览大图

			holder.getView(R.id.parent).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preview is built from the row's cover path, with collecting turned off
					// and preview-only mode on.
					Photo bigPhoto = new Photo();
					bigPhoto.setImgUrl(model.getCoverImg());
					bigPhoto.setmId("model.getmId()");
					bigPhoto.setCanCollect(false);
					bigPhoto.setJustPreview(true);
					TrStatic.previewPhoto(bigPhoto, (QMUIRadiusImageView) holder.getView(R.id.remen_img));
				}
			});

			// The position is captured when the row is bound. After a delete, the reload rebinds
			// the rows, so the captured positions match the new order again.
			holder.getView(R.id.parent).setOnLongClickListener(new ImageLongClickListener(this, position));

		}
	}

	static class ImageLongClickListener implements View.OnLongClickListener {
		final int position;

		final ImageAdapter adapter;

		ImageLongClickListener(ImageAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View view) {
			TrStatic.showToast("删除图片");
			XPopup.Builder orderInputShece = new XPopup.Builder(adapter.fragment.context);
			orderInputShece.asConfirm(
					"提示", "是否要删除改下载的图片",
					"取消", "确定",
					new DeleteConfirmCallback(this),
					new OnCancelListener() {
						@Override
						public void onCancel() {
							TrStatic.showToast("删除取消了");
						}
					}, false).show();

			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			return true;
		}
	}

	static class DeleteConfirmCallback implements OnConfirmListener {
		final ImageLongClickListener listener;

		DeleteConfirmCallback(ImageLongClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onConfirm() {
			// The file is deleted by its path before the path leaves the list. The shortened list
			// is then saved under the same cache key and reloaded, so the screen and the stored
			// list agree.
			FileUtil.deleteFile(listener.adapter.fragment.cachedImages.get(listener.position));
			listener.adapter.fragment.cachedImages.remove(listener.position);

			TrStatic.saveCacheObject("mydonwImgList", listener.adapter.fragment.cachedImages);
			listener.adapter.fragment.loadImages(listener.adapter.fragment.page);
			TrStatic.showToast("删除成功了");

		}
	}

}
